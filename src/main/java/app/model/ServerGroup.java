package app.model;

/**
 * One entry per host of a comma-separated iperf list from the init request.
 */
public final class ServerGroup {
    public final String host;

    public ServerGroup(String host) {
        this.host = host;
    }
}
