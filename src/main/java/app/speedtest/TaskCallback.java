/*
 * Routes WebSocket replies to the measuring task chosen by kind: 0 download, 1 ping, 2 upload, and
 * any other value a WebSocketPingTask. onText and onData each lock that task's lock object, update
 * its counters, and publish progress through the task's static publish helper or recordBytes. They
 * then wake, with notifyAll, the task thread that waits on the same lock after sending its
 * request. The kind passed to the constructor must match the task's real class, because each
 * branch casts without checking.
 */
package app.speedtest;

import android.os.AsyncTask;

import app.model.WebSocketPingTask;

import org.json.JSONObject;

public final class TaskCallback {

    public final AsyncTask task;

    public final int kind;

    public TaskCallback(AsyncTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    public final void onText(String str) {

        switch(this.kind){

            case 0:
                WsDownloadTask download = (WsDownloadTask)this.task;
                // A text reply to a download changes nothing here; download bytes are counted in
                // onData.
                synchronized(download.lock) {}
                return;

            case 1:
                PingTask ping = (PingTask) task;
                synchronized(ping.lock) {
                    long now = System.currentTimeMillis();
                    long rtt = now - ping.lastPingTime;
                    long avg = (long) (rtt / ping.sequence);
                    // A reply while lastPingTime is -1 (no ping outstanding) publishes nothing,
                    // and the reset to -1 below keeps a second reply to the same ping from
                    // counting.
                    if (ping.lastPingTime > 0) {

                        // The published values are the sequence number and the round trip in
                        // milliseconds.
                        PingTask.publish(ping,new Long[]{ping.sequence, rtt});}
                    ping.lastPingTime = -1;
                    ping.lock.notifyAll();
                }

                return;

            case 2:
                UploadTask upload = (UploadTask)task;
                synchronized(upload.lock) {
                    int datasize = 0;

                    try {
                        // A reply without a numeric datasize field leaves datasize at 0, so only
                        // the pending reset, counter and wake-up below run.
                        datasize = Integer.parseInt((new JSONObject(str)).getString("datasize"));
                    } catch (Exception ex) {
                    }
                    if (datasize > 0) {

                        // The published amount is datasize minus the previous reply's datasize,
                        // e.g. 300000 after 200000 publishes 100000.
                        UploadTask.publish(upload,new Long[]{0L, (long) (datasize - upload.lastDataSize)});
                        upload.receivedTime = System.currentTimeMillis();
                        if (upload.lastReceivedTime > 0) {
                            // rolling average over the last five reply intervals, or fewer
                            // until five are recorded
                            long diff = upload.receivedTime - upload.lastReceivedTime;
                            upload.sampleBuffer[upload.sampleIndex] = diff;
                            upload.sampleIndex++;
                            if (upload.sampleIndex >= 5) {
                                upload.sampleIndex = 0;
                            }
                            int i = 0;
                            int avgSum = 0;
                            int filled = 0;
                            while (i < 5) {
                                // A slot still -1 holds no interval yet.
                                if (upload.sampleBuffer[i] >= 0) {
                                    avgSum += upload.sampleBuffer[i];
                                    filled++;
                                }
                                i++;
                            }
                            // Integer mean of the filled slots, e.g. intervals 40 and 60 with
                            // three slots still -1 give avgSum 100, filled 2 and average 50.
                            upload.average = avgSum / filled;
                        }
                        // Replies arriving faster than minThreshold call adjustChunkSize(1),
                        // replies slower than maxThreshold call adjustChunkSize(-1), and anything
                        // in between leaves the chunk size alone.
                        if (upload.average < upload.minThreshold) {
                            upload.adjustChunkSize(1);
                        } else if (upload.average > upload.maxThreshold) {
                            upload.adjustChunkSize(-1);
                        }
                        upload.lastDataSize = datasize;
                        upload.lastReceivedTime = upload.receivedTime;
                    }
                    // pending -1 and notifyAll release the upload thread waiting for this reply,
                    // whether or not datasize was valid.
                    upload.pending = -1;
                    upload.chunkCount++;
                    upload.lock.notifyAll();
                }
                return;


            default:
                WebSocketPingTask pinger = (WebSocketPingTask) task;
                synchronized(pinger.lock) {
                    long time = System.currentTimeMillis();
                    // As in case 1, a reply while no ping is outstanding (lastPingTime -1) counts
                    // nothing.
                    if (pinger.lastPingTime > 0) {
                    long avgLatency = time - pinger.lastPingTime;
                    pinger.elapsed +=avgLatency;

                    // elapsed sums every round trip, so avg is the mean over sentCount pings; it
                    // is published times ten, e.g. a mean of 23 ms goes out as 230.
                    long avg = pinger.elapsed / pinger.sentCount;

                    WebSocketPingTask.publish(pinger,new Long[]{(long) pinger.sentCount, (long) ((float) avg * 10.0f)});}
                    pinger.lastPingTime = -1;
                    pinger.lock.notifyAll();
                }


        }

    }
    public final void onPayload(byte[] bytes) {
    }


    /**
     * Binary frames only matter for downloads; for the other kinds they are dropped.
     */
    public void onData(byte[] chunk) {

        switch (kind) {

            case 0:
                WsDownloadTask download = (WsDownloadTask) task;
                synchronized (download.lock) {
                    // recordBytes returns true once per batch, and only then is the waiting
                    // download thread woken to request the next batch.
                    if (WsDownloadTask.recordBytes(download, chunk.length)) {
                        download.lock.notifyAll();
                    }
                }

                break;



        }
    }



}
