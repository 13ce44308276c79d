package app.speedtest;

/**
 * Result of one TestRouter run. Pings are in milliseconds, speeds in bits per millisecond.
 */
public final class SpeedStats {
    public String host;
    public String label;
    public final String[] hosts = new String[10];
    public int hostCount;
    public float speed;
    public float ping;
    public final float[] pingSamples = new float[20];
    public int pingCount;
    public float minPing;
    public float maxPing;
    public float avgPing;
    public float jitter;
    public long downloadBits;
    public long downloadSpeed;
    public long downloadFirstUpdate;
    public long downloadStartTime;
    public long uploadBits;
    public long uploadSpeed;
    public long uploadFirstUpdate;
    public long uploadStartTime;
}
