package app.model;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.speedtest.TaskCallback;
import app.websocket.WebSocket;
import app.websocket.WebSocketException;
import app.websocket.WebSocketOptions;
import app.factory.WebSocketFactory;

// Measures the ping to a test server over a secure websocket.
public final class WebSocketPingTask extends AsyncTask<Void, Object, Boolean> {
    public final TestServer server;
    public final Object lock;
    public final int timeoutMs;
    public int sentCount;
    public long elapsed;
    public boolean stopped;
    public long lastPingTime;

    public WebSocketPingTask(final TestServer server) {
        super();
        this.lock = new Object();
        this.sentCount = 0;
        this.elapsed = 0;
        this.stopped = false;
        this.server = server;
        this.timeoutMs = 3000;
    }

    /**
     * Static so that code outside the task can reach the protected publishProgress.
     */
    public static void publish(WebSocketPingTask task, Object[] progress) {
        task.publishProgress( progress ); }

    @Override
    public final Boolean doInBackground(Void[] o) {
        try {
            String u = "wss://" + this.server.hostname + ":" + this.server.tlsPort + "/wsping";
            final WebSocket abstractWebsocket = new WebSocketFactory( 4 ).createSocket(u);
            abstractWebsocket.init();
            abstractWebsocket.addListener(new TaskCallback(this, 3));
            abstractWebsocket.connect();
            this.elapsed = 0;
            int i = 0;
            // Sends up to five pings; each one must be answered before the wait times out.
            while (i < 5) {
                synchronized (this.lock) {
                    if (this.stopped) {
                        break; }
                    this.lastPingTime = System.currentTimeMillis();
                    i++;
                    this.sentCount = i;
                    // The wait releases the lock, so a reply handler can take it while this thread
                    // waits.
                    abstractWebsocket.sendText("" + i);
                    try {
                        this.lock.wait((long) this.timeoutMs);
                        // lastPingTime was just set to a positive time. It is zero or below only
                        // if another thread reset it before the wait ended. A value still positive
                        // means no reply within timeoutMs, and the task closes the connection and
                        // returns false. An interrupt skips this check and goes on to the next ping.
                        if (this.lastPingTime <= 0) { }
                        else {
                            final WebSocketOptions close = new WebSocketOptions();
                            close.fin = true;
                            close.opcode = 8;
                            abstractWebsocket.send(close);
                            return Boolean.valueOf( false ); }
                    }
                    catch (InterruptedException ex) { }
                }
            }
            final WebSocketOptions opts = new WebSocketOptions();
            opts.fin = true;
            opts.opcode = 8;
            abstractWebsocket.send(opts);
        }
        catch (WebSocketException ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            sw.toString();
            return false;
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            return false;
        }
        return Boolean.valueOf(true);
    }

    @Override
    public final void onPostExecute(final Boolean p0) {
        // Marks the server done whatever the result.
        this.server.done = true;
    }

    @Override
    public final void onProgressUpdate(final Object[] values) {
        // values must be Long objects with at least two entries. progress[1] is divided by 10,
        // e.g. 235 gives 23.5. Only a lower, non-negative value replaces pingMs, and -1 counts as
        // not yet measured.
        final Long[] progress = ((Long[])values);
        final float ping = progress[1] / 10.0f;
        if (this.server.pingMs == -1.0f || this.server.pingMs > ping) {
            if (ping >= 0.0f) {
                this.server.pingMs = ping;
            }
        }
    }
}
