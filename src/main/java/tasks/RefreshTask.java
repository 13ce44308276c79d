/*
 * Drives two timer-driven checks of a run. One keeps the world pings topped up and watches them
 * finish; the other waits for every selected sub-test before sending the report. Each task holds
 * its kind and its target, and run casts the target according to that kind. Each task cancels
 * itself once its condition is met, so its timer stops firing.
 */
package tasks;

import java.util.TimerTask;

import app.model.NetworkScanState;
import app.model.SubTest;
import app.model.TestServer;
import app.model.TestSettings;
import app.report.DelayedStep;
import app.report.SpeedTestRunner;
import app.report.TestResults;
import net.belmetro.ca.fragments.TestProgressFragment;

/**
 * Periodic job of a run. Type 2 (SpeedTestRunner, every second) keeps the world pings topped up
 * and, once every world-ping server is done, finishes the world ping and starts the next test.
 * Type 3 (TestProgressFragment, every 2 s) sends the report once every selected test has finished.
 */
public final class RefreshTask extends TimerTask {
    public final int type;
    public final Object target;

    public RefreshTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 2: {
                final SpeedTestRunner runner = (SpeedTestRunner) this.target;
                final TestSettings settings = runner.session.settings;
                // When world pings are not selected, this block is skipped, so the task cancels
                // and moves to the next step on its first tick.
                if (settings.worldPingTest.toRun) {
                    runner.startPendingTasks();
                    // Any server still pending returns early and leaves the timer running for the
                    // next tick. An empty server list passes at once.
                    for (final TestServer server : settings.serverList) {
                        if (!server.done) return;
                    }
                    settings.worldPingTest.finished = true;
                    // Step 1 is posted before the cancel and step 0, so the UI thread runs the
                    // world-ping finish ahead of the next test.
                    runner.activity.runOnUiThread(new DelayedStep(runner, 1));
                }
                cancel();
                runner.activity.runOnUiThread(new DelayedStep(runner, 0));
                break;
            }
            case 3: {
                final TestProgressFragment fragment = (TestProgressFragment) this.target;
                final NetworkScanState state = fragment.state;
                final TestSettings settings = state.settings;
                final SubTest[] tests = {settings.routerTest, settings.ispTest, settings.internetTest,
                        settings.worldPingTest, settings.wifiTest, settings.lanTest, settings.tracerouteTest};
                for (final SubTest test : tests) {
                    // A selected test that hasn't finished keeps the task waiting. Unselected
                    // tests never block it.
                    if (test.toRun && !test.finished) return;
                }
                // The finished flag is set before the send, so a later tick can't send the report
                // twice. A missing speed test also means waiting.
                if (fragment.finished || fragment.speedTest == null) return;
                fragment.finished = true;
                cancel();
                // The reporter's handler is switched to the fragment's listener, so the reply to
                // the send reaches this screen.
                state.reporter.handler = fragment.listener;
                state.reporter.sendReport(new TestResults(state, fragment.speedTest.ispTest,
                        fragment.speedTest.internetTest, fragment.speedTest.routerTest));
                break;
            }
        }
    }
}
