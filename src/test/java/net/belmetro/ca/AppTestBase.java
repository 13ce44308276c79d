package net.belmetro.ca;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.model.NetworkScanState;
import host.ApiServer;
import host.Launcher;
import host.SpeedServer;
import testui.HostActivity;

/**
 * Opens the app as the start command does: stub servers on loopback, the stand-in device on Wi-Fi,
 * HostActivity at the intro screen with the init reply in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer api;
    protected HostActivity activity;
    protected NetworkScanState state;

    @Before
    public void openApp() throws Exception {
        NetworkScanState.instance = null;
        SpeedServer.startOnce();
        if (api == null) api = new ApiServer("stubs/host/api.json");
        System.setProperty("api.url", apiUrl());
        this.activity = Launcher.start();
        this.state = NetworkScanState.getInstance();
    }

    /** Stops what the screens started: the run's tests and timers. */
    @After
    public void closeApp() {
        if (this.activity != null) this.activity.manager.destroyAll();
    }

    /** The API's base URL for this test. */
    protected String apiUrl() {
        return api.url();
    }

    protected void click(int id) {
        this.activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean shown(int id) {
        View view = this.activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Runs the app until the condition holds; fails after the given seconds. */
    protected void runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out after " + seconds + " s");
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            // One task at a time, so that the condition sees every state the screen passes through.
            while (!looper.isIdle() && !condition.getAsBoolean()) {
                looper.runOneTask();
            }
        }
    }
}
