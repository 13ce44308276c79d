/*
 * One test connection of a group. start() builds a ping, WebSocket download or upload task from
 * the item's host, ports, HTTPS flag and timeout, and runs it on the AsyncTask thread pool so the
 * items of a group run in parallel. The task reports back through reportProgress and reportStatus,
 * which build a Bundle and hand it to the handler; once stopped is set, both drop every message.
 */
package app.speedtest;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class TestItem {
    public String kind;
    public int port;
    public int tlsPort;
    public String host;
    public Handler handler;
    public PingTask pingTask;
    public UploadTask uploadTask;
    public int timeoutMs;
    public int itemId;
    public boolean useHttps;
    public boolean stopped;
    public boolean finished;

    /**
     * Reports test progress to the handler.
     * Sends a Message with type="sptest", value="progress" containing:
     * - itemId: which test item this is
     * - attempt: current attempt number
     * - result: measured value
     */
    public final void reportProgress(int attempt, float result) {
        // TestItemGroup.cancelAll sets stopped, so results that arrive after the group has timed
        // out are dropped here.
        if (this.stopped) return;

        Message msg = new Message();

        Bundle data = new Bundle();
        data.putString("type", "sptest");
        data.putString("value", "progress");
        data.putInt("itemId", this.itemId);
        data.putInt("attempt", attempt);
        data.putFloat("result", result);
        msg.setData(data);

        // handleMessage runs synchronously on the caller's thread instead of being queued; for
        // AsyncTask callbacks that is the main thread.
        this.handler.handleMessage(msg);
    }

    public final void reportStatus(String status) {
        if (this.stopped) return;

        Message msg = new Message();

        Bundle data = new Bundle();
        data.putString("type", "sptest");
        data.putInt("itemId", this.itemId);
        data.putString("value", status);
        msg.setData(data);

        this.handler.handleMessage(msg);
    }

    public final void start() {
        // start() runs again for the same item after a failed plain download, so "started" can be
        // reported twice for one item.
        reportStatus("started");

        // A kind other than ping, down or up only reports "started".
        if (this.kind.equals("ping")) {
            // Ping and upload tasks are stored on the item so TestItemGroup.cancelAll can cancel
            // them; the download task is not kept.
            this.pingTask = new PingTask();
            PingTask pingTask = this.pingTask;
            pingTask.item = new ItemRef(this);
            pingTask.host = this.host;
            pingTask.port = this.port;
            pingTask.tlsPort = this.tlsPort;
            if(this.useHttps){
                pingTask.useHttps = true;
            }
            pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        } else if (this.kind.equals("down")) {

            WsDownloadTask downloadTask = new WsDownloadTask();

            downloadTask.item = new ItemRef(this);

            downloadTask.host = this.host;

            // For "down", port is the plain port and tlsPort the TLS port.
            downloadTask.plainPort = this.port;
            downloadTask.tlsPort = this.tlsPort;
            if (this.useHttps) {
                downloadTask.useTls = true;

            }
            downloadTask.timeoutMs = this.timeoutMs;
            // Only download and upload tasks receive the item's timeout; the ping task is not
            // given one here.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        } else if (this.kind.equals("up")) {
            this.uploadTask = new UploadTask();
            this.uploadTask.item = new ItemRef(this);

            this.uploadTask.host = this.host;
            this.uploadTask.port = this.port;
            this.uploadTask.tlsPort = this.tlsPort;
            if (this.useHttps) {
                this.uploadTask.useTls = true;
            }


            this.uploadTask.timeoutMs = this.timeoutMs;
            this.uploadTask.itemId = this.itemId;
            this.uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        }
    }
}
