/*
 * Measures upload throughput to a host on TCP port 5001 from its own thread. run() writes
 * 8192-byte buffers until durationMs has passed, then reports the average rate to handler as a
 * "tcp" message with value "finished" or "failed". How often the clock is checked adapts so that
 * each sample spans about sampleIntervalMs. The loop also ends when stopped is set, and the
 * message is still sent.
 */
package app.speedtest.sockets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Random;

public final class TcpTest extends Thread {
    public final int bufferSize = 8196;
    public long bytesSinceSample = 0;
    public int durationMs;
    public Handler handler;
    public final String host;
    public long lastSampleTime;
    public final int port;
    public long packetCount = 0;
    public final int sampleIntervalMs = 100;
    public Socket socket;
    public long speed = 0;
    public long startTime;
    public long totalBytes = 0;
    public boolean failed = false;
    public boolean stopped = false;

    public TcpTest(String host) {
        this.durationMs = 5000;
        this.host = host;
        this.port = 5001;
    }

    @Override
    public final void run() {
        long finish = 0;
        try {
            byte[] randomBytes = new byte[this.bufferSize];
            new Random().nextBytes(randomBytes);
            // A connection failure skips the loop; failed is set and the code still falls through
            // to the report.
            this.socket = new Socket(this.host, this.port);
            DataOutputStream dos = new DataOutputStream(this.socket.getOutputStream());
            byte[] chunk = new byte[8192];
            long prev = System.currentTimeMillis();
            this.lastSampleTime = prev;
            long start = prev;
            this.startTime = start;

            // number of writes between two samples, adapted so that a sample takes about sampleIntervalMs
            int interval = 100;
            while (!this.stopped) {
                // Each write sends the same 8192 bytes, counted in full once write returns.
                dos.write(chunk);
                dos.flush();

                this.bytesSinceSample += 8192;
                this.totalBytes += 8192;

                long count = this.packetCount + 1;
                this.packetCount = count;

                // Example: with interval 100, a sample that took 200 ms gives r 2, clamped to 1.4,
                // so interval becomes 71; one that took 50 ms gives r 0.5, raised to 0.6, so
                // interval becomes 166. Between 80 and 120 ms interval stays the same.
                if (count % interval == 0) {
                    finish = System.currentTimeMillis();
                    long elapsed = finish - this.lastSampleTime;
                    if (elapsed > 0) {
                        long currentSpeed = this.bytesSinceSample / elapsed;
                        float r = (float) elapsed / this.sampleIntervalMs;
                        if (r > 1.2d) {
                            if (r > 1.4f) r = 1.4f;
                            interval = (int) (interval / r);
                        } else if (r < 0.8d) {
                            if (r < 0.6d) r = 0.6f;
                            interval = (int) (interval / r);
                        }
                    }
                    this.packetCount = 0;
                    this.bytesSinceSample = 0;
                    this.lastSampleTime = finish;
                    // The duration is checked only at sample points, so a run can exceed
                    // durationMs by up to one sample.
                    if (finish - this.startTime > this.durationMs) {
                        this.stopped = true;
                    }
                }
            }

            this.socket.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
            try {
                if (this.socket != null) this.socket.close();
            } catch (Exception ignored) { }
        }

        // Bytes per millisecond from the start to the last sample point.
        this.speed = (int) (((float) this.totalBytes) / ((float) (finish - this.startTime)));

        Message message2 = new Message();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "tcp");
        if (this.failed) {
            bundle2.putString("value", "failed");
        } else {
            bundle2.putString("value", "finished");
        }
        // Bytes per millisecond times 8 over 1000 gives Mbit/s, e.g. 1000 bytes/ms becomes 8.0.
        bundle2.putFloat("speed", this.speed / 1000.0f * 8.0f);
        message2.setData(bundle2);
        this.handler.handleMessage(message2);
    }
}
