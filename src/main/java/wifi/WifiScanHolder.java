package wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.model.NetworkScanState;
import app.testui.TestMessageHandler;
import testui.WifiScanReceiver;

/**
 * What one Wi-Fi scan needs: the session (state), the runner's handler, the context, the
 * receiver's handler (callback), the WifiManager and the registered receiver.
 */
public final class WifiScanHolder {
    public NetworkScanState state;
    public Handler handler;
    public Context context;
    public TestMessageHandler callback;
    public WifiManager wifiManager;
    public WifiScanReceiver receiver;
}
