package app.speedtest;

import android.os.AsyncTask;

import java.io.IOException;

import app.factory.WebSocketFactory;
import app.websocket.WebSocket;
import app.websocket.WebSocketException;
import app.websocket.WebSocketOptions;

/**
 * Uploads over a websocket at /wsup2 for timeoutMs: sends a binary chunk, waits for the server's
 * {"datasize": total} reply, and sizes the next chunk from the reply intervals (TaskCallback).
 */
public final class UploadTask extends AsyncTask<Void, Long, Boolean> {
    public ItemRef item;
    public String host = "";
    public int port;
    public int tlsPort;
    public boolean useTls;
    public int timeoutMs = 5000;
    public int itemId;
    public boolean stopped;
    public final Object lock = new Object();
    public int lastDataSize;
    public long receivedTime;
    public long lastReceivedTime;
    // -1 marks a slot that no reply interval has filled yet.
    public final long[] sampleBuffer = {-1, -1, -1, -1, -1};
    public int sampleIndex;
    public long average;
    // Reply intervals below minThreshold ms grow the chunk, above maxThreshold ms shrink it.
    public final long minThreshold = 100;
    public final long maxThreshold = 400;
    public int chunkSize = 8192;
    public int pending = -1;
    public int chunkCount;

    public static void publish(UploadTask task, Long[] progress) {
        task.publishProgress(progress);
    }

    // Doubles or halves the chunk, within 8 KiB and 4 MiB.
    public final void adjustChunkSize(int direction) {
        this.chunkSize = direction > 0 ? Math.min(this.chunkSize * 2, 4194304) : Math.max(this.chunkSize / 2, 8192);
    }

    @Override
    public final Boolean doInBackground(Void... args) {
        String uri = (this.useTls ? "wss://" : "ws://") + this.host + ":" + (this.useTls ? this.tlsPort : this.port) + "/wsup2";
        try {
            WebSocket ws = new WebSocketFactory(4).createSocket(uri);
            ws.init();
            ws.addListener(new TaskCallback(this, 2));
            ws.connect();
            long startTime = System.currentTimeMillis();
            while (!this.stopped && System.currentTimeMillis() <= startTime + this.timeoutMs) {
                synchronized (this.lock) {
                    this.pending = this.chunkSize;
                    ws.sendBinary(new byte[this.chunkSize]);
                    try {
                        this.lock.wait(this.timeoutMs);
                    } catch (InterruptedException e) {
                        return Boolean.valueOf(false);
                    }
                    // The reply clears pending; a chunk left unanswered ends the upload.
                    if (this.pending != -1) break;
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
        PingTask.finish(this.item, ok);
        this.item = null;
    }

    @Override
    public final void onProgressUpdate(Long[] values) {
        if (this.item != null) {
            this.item.item.reportProgress(values[0].intValue(), values[1]);
        }
    }
}
