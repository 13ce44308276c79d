/*
 * Handler subclass whose handleMessage override has an empty body.
 */
package app.report;

import android.os.Handler;
import android.os.Message;

public final class ProgressHandler extends Handler {
	@Override
	public final void handleMessage(final Message msg) {
		// progress messages are ignored
	}
}
