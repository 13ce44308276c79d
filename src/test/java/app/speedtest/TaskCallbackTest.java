/*
 * Checks how a world-ping callback adds reply times: a reply counts only while a ping is
 * outstanding.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.TestServer;
import app.model.WebSocketPingTask;

@RunWith(RobolectricTestRunner.class)
public class TaskCallbackTest {
    @Test
    public void aWorldPingReplyWithNoPingOutstandingAddsNoTime() {
        WebSocketPingTask pinger = new TestServer("127.0.0.1", 1, 1, "", "", "", "", 0.0, 0.0).pingTask;
        TaskCallback callback = new TaskCallback(pinger, 3);
        pinger.sentCount = 1;
        // One ping was sent 40 ms ago. The 10 s upper bound below shows that elapsed holds a
        // difference, not a clock reading.
        pinger.lastPingTime = System.currentTimeMillis() - 40;
        callback.onText("1");
        long elapsed = pinger.elapsed;
        assertTrue("" + elapsed, elapsed >= 40 && elapsed < 10000);
        // The same reply once more.
        callback.onText("1");
        // After the first reply no ping is outstanding, so the repeated reply adds nothing.
        assertEquals(elapsed, pinger.elapsed);
    }
}
