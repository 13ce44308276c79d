/*
 * Feeds progress messages to a TestRouter's dispatcher and checks how SpeedStats adds them up. The
 * router's currentGroup picks the group, and with it whether a sample counts as a ping, a download
 * or an upload; the groups are set up in that order, so index 0 is ping, 1 download and 2 upload.
 */
package app.testui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.SpeedStats;
import app.speedtest.TestRouter;

/**
 * Progress of the ping, download and upload groups, as TestMessageHandler case 4 adds it up.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedStatsAccountingTest {
    private TestRouter router;

    @Before
    public void setUp() {
        this.router = new TestRouter();
        this.router.addEntry("127.0.0.1", 1, 2);
        this.router.addGroup("ping", 1, 6000);
        this.router.addGroup("down", 1, 8000);
        this.router.addGroup("up", 1, 8000);
    }

    /**
     * Every sample is reported for item 0 of the current group; result is a ping time or a byte
     * count, by group.
     */
    private void progress(float result) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("type", "sptest");
        data.putString("value", "progress");
        data.putInt("itemId", 0);
        data.putFloat("result", result);
        msg.setData(data);
        this.router.dispatcher.handleMessage(msg);
    }

    @Test
    public void pingSamplesGiveMinMaxAverageJitterAndKeepTwentyAtMost() {
        // Three pings: min 25, max 40, average 95/3 ≈ 31.67; ping itself reads 25, the lowest so
        // far.
        progress(30);
        progress(25);
        progress(40);
        SpeedStats stats = this.router.result;
        assertEquals(25f, stats.minPing, 0f);
        assertEquals(40f, stats.maxPing, 0f);
        // Mean size of the changes, up or down: (5 + 15) / 2.
        assertEquals(10f, stats.jitter, 0f);
        assertEquals(95f / 3, stats.avgPing, 0.001f);
        assertEquals(25f, stats.ping, 0f);
        // Thirty more samples of 10 leave at most 20 counted, and the minimum drops to 10.
        for (int i = 0; i < 30; i++) progress(10);
        assertEquals(20, stats.pingCount);
        assertEquals(10f, stats.minPing, 0f);
    }

    @Test
    public void downloadAndUploadBytesBecomeBitsPerMillisecondSinceTheGroupStarted() {
        SpeedStats stats = this.router.result;
        this.router.currentGroup = 1;
        // The start time is set back by hand so the elapsed time is known: 1500 bytes are 12000
        // bits over about 1000 ms, 12 bits per ms; 11 is also accepted since a little more than
        // 1000 ms may have passed.
        stats.downloadStartTime = System.currentTimeMillis() - 1000;
        progress(1500);
        assertEquals(12000, stats.downloadBits);
        assertTrue(stats.downloadSpeed == 11 || stats.downloadSpeed == 12);
        assertTrue(stats.downloadFirstUpdate > 0);
        this.router.currentGroup = 2;
        stats.uploadStartTime = System.currentTimeMillis() - 2000;
        // Two samples of 1000 bytes add up to 16000 bits over about 2000 ms, 8 or 7 bits per ms;
        // the download totals stay as they were.
        progress(1000);
        progress(1000);
        assertEquals(16000, stats.uploadBits);
        assertTrue(stats.uploadSpeed == 7 || stats.uploadSpeed == 8);
        assertEquals(12000, stats.downloadBits);
    }
}
