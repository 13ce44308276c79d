/*
 * Drives a TestRouter directly, with no network: entries and groups are added, prepare() is
 * called, and item ends go straight into the router's dispatcher, so each check runs on the test
 * thread. Statuses sent to the recorder handler are collected in statuses. Items of kind idle keep
 * tasks out of the way, so what is checked is the router's own bookkeeping: host rotation, group
 * sizes, group advance, stopping, and the download retry.
 */
package app.speedtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a TestRouter hands out its servers, sizes and advances its groups, and how an item's task
 * reports its end. Items of kind "idle" start no task and only report "started".
 */
@RunWith(RobolectricTestRunner.class)
public class TestRouterTest {
    /**
     * Every value string that reaches the recorder, in arrival order; tests compare the whole
     * list, so an extra or missing status fails them.
     */
    private final List<String> statuses = new ArrayList<>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            statuses.add(msg.getData().getString("value"));
        }
    };
    private final TestRouter router = new TestRouter();

    /**
     * Marks the router stopped and cancels its timer, if prepare() made one, so no scheduled work
     * outlives the test.
     */
    @After
    public void stopTimer() {
        this.router.stopped = true;
        if (this.router.timer != null) this.router.timer.cancel();
    }

    /**
     * Builds the message an item sends when it ends and hands it to the dispatcher synchronously,
     * so the router can be asserted on the next line without running a looper; itemId counts
     * within the current group.
     */
    private void subtestFinished(int itemId) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("type", "sptest");
        data.putString("value", "subtestfinished");
        data.putInt("itemId", itemId);
        msg.setData(data);
        this.router.dispatcher.handleMessage(msg);
    }

    @Test
    public void itemsTakeTheEntriesInTurn() {
        // Five items over three entries: as asserted, item i takes entry i mod 3, so item 4 gets
        // entry b with both of b's ports.
        this.router.addEntry("a", 1, 11);
        this.router.addEntry("b", 2, 12);
        this.router.addEntry("c", 3, 13);
        this.router.addGroup("idle", 5, 1000);
        TestItem[] items = this.router.groups[0].items;
        String[] hosts = new String[5];
        for (int i = 0; i < 5; i++) hosts[i] = items[i].host;
        assertArrayEquals(new String[] {"a", "b", "c", "a", "b"}, hosts);
        assertEquals(2, items[4].port);
        assertEquals(12, items[4].tlsPort);
    }

    @Test
    public void groupsAdvanceWhenAllTheirItemsFinishAndTheLastOneFinishesTheRouter() {
        // Group 0 holds two items and group 1 one; item ids restart at 0 in each group, so the
        // third call ends group 1's only item and with it the last group.
        this.router.handler = this.recorder;
        this.router.addEntry("127.0.0.1", 1, 2);
        this.router.addGroup("idle", 2, 60000);
        this.router.addGroup("idle", 1, 60000);
        this.router.prepare();
        subtestFinished(0);
        assertEquals(0, this.router.currentGroup);
        subtestFinished(1);
        assertEquals(1, this.router.currentGroup);
        subtestFinished(0);
        assertFalse(this.router.running);
        // The finished status is posted to the recorder, so the main looper must run before it
        // shows in statuses.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("finished"), this.statuses);
    }

    @Test
    public void fastConnectionsRunFewerItemsAndStoppedRoutersIgnoreLateResults() {
        this.router.addEntry("127.0.0.1", 1, 2);
        this.router.addGroup("idle", 5, 60000);
        this.router.addGroup("idle", 5, 60000);
        this.router.addGroup("idle", 5, 60000);
        this.router.prepare();
        assertEquals(5, this.router.groups[0].count);
        // The speed measured when a group finishes sets how many items the next one runs: 300
        // gives 1 and 200 gives 2, while the first group keeps its full 5.
        this.router.result.speed = 300;
        for (int i = 0; i < 5; i++) subtestFinished(i);
        assertEquals(1, this.router.groups[1].count);
        this.router.result.speed = 200;
        subtestFinished(0);
        assertEquals(2, this.router.groups[2].count);
        // Once stopped, ending both items of group 2 neither advances nor ends the run.
        this.router.stopped = true;
        subtestFinished(0);
        subtestFinished(1);
        assertEquals(2, this.router.currentGroup);
        assertTrue(this.router.running);
    }

    @Test
    public void aFailedDownloadRetriesOnceWithHttpsThenReportsFail() {
        // The three tasks share one item: the first failure switches it to HTTPS and starts it
        // again, which for an idle item only reports started; the second failure, with HTTPS
        // already on, reports fail; a success reports subtestfinished.
        TestItem item = new TestItem();
        item.kind = "idle";
        item.handler = this.recorder;
        WsDownloadTask first = new WsDownloadTask();
        first.item = new ItemRef(item);
        first.onPostExecute(false);
        assertTrue(item.useHttps);
        WsDownloadTask second = new WsDownloadTask();
        second.item = new ItemRef(item);
        second.onPostExecute(false);
        WsDownloadTask third = new WsDownloadTask();
        third.item = new ItemRef(item);
        third.onPostExecute(true);
        assertEquals(List.of("usehttps", "started", "fail", "subtestfinished"), this.statuses);
    }
}
