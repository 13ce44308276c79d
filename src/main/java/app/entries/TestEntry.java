package app.entries;

/**
 * One server registered with a TestRouter.
 */
public final class TestEntry {
    public String host;
}
