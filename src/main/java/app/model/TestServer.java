/*
 * Describes one speed-test server: its address, plain and TLS ports, location and the best ping
 * measured. The constructor creates a WebSocketPingTask bound to this server. That task lowers
 * pingMs as replies arrive and sets done when it finishes. distance stays 0 unless other code sets
 * it.
 */
package app.model;

public final class TestServer {
    public String hostname;
    public int port;
    public int tlsPort;
    public String serverName;
    public int distance;
    public String country;
    public String city;
    public String title;
    public float pingMs;
    public double latitude;
    public double longitude;

    /**
     * The arguments overwrite every default assigned first. latitude and longitude are unboxed
     * from Double, so a null argument throws NullPointerException.
     */
    public TestServer(String hostname, int port, int tlsPort, String serverName, String country, String city, String title, Double latitude, Double longitude) {
        this.hostname = "";
        distance = 0;
        // -1 means no ping yet. The ping task replaces it with the first non-negative reading and
        // after that only with smaller ones.
        this.pingMs = -1f;
        this.port = 8080;
        this.tlsPort = 8443;
        this.serverName = "";
        this.country = "";
        this.city = "";
        this.title = "";
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        // The task keeps a reference to this server but is only created here, not executed.
        this.pingTask = new WebSocketPingTask( this );
        this.started = false;
        this.done = false;

        this.hostname = hostname;
        this.port = port;
        this.tlsPort = tlsPort;
        this.serverName = serverName;
        this.country = country;
        this.city = city;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude; }

    public WebSocketPingTask pingTask;
    public boolean started;
    public boolean done;

    @Override
    public final String toString() {
        String str = "TestServer{" +
                "hostname='" + hostname + '\'' + ", ip=''" +
                ", port=" + port +
                ", testServer='" + serverName + '\'' +
                ", dist=" + distance +
                ", testCountry='" + country + '\'' +
                ", testCity='" + city + '\'' +
                ", testTitle='" + title + '\'' +
                ", ping=" + pingMs +
                '}';
        return str;
    }
}
