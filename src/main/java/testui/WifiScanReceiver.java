/*
 * Turns the system's scan-results broadcast into a wifireceiver/finished message for its handler
 * and ignores every other action. The message goes straight to handleMessage instead of being
 * queued, so it runs on the thread that delivers the broadcast.
 */
package testui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.testui.TestMessageHandler;

/**
 * Tells its handler wifireceiver/finished when the Wi-Fi scan results are ready.
 */
public final class WifiScanReceiver extends BroadcastReceiver {
    public TestMessageHandler handler;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) return;
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("type", "wifireceiver");
        data.putString("value", "finished");
        msg.setData(data);
        this.handler.handleMessage(msg);
    }
}
