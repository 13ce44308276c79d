/*
 * Floods a target address with UDP datagrams from its own thread to estimate the send rate. run()
 * sends 8192-byte packets of random data to port 80 until durationMs has passed, then reports a
 * "udp" message with value and speed to handler. Bytes are counted as soon as send returns, so the
 * rate reflects what left the socket; nothing is received back. As in TcpTest, the number of
 * packets between clock checks adapts toward sampleIntervalMs.
 */
package app.speedtest.sockets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

public final class UdpTest extends Thread {
    public InetAddress address;
    public int durationMs;
    public long bytesSinceSample;
    public Handler handler;
    public int packetSize;
    public long startTime;
    public long lastSampleTime;
    public long packetCount;
    public long speed;
    public long totalBytes;
    public int sampleIntervalMs;
    public int port;
    public boolean stopped;
    public boolean failed;

    /**
     * The fields are public and can be changed before start(); Connector sets address, durationMs
     * and handler.
     */
    public UdpTest() {
        this.stopped = false;
        this.bytesSinceSample = 0;
        this.totalBytes = 0;
        this.speed = 0;
        this.packetCount = 0;
        this.sampleIntervalMs = 100;
        this.packetSize = 8192;
        this.port = 80;
        this.durationMs = 5000;
    }

    @Override
    public final void run() {
        int packetSize = this.packetSize;
        long finish = 0;
        DatagramSocket datagramSocket = null;
        try {
            byte[] b = new byte[packetSize];
            new Random().nextBytes(b);
            // One packet object is reused for every send; address has no default and must be set
            // before start.
            DatagramPacket datagramPacket = new DatagramPacket(b, packetSize, this.address, this.port);
            // Binds an ephemeral local port, which is logged.
            datagramSocket = new DatagramSocket();
            Log.d("mojx", "new connection " + datagramSocket.getLocalPort());
            long prev = System.currentTimeMillis();
            this.lastSampleTime = prev;
            long start = prev;
            this.startTime = start;

            // number of packets between two samples, adapted so that a sample takes about sampleIntervalMs
            int interval = 100;
            while (!this.stopped) {
                datagramPacket.setData(b);
                datagramSocket.send(datagramPacket);

                this.bytesSinceSample += (long) packetSize;
                this.totalBytes += (long) packetSize;

                long count = this.packetCount + 1;
                this.packetCount = count;

                // Example: interval 100 and a sample of 300 ms give r 3, clamped to 1.4, so
                // interval becomes 71; a sample of 70 ms gives r 0.7, so interval becomes 142.
                if (count % interval == 0) {
                    long now = System.currentTimeMillis();
                    long delta = now - this.lastSampleTime;
                    if (delta > 0) {
                        long chunkUs = this.bytesSinceSample / delta;
                        float r = ((float) delta) / this.sampleIntervalMs;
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
                    this.lastSampleTime = now;
                    if (now - this.startTime > (long) this.durationMs) {
                        this.stopped = true;
                    }
                    // finish only moves at sample points, so the time span of the rate ends at the
                    // last sample.
                    finish = now;
                }
            }
            datagramSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
            if (datagramSocket != null) datagramSocket.close();
        }

        // Example: 40,960,000 bytes over 5000 ms gives 8192 bytes/ms, reported below as 65.536
        // Mbit/s.
        this.speed = (int) (((float) this.totalBytes) / ((float) (finish - this.startTime)));

        Log.d("mojx", "ClassRouterSocketTest finished: " + this.speed);

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("type", "udp");
        // "failed" when an exception ended the loop, as in TcpTest.
        bundle.putString("value", this.failed ? "failed" : "finished");
        bundle.putFloat("speed", this.speed / 1000.0f * 8.0f);
        message.setData(bundle);
        this.handler.handleMessage(message);
    }
}
