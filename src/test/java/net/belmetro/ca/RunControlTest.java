/*
 * Starts real runs from the intro against the stub servers and stops them in three ways: the
 * cancel button, a back press, and the screen going to the background and back. startRun waits
 * until the ISP test exists, so every stop lands while that test is under way; assertStopped then
 * checks that the run is back at the intro with no timer, no running ISP test and no further
 * reports.
 */
package net.belmetro.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

import app.report.SpeedTestRunner;
import net.belmetro.ca.fragments.IntroFragment;
import net.belmetro.ca.fragments.ResultFragment;
import net.belmetro.ca.fragments.TestProgressFragment;

/**
 * Leaving a run: the cancel button and the back press stop every test; without the location
 * permission the Wi-Fi test is skipped.
 */
public class RunControlTest extends AppTestBase {
    private SpeedTestRunner startRun() throws InterruptedException {
        // The terms stay accepted after the first run.
        if (!((CheckBox) activity.findViewById(R.id.agreeCheckBox)).isChecked()) click(R.id.agreeCheckBox);
        click(R.id.startButton);
        TestProgressFragment progress = (TestProgressFragment) activity.manager.current;
        // Into the ISP test, after the world ping.
        runUntil(() -> progress.speedTest != null && progress.speedTest.ispTest != null, 30);
        return progress.speedTest;
    }

    private void assertStopped(SpeedTestRunner runner) throws InterruptedException {
        assertTrue(activity.manager.current instanceof IntroFragment);
        // A stopped run drops its timer.
        assertNull(runner.timer);
        assertTrue(runner.ispTest.stopped);
        assertFalse(runner.ispTest.running);
        // Waits three real seconds and compares the count; a report arriving in that time would
        // mean part of the run kept going.
        int reports = api.reports.size();
        Thread.sleep(3000);
        assertEquals(reports, api.reports.size());
    }

    @Test
    public void cancelButtonStopsTheRunAndLeaves() throws InterruptedException {
        SpeedTestRunner runner = startRun();
        click(R.id.progressCancelButton);
        assertStopped(runner);
        // A new start runs the ISP test again.
        assertTrue(startRun().ispTest.running);
    }

    @Test
    public void backPressStopsTheRunAndLeaves() throws InterruptedException {
        SpeedTestRunner runner = startRun();
        activity.onBackPressed();
        assertStopped(runner);
    }

    @Test
    public void leavingTheScreenDuringARunAndComingBackRunsItAgainToTheResult() throws InterruptedException {
        SpeedTestRunner runner = startRun();
        TestProgressFragment progress = (TestProgressFragment) activity.manager.current;
        int reports = api.reports.size();
        // Pause and stop, as when the app goes to the background, stop the ISP test; start and
        // resume then begin the run again, and it goes on to the result with exactly one new
        // report.
        progress.onPause();
        progress.onStop();
        assertTrue(runner.ispTest.stopped);
        progress.onStart();
        progress.onResume();
        runUntil(() -> activity.manager.current instanceof ResultFragment, 240);
        assertEquals(reports + 1, api.reports.size());
    }

    @Test
    public void wifiTestIsSkippedWithoutTheLocationPermission() throws InterruptedException {
        // The location permission is not granted at launch, so starting drops the Wi-Fi test: it
        // never starts, the runner has no receiver and neither of its rows is shown.
        assertFalse(state.locationGranted);
        SpeedTestRunner runner = startRun();
        assertFalse(state.settings.wifiTest.toRun);
        assertFalse(state.settings.wifiTest.started);
        assertNull(runner.wifiReceiver);
        assertFalse(shown(R.id.progressWifi) || shown(R.id.checkWifi));
    }
}
