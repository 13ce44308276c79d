package wifi;

/**
 * What one Wi-Fi scan needs: the session (state), the runner's handler, the context, the
 * receiver's handler (callback), the WifiManager and the registered receiver.
 */
public final class WifiScanHolder {
    public Object state;
    public Object handler;
    public Object context;
    public Object callback;
    public Object wifiManager;
    public Object receiver;
}
