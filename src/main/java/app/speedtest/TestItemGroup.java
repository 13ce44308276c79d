package app.speedtest;

import android.os.Handler;

/**
 * Up to 10 items of one kind, started together under one shared timeout.
 */
public final class TestItemGroup {
    public TestItem[] items;
    public int[] ports;
    public int[] tlsPorts;
    public String[] hosts;
    public String kind;
    public Handler handler;
    public boolean useHttps;
    public int count;
    public int timeoutMs;

    /**
     * Marks every item of this group as stopped and cancels its ping or upload task.
     */
    public final void cancelAll() {
        int count = this.count;

        // Covers only the first count items; count may have been lowered in scheduleGroup, so
        // later items never started.
        for (int i = 0; i < count; i++) {
            TestItem testItem = this.items[i];
            testItem.stopped = true;

            String kind = testItem.kind;

            if (kind.equals("ping")) {
                try {
                    // pingTask is null for an item that never started; the NullPointerException is
                    // caught.
                    PingTask pingTask = testItem.pingTask;
                    pingTask.stopped = true;
                    pingTask.cancel(true);
                } catch (Exception e) {
                }

            } else if (kind.equals("down")) {
                // the item keeps no reference to its download task, so there is nothing to cancel
            } else if (kind.equals("up")) {
                try {
                    UploadTask uploadTask = testItem.uploadTask;
                    // stopped is set before cancel, so the flag is set even if cancel throws.
                    uploadTask.stopped = true;
                    uploadTask.cancel(true);
                } catch (Exception e) {
                }
            }
        }
    }
}
