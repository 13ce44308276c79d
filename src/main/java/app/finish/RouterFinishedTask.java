package app.finish;

import android.os.Bundle;
import android.os.Message;

import app.speedtest.TestRouter;

/**
 * Posted once a TestRouter has run its last group; tells the router's handler sptest/finished.
 */
public final class RouterFinishedTask implements Runnable {
    public final TestRouter router;

    public RouterFinishedTask(TestRouter router) {
        this.router = router;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("type", "sptest");
        data.putString("value", "finished");
        msg.setData(data);
        this.router.handler.handleMessage(msg);
    }
}
