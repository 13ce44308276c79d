/*
 * Holds the shared state of one LAN scan: three timers, progress flags, the host and result lists,
 * and the handler that gets the end message. finish is synchronized and guarded by complete, so
 * timer jobs that reach it at the same time stop the timers and notify only once.
 */
package lan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;

import app.model.NetworkScanState;

/**
 * State of one LAN device scan over session.wifiNet; MessageTask does the work on its timers.
 */
public final class MessageForwarder {
    public boolean stopped;
    public Timer pollTimer;
    public Timer scanTimer;
    public Timer cleanupTimer;
    public boolean scanning;
    public boolean scanned;
    public int hostIndex;
    public boolean complete;
    public ArrayList<String> hosts;
    public ArrayList<String> addresses;
    public ArrayList<String> results;
    public ArrayList<String> names;
    public ArrayList<String> vendors;
    public String status;
    public NetworkScanState session;
    public Handler handler;

    /**
     * Stops the timers and tells the handler lanscan/finished, once.
     */
    public final synchronized void finish() {
        // complete is set before the timers are cancelled, so a MessageTask that starts afterwards
        // returns without work.
        if (this.complete) return;
        this.complete = true;
        // All three timers must exist before finish runs, since each is cancelled without a null
        // check.
        this.pollTimer.cancel();
        this.scanTimer.cancel();
        this.cleanupTimer.cancel();
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("type", "lanscan");
        data.putString("value", "finished");
        msg.setData(data);
        this.handler.handleMessage(msg);
    }
}
