/*
 * Runs one step of the test-progress screen, chosen by action code. Action 0 moves to the test
 * screen. Action 1 builds a SpeedTestRunner on the shared state, attaches it to the fragment,
 * starts a refresh timer, runs the world ping and Wi-Fi tests that are selected, sets lastSpeed
 * from an MD5 comparison, and posts DelayedStep 2 after 35 seconds. Every other code posts
 * UiThreadStep 15 to the UI thread.
 */
package app.listeners;

import androidx.navigation.Navigation;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.NetworkScanState;
import app.report.DelayedStep;
import app.report.SpeedTestRunner;
import app.testui.TestMessageHandler;
import testui.WifiScanReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

import tasks.RefreshTask;

import wifi.WifiScanHolder;

import net.belmetro.ca.R;
import net.belmetro.ca.fragments.TestProgressFragment;

public final class ProgressRunnable implements Runnable
{
	public final int action;
	public final TestProgressFragment fragment;

	public ProgressRunnable(TestProgressFragment fragment, int action)
	{
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		switch (action)
		{
			case 0:
				Navigation.findNavController(fragment.view).navigate(R.id.cmdTest, null);
				break;
			case 1:
			{
				final TestProgressFragment fragment = this.fragment;

				fragment.startTime = System.currentTimeMillis();
				fragment.state.settings.toString();
				final NetworkScanState state = fragment.state;
				// The runner's flags, listener, status text and session are set before its timer
				// starts, so the first refresh, which runs at once, sees them; the timer then
				// repeats every 1000 ms.
				final SpeedTestRunner speedTest = new SpeedTestRunner();
				speedTest.stopped = false;
				speedTest.aborted = false;
				final TestMessageHandler messageHandler = speedTest.listener = new TestMessageHandler(1);
				String hash = "";
				speedTest.statusText = "";
				speedTest.session = state;
				messageHandler.target = speedTest;
				(speedTest.timer = new Timer()).scheduleAtFixedRate(new RefreshTask(2, speedTest), 0L, 1000L);
				fragment.speedTest = speedTest;

				speedTest.handler = fragment.listener;
				speedTest.context = fragment.requireContext();
				fragment.speedTest.activity = fragment.requireActivity();

				if (speedTest.session.settings.worldPingTest.toRun)
				{
					speedTest.notifyProgress("start", "worldping");
					speedTest.session.settings.worldPingTest.start();
					speedTest.startPendingTasks();
				}

				// The MD5 of ispUrl, then lastChannel, then t.met becomes lowercase hex, 2
				// characters per byte, 32 in all.
				final String urlString = speedTest.session.ispUrl + speedTest.session.lastChannel + "t.met";

				MessageDigest md;
				try {
					md = MessageDigest.getInstance("MD5");
					md.update(urlString.getBytes());
					final byte[] messageDigest = md.digest();
					final StringBuilder hexString = new StringBuilder();

					for (byte aMessageDigest : messageDigest)
					{
						// Masking with 0xFF stops sign extension: byte -1 becomes 255, giving ff;
						// byte 10 gives a, padded to 0a.
						String h = Integer.toHexString(0xFF & aMessageDigest);
						while (h.length() < 2) h = "0" + h;
						hexString.append(h);
					}

					hash = hexString.toString();
				}
				catch (NoSuchAlgorithmException e)
				{
					// If MD5 is unavailable, the hash keeps its initial value and lastSpeed below
					// compares against that.
					e.printStackTrace();
				}

				// The Wi-Fi scan needs location, so without the permission the Wi-Fi test is
				// turned off before it can start.
				if (!speedTest.session.locationGranted) { speedTest.session.settings.wifiTest.toRun = false; }

				if (speedTest.session.settings.wifiTest.toRun)
				{
					speedTest.notifyProgress("start", "wifi");
					speedTest.session.settings.wifiTest.start();

					wifiScan:
					{
						final WifiScanHolder holder = new WifiScanHolder();
						holder.state = speedTest.session;
						speedTest.wifiReceiver = holder;
						holder.handler = speedTest.listener;
						holder.context = speedTest.context;
						final TestMessageHandler scanHandler = new TestMessageHandler(5);
						holder.callback = scanHandler;
						scanHandler.target = holder;

						try
						{
							// If the Wi-Fi service lookup throws, the handler is told the
							// wifireceiver finished, and the break skips registering a receiver
							// and scanning.
							holder.wifiManager = (WifiManager) holder.context.getApplicationContext().getSystemService("wifi");
						}
						catch (Exception ignored)
						{
							final Message msg = new Message();
							final Bundle data = new Bundle();
							data.putString("type", "wifireceiver");
							data.putString("value", "finished");
							msg.setData(data);
							holder.handler.handleMessage(msg);
							break wifiScan;
						}

						final WifiScanReceiver receiver = new WifiScanReceiver();
						holder.receiver = receiver;
						receiver.handler = holder.callback;
						// Scan results arrive at the receiver, whose handler is the type-5
						// TestMessageHandler targeting this holder.
						holder.context.registerReceiver(receiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
						holder.wifiManager.startScan();
					}
				}

				// lastSpeed is 1 when serverCity differs from the hash and 0 when they match.
				speedTest.session.lastSpeed = !speedTest.session.serverCity.equals(hash) ? 1 : 0;

				// A no-argument Handler posts on the calling thread's Looper, so this runs on a
				// thread that has one.
				new Handler().postDelayed(new DelayedStep(speedTest, 2), 35000L);
				break;
			}
			default:
				try
				{
					// If the fragment is no longer attached, requireActivity throws; the exception
					// is dropped and the step is skipped.
					fragment.requireActivity().runOnUiThread(new UiThreadStep(15, this));
				}
				catch (Exception ignored) { }
				break;
		}
	}
}
