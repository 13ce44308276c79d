package app.speedtest;

import java.util.TimerTask;

public final class StepTask extends TimerTask {

    public final int index;
    public final TestRouter router;

    public StepTask(TestRouter r) {
        this.router = r;
        // Captured at construction, so this task cancels the group it was scheduled for even if
        // currentGroup has moved on since.
        this.index = r.currentGroup;
    }

    // Cancels the group that was current when this task was scheduled, then moves on to the next group
    @Override
    public final void run() {
        int j = this.index;
        TestRouter r = this.router;
        try {
            // Any exception is swallowed so advanceGroup still runs.
            r.groups[j].cancelAll();
        } catch (Exception e) {
        }
        r.advanceGroup();
    }
}
