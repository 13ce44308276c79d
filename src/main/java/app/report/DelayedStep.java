/*
 * Runs one step of the SpeedTestRunner sequence, chosen by step: 0 and 2 set finished before
 * calling startNextTest so the next test starts only once until finished is cleared, 1 and 3
 * report worldping or wifi as finished, and any other step marks the runner's currentType test
 * finished in the session settings, reports it and starts the next test.
 */
package app.report;

import app.model.NetworkScanState;

public final class DelayedStep implements Runnable {
	public final int step;
	public final SpeedTestRunner task;

	public DelayedStep(final SpeedTestRunner task, final int step) {
		this.step = step;
		this.task = task;
	}

	@Override
	public final void run() {
		final SpeedTestRunner _this = this.task;
		switch (this.step) {
		case 0:
			if (!_this.finished) {
				_this.finished = true;
				_this.startNextTest();
			}
			break;
		case 1:
			_this.notifyProgress("finished", "worldping");
			break;
		case 2:
			if (!_this.finished) {
				_this.finished = true;
				_this.startNextTest();
			}
			break;
		case 3:
			_this.notifyProgress("finished", "wifi");
			break;
		default:
			final String currentType = _this.currentType;
			final NetworkScanState session = _this.session;
			// An unmatched currentType does nothing, so no further test is started.
			switch (currentType) {
			case "router":
				session.settings.routerTest.finished = true;
				_this.notifyProgress("finished", "router");
				_this.startNextTest();
				break;
			case "isp":
				session.settings.ispTest.finished = true;
				_this.notifyProgress("finished", "isp");
				_this.ispTest.result.toString();
				_this.startNextTest();
				break;
			case "lan":
				session.settings.lanTest.finished = true;
				_this.notifyProgress("finished", "lan");
				session.macIpList.toString();
				_this.startNextTest();
				break;
			case "internet":
				session.settings.internetTest.finished = true;
				_this.notifyProgress("finished", "internet");
				_this.internetTest.result.toString();
				_this.startNextTest();
				break;
			}
			break;
		}
	}
}
