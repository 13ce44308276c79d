package net.belmetro.ca.fragments;

import clicklisteners.ClickListenerAdapter;

import tasks.RefreshTask;

import callbacks.FragmentCallback;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.listeners.BaseFragment;
import app.listeners.ProgressRunnable;
import net.belmetro.ca.R;
import app.report.SpeedTestRunner;
import app.testui.TestMessageHandler;

import java.util.Timer;

/**
 * Fragment rendering the progress of the various types of diagnostic tests.
 */
public class TestProgressFragment extends BaseFragment {
	
	public boolean finished = false;
	public int counter = 0;
	/**
	 * Created in onCreateView, set to null in onStop, and created again in onStart.
	 */
	public Timer timer;
	public long startTime = 0;
	public TestMessageHandler listener;
	public SpeedTestRunner speedTest;
	public ProgressBar progressBar;
	public CheckBox checkBox;
	
	/**
	 * Called when the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Back on the screen after onStop cancelled the run: the run that onResume starts anew
		// gets its selected tests ready again, and the timer that sends its report.
		if (this.timer == null) {
			this.state.settings.resetTests();
			this.timer = new Timer();
			this.timer.scheduleAtFixedRate(new RefreshTask(3, this), 500, 2000);
		}
	}
	
	/**
	 * Called when the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (state.settings.running == true) {
			try {
				// During a run the display is refreshed at once; any failure, such as having no
				// host activity, is swallowed.
				requireActivity().runOnUiThread(new ProgressRunnable(this, 0));
			} catch (final Exception e) { }
		}
		else {
			// delay the start of the tests
			final Handler testHandler = new Handler();
			// The no-argument Handler posts to the looper of the calling thread, here the main
			// thread, so the runnable runs on the UI thread about 500 ms later.
			testHandler.postDelayed(new ProgressRunnable(this, 1), 500);
		}
	}
	
	/**
	 * Called to set up various elements on the page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		this.view = inflater.inflate(R.layout.fragment_test_progress, container, false);
		// register the fragment callback with the host
		FragmentCallback cb = new FragmentCallback(this, 5);
		this.requireActivity().getOnBackPressedDispatcher().addCallback(this, cb);
		final LinearLayout layout = (LinearLayout)view.findViewById(R.id.progressBar);
		// set up the message handler
		listener = new TestMessageHandler(7);
		listener.target = this;
		// check if there is no ISP server
		if (state.settings.hasIspServer == false || state.settings.ispServer.hostname.length() == 0) {
			// hide the ISP test
			LinearLayout testRow = (LinearLayout) this.view.findViewById(R.id.testTLS);
			testRow.setVisibility(View.GONE);
		}
		// set up the cancel button
		Button button = (Button)view.findViewById(R.id.progressCancelButton);
		button.setOnClickListener(new ClickListenerAdapter(6, this));
		// start the timer
		this.timer = new Timer();
		// The first refresh runs 500 ms after the view is created, then every 2000 ms, on the
		// Timer's own background thread rather than the UI thread.
		this.timer.scheduleAtFixedRate(new RefreshTask(3, this), 500, 2000);
		return this.view;
	}
	
	/**
	 * Called when the fragment is being destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Called when the fragment pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Called when the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// stop the tests
		try {
			// The tests are cancelled before the timer, each in its own try block, so a failure in
			// one still lets the other stop.
			if (this.speedTest != null) {
				this.speedTest.cancelAll();
			}
		} catch (final Exception e) { }
		try {
			// A cancelled Timer accepts no new tasks, so onStart makes a new one; purge drops the
			// cancelled tasks from its queue.
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		} catch (final Exception e) { }
	}
	
	/**
	 * Updates the progress display to reflect the current test state.
	 * @param fragment the fragment to update
	 * @param str the type of test (e.g. "router")
	 * @param status the progress status ("start" or "finished")
	 */
	public static void updateProgress(final TestProgressFragment fragment, final String str, final String status) {
		// update the display
		switch (str) {
			// Only "start" and "finished" change the display; any other status, or a type not
			// listed here, leaves every row as it was. The view must already be inflated.
			case "router":
				if (status.equals("start") || status.equals("finished")) {
					// These assignments replace progressBar and checkBox with the widgets of the
					// row updated last, so the fields always point at the most recent row.
					fragment.progressBar = (ProgressBar)fragment.view.findViewById(R.id.progressRouter);
					fragment.checkBox = (CheckBox)fragment.view.findViewById(R.id.checkRouter);
					// check the status
					if (status.equals("start")) {
						// display the progress bar as loading
						fragment.checkBox.setVisibility(View.GONE);
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					else {
						// display the progress bar as finished
						fragment.progressBar.setVisibility(View.GONE);
						fragment.checkBox.setVisibility(View.VISIBLE);
					}
				}
			break;
			case "isp":
				if (status.equals("start") || status.equals("finished")) {
					fragment.progressBar = (ProgressBar)fragment.view.findViewById(R.id.progressISP);
					fragment.checkBox = (CheckBox)fragment.view.findViewById(R.id.checkISP);
					// check the status
					if (status.equals("start")) {
						// display the progress bar as loading
						fragment.checkBox.setVisibility(View.GONE);
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					else {
						// display the progress bar as finished
						fragment.progressBar.setVisibility(View.GONE);
						fragment.checkBox.setVisibility(View.VISIBLE);
					}
				}
			break;
			case "lan":
				if (status.equals("start") || status.equals("finished")) {
					fragment.progressBar = (ProgressBar)fragment.view.findViewById(R.id.progressLAN);
					fragment.checkBox = (CheckBox)fragment.view.findViewById(R.id.checkLAN);
					// check the status
					if (status.equals("start")) {
						// display the progress bar as loading
						fragment.checkBox.setVisibility(View.GONE);
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					else {
						// display the progress bar as finished
						fragment.progressBar.setVisibility(View.GONE);
						fragment.checkBox.setVisibility(View.VISIBLE);
					}
				}
			break;
			case "wifi":
				if (status.equals("start") || status.equals("finished")) {
					fragment.progressBar = (ProgressBar)fragment.view.findViewById(R.id.progressWifi);
					fragment.checkBox = (CheckBox)fragment.view.findViewById(R.id.checkWifi);
					// check the status
					if (status.equals("start")) {
						// display the progress bar as loading
						fragment.checkBox.setVisibility(View.GONE);
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					else {
						// display the progress bar as finished
						fragment.progressBar.setVisibility(View.GONE);
						fragment.checkBox.setVisibility(View.VISIBLE);
					}
				}
			break;
			case "internet":
				if (status.equals("start") || status.equals("finished")) {
					fragment.progressBar = (ProgressBar)fragment.view.findViewById(R.id.progressInternet);
					fragment.checkBox = (CheckBox)fragment.view.findViewById(R.id.checkInternet);
					// check the status
					if (status.equals("start")) {
						// display the progress bar as loading
						fragment.checkBox.setVisibility(View.GONE);
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					else {
						// display the progress bar as finished
						fragment.progressBar.setVisibility(View.GONE);
						fragment.checkBox.setVisibility(View.VISIBLE);
					}
				}
			break;
			case "worldping":
				if (status.equals("start") || status.equals("finished")) {
					fragment.progressBar = (ProgressBar)fragment.view.findViewById(R.id.progressWorldPing);
					fragment.checkBox = (CheckBox)fragment.view.findViewById(R.id.checkWorldPing);
					// check the status
					if (status.equals("start")) {
						// display the progress bar as loading
						fragment.checkBox.setVisibility(View.GONE);
						fragment.progressBar.setVisibility(View.VISIBLE);
					}
					else {
						// display the progress bar as finished
						fragment.progressBar.setVisibility(View.GONE);
						fragment.checkBox.setVisibility(View.VISIBLE);
					}
				}
			break;
		}
	}
}
