/*
 * Measures download speed over a WebSocket. doInBackground connects to /wsdown2 and then
 * repeatedly sends a chunk-size request and waits on lock. The wait ends when TaskCallback.onData
 * has counted a batch of binary chunks through recordBytes and calls notifyAll, or when timeoutMs
 * passes. recordBytes runs on the socket's callback thread and shares throughput, the counters and
 * stalled with the request loop under that lock. Progress flows through onProgressUpdate to the
 * TestItem, and onPostExecute reports success or, on failure, restarts the item over HTTPS unless
 * it already uses it.
 */
package app.speedtest;

import app.websocket.WebSocket;
import app.websocket.WebSocketException;
import app.websocket.WebSocketOptions;

import app.factory.WebSocketFactory;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class WsDownloadTask extends AsyncTask<Void, Long, Boolean> {

    public String host = "";
    public int plainPort = 80;
    public int tlsPort = 443;
    public int timeoutMs = 5000;
    public long throughput;
    public long startTime;

    public long createdAt = 0;
    public ItemRef item;
    public boolean stalled;
    public boolean useTls;
    public int chunkSize;
    public final int sampleWindow;

    /**
     * TLS is on by default; the plain port is used only when useTls is set to false after
     * construction.
     */
    public WsDownloadTask (){
        useTls = true;
        chunkSize=8196;
        sampleWindow=10;
        // createdAt starts the 3000 ms window that doInBackground checks before connecting.
        createdAt = System.currentTimeMillis();
    }



    public final int connectTimeoutMs = 3000;
    public final Object lock = new Object();


    public long measureStart;
    public long packetCounter;
    public int sampleCounter;
    public long sinceLastMs;
    public long bytesSinceSample = 0;
    public final long[] sampleBuffer = new long[5];
    public long lastProgressTime;
    public final int sampleIntervalMs = 250;
    public long totalBytes = 0;

    public final int stallTimeoutMs = 5000;







    // Counts received bytes, publishes progress and returns true once enough chunks arrived to request the next batch
    public static boolean recordBytes(WsDownloadTask task, int size) {
        // The result turns true on the call where sampleCounter reaches sampleWindow - 1, i.e. the
        // ninth chunk after doInBackground resets the counter for a window of 10.
        boolean shouldAdapt = true;
            task.bytesSinceSample += size;
            task.totalBytes += (long) size;
            long count = task.packetCounter + 1;
            task.packetCounter = count;
            // Any count modulo 1 is 0, so the time check below runs on every chunk.
            if (count % 1 == 0) {
                long now = System.currentTimeMillis();
                task.sinceLastMs = now - task.lastProgressTime;
                // Chunks arriving in the same millisecond as the last publish only add to
                // bytesSinceSample until the clock moves.
                if (task.sinceLastMs > 0) {
                    task.publishProgress(new Long[]{0L, task.bytesSinceSample});
                    long delta = now - task.measureStart;
                    if (delta > 0) {
                        // throughput is average bytes per millisecond since measureStart, e.g.
                        // 2,000,000 bytes after 4000 ms gives 500.
                        task.throughput = task.totalBytes / delta;
                    }
                    task.packetCounter = 0;
                    task.bytesSinceSample = 0;
                    task.lastProgressTime = now;
                    // stalled turns true once more than 5000 ms have passed since measureStart,
                    // however fast data arrives, and that ends the request loop.
                    if (delta > (long) task.stallTimeoutMs) {
                        task.stalled = true;
                    }
                }
            }
            int sc = task.sampleCounter + 1;
            task.sampleCounter = sc;
            if (sc >= task.sampleWindow - 1) {
                task.sampleCounter = 0;
            } else {
                shouldAdapt = false;
            }

        return shouldAdapt;
    }

    @Override
    public final Boolean doInBackground(Void... args) {
        // A task that begins more than 3000 ms after construction returns true without connecting,
        // which onPostExecute reports as "subtestfinished".
        if (this.stalled || System.currentTimeMillis() - createdAt > connectTimeoutMs) {
            return true;
        }
        for (int i = 0; i < 5; i++) {
            this.sampleBuffer[i] = 0;
        }
        // startTime, lastProgressTime and measureStart share one timestamp, so the first sample
        // and the loop deadline count from the same moment.
        long now = System.currentTimeMillis();
        this.startTime = now;
        this.lastProgressTime = now;
        this.measureStart = now;
        String scheme = useTls ? "s" : "";
        int port = useTls ? tlsPort : plainPort;
        try {
            String uri = "ws" + scheme + "://" + this.host + ":" + port + "/wsdown2";

            WebSocket ws = new WebSocketFactory(4).createSocket(uri);
            ws.init();
            ws.addListener(new TaskCallback(this, 0));
            ws.connect();
            // request chunks sized from the measured throughput until the time is up or the transfer stalls
            while (System.currentTimeMillis() <= this.startTime + this.timeoutMs && !this.stalled) {
                synchronized(this.lock) {
                    if (this.stalled) break;
                    this.sampleCounter = 0;
                    long tp = this.throughput;
                    if (tp > 0) {
                        // Example: 500 bytes/ms gives 500 * 1024 / 10 = 51200; the result is
                        // clamped to 8196..10485760.
                        int newChunk = (int) ((tp * 1024) / 10);
                        if (newChunk < 8196) {
                            newChunk = 8196;
                        } else if (newChunk > 10485760) {
                            newChunk = 10485760;
                        }
                        this.chunkSize = newChunk;
                    }
                    // The request text is chunkSize, a dash and sampleWindow, e.g. "51200-10".
                    ws.sendText(this.chunkSize+ "-" + this.sampleWindow);

                    try {
                        // wait releases lock so recordBytes can run, and returns on notifyAll
                        // after a batch or after timeoutMs with no wake-up.
                        this.lock.wait(this.timeoutMs);
                    } catch (InterruptedException e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                    }
                }
            }
            // close the connection
            WebSocketOptions options = new WebSocketOptions();
            // A frame with fin set and opcode 8 is a WebSocket close frame.
            options.fin = true;
            options.opcode = 8;
            ws.send(options);
            return Boolean.valueOf(true);
        } catch (WebSocketException ex) {
            StringWriter sw = new StringWriter();

            ex.printStackTrace(new PrintWriter(sw));
            // Connection or send failures return false, which makes onPostExecute retry over HTTPS
            // or report "fail".
            return Boolean.valueOf(false);
        } catch (IOException e) {
            StringWriter sw2 = new StringWriter();
            e.printStackTrace(new PrintWriter(sw2));
            return Boolean.valueOf(false);
        }
    }

    @Override
    public final void onPostExecute(Boolean bool) {


        if (this.item != null) {

            if (bool) {
                TestItem testItem = this.item.item;
                testItem.reportStatus("subtestfinished");
            } else {
                TestItem testItem = this.item.item;

                if (testItem.useHttps) {
                    testItem.reportStatus("fail");

                } else {
                    testItem.reportStatus("usehttps");
                    // useHttps is set before start() so the new task uses TLS, and a second
                    // failure then reports "fail" instead of retrying again.
                    testItem.useHttps = true;
                    testItem.start();
                }
            }
            // Clearing item makes any later progress update from this task do nothing.
            this.item = null;
        }
    }

    @Override
    public final void onProgressUpdate(Long[] values) {
        if (this.item != null) {
            long attempt = values[0];
            long value = values[1];
            TestItem testItem = this.item.item;
            // recordBytes always publishes 0 as values[0], so attempt is 0 and the result is the
            // number of bytes since the last publish.
            testItem.reportProgress((int) attempt, (long) value);
        }
    }
}
