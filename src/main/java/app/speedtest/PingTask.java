/*
 * Sends up to ten websocket pings from a background thread, one at a time: each ping is sent while
 * holding lock, then the thread waits on lock for up to timeoutMs and checks lastPingTime for the
 * reply. A missing reply, an interruption or a connection failure yields false. Running all pings,
 * or stopping early, closes the socket and yields true. onPostExecute passes the result to finish,
 * which may restart the item over TLS.
 */
package app.speedtest;

import android.os.AsyncTask;

import java.io.IOException;

import app.factory.WebSocketFactory;
import app.websocket.WebSocket;
import app.websocket.WebSocketException;
import app.websocket.WebSocketOptions;

/**
 * Pings a speed-test server over a websocket at /wsping. Each reply is published as
 * {sequence, round trip in ms} and reaches the item as progress.
 */
public final class PingTask extends AsyncTask<Void, Long, Boolean> {
    public ItemRef item;
    public String host = "";
    public int port;
    public int tlsPort;
    public boolean useHttps;
    public boolean stopped;
    public final Object lock = new Object();
    public long lastPingTime;
    public long sequence;
    public final int pingCount = 10;
    public final int timeoutMs = 3000;

    public static void publish(PingTask task, Long[] progress) {
        task.publishProgress(progress);
    }

    // Reports the end of a task: a first failure starts the item again with useHttps set, a
    // second one reports "fail".
    public static void finish(ItemRef ref, Boolean ok) {
        // The task clears its item after finishing, so a null ref reports nothing.
        if (ref == null) return;
        TestItem testItem = ref.item;
        if (ok) {
            testItem.reportStatus("subtestfinished");
        } else if (testItem.useHttps) {
            testItem.reportStatus("fail");
        } else {
            // useHttps is set before start, so a second failure on this item reports fail instead
            // of retrying again.
            testItem.reportStatus("usehttps");
            testItem.useHttps = true;
            testItem.start();
        }
    }

    @Override
    public final Boolean doInBackground(Void... args) {
        String uri = (this.useHttps ? "wss://" : "ws://") + this.host + ":" + (this.useHttps ? this.tlsPort : this.port) + "/wsping";
        try {
            // Connecting may take up to 4 seconds, apart from the 3000 ms wait for each ping.
            WebSocket ws = new WebSocketFactory(4).createSocket(uri);
            ws.init();
            ws.addListener(new TaskCallback(this, 1));
            ws.connect();
            // sequence is a field, so the count resumes from its current value and the text sent
            // runs 1, 2, ... up to pingCount.
            while (this.sequence < this.pingCount) {
                synchronized (this.lock) {
                    if (this.stopped) break;
                    this.sequence++;
                    this.lastPingTime = System.currentTimeMillis();
                    ws.sendText("" + this.sequence);
                    try {
                        // wait releases lock for up to timeoutMs, so the reply side can take the
                        // lock meanwhile.
                        this.lock.wait(this.timeoutMs);
                    } catch (InterruptedException e) {
                        return Boolean.valueOf(false);
                    }
                    // TaskCallback sets lastPingTime to -1 on the reply; still positive means none came.
                    if (this.lastPingTime > 0) {
                        return Boolean.valueOf(false);
                    }
                }
            }
            WebSocketOptions options = new WebSocketOptions();
            options.fin = true;
            options.opcode = 8;
            ws.send(options);
            return Boolean.valueOf(true);
        } catch (WebSocketException | IOException e) {
            return Boolean.valueOf(false);
        }
    }

    @Override
    public final void onPostExecute(Boolean ok) {
        finish(this.item, ok);
        // Clearing item makes later progress updates get dropped.
        this.item = null;
    }

    @Override
    public final void onProgressUpdate(Long[] values) {
        if (this.item != null) {
            this.item.item.reportProgress(values[0].intValue(), values[1]);
        }
    }
}
