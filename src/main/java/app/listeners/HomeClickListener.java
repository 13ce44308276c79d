/*
 * Handles taps on the home screen, choosing by the action code fixed at construction. Action 0
 * turns every test back on (ISP and internet tests only when their servers exist) and moves to the
 * intro screen. Action 1 checks fine location: when it is missing, a request with code 1 goes out
 * through the parent FragmentManager's permission launcher; otherwise the shared state is marked
 * granted. Every other code shows a status message through HomeFragment.showMessage.
 */
package app.listeners;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;

import android.content.pm.PackageManager;
import android.view.View;

import app.model.TestSettings;

import java.util.HashMap;

import net.belmetro.ca.R;
import net.belmetro.ca.fragments.HomeFragment;

public final class HomeClickListener implements View.OnClickListener
{
	public final HomeFragment fragment;
	public final int action;

	public HomeClickListener(
			HomeFragment fragment,
			int action)
	{
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view)
	{
		switch (action)
		{
			case 0:
			{
				// Re-enable every test and leave the custom selection
				final TestSettings settings = fragment.state.settings;
				settings.customized = false;

				// With no ISP or fallback server, the matching test's flag is left as it was
				// rather than cleared.
				if (settings.hasIspServer) { fragment.state.settings.ispTest.toRun = true; }
				if (fragment.state.settings.hasFallbackServer) { fragment.state.settings.internetTest.toRun = true; }

				fragment.state.settings.lanTest.toRun = true;
				fragment.state.settings.routerTest.toRun = true;
				fragment.state.settings.worldPingTest.toRun = true;
				fragment.state.settings.wifiTest.toRun = true;

				// The flags are set before navigating, so the intro screen sees the full test
				// selection.
				Navigation.findNavController(fragment.view).navigate(R.id.cmdIntro, null);
				break;
			}
			case 1:
			{
				// A nonzero result from the check for fine location starts a permission request;
				// zero marks the location granted instead.
				if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
				{
					final String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};

					// A fragment with no host is not attached, so no permission request can be
					// made from it.
					if (fragment.mHost == null)
					{
						throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
					}

					final FragmentManager manager = fragment.getParentFragmentManager();

					// Queuing the fragment's mWho with request code 1 lets the manager route the
					// permission result back to this fragment.
					if (manager.mRequestPermissions != null)
					{
						final FragmentManager.LaunchedFragmentInfo launchInfo = new FragmentManager.LaunchedFragmentInfo();
						launchInfo.mWho = fragment.mWho;
						launchInfo.mRequestCode = 1;
						manager.mLaunchedFragments.addLast(launchInfo);

						final ActivityResultLauncher launcher = manager.mRequestPermissions;
						final ActivityResultRegistry registry = launcher.registry;
						final HashMap<String, Integer> keyToRequestCode = registry.mKeyToRc;
						final String key = launcher.key;
						final Integer requestCode = keyToRequestCode.get(key);
						final ActivityResultContracts.RequestMultiplePermissions contract = launcher.contract;

						// The launcher must be registered: the registry maps its key to a request
						// code, and a missing entry means launching cannot go on.
						if (requestCode == null)
						{
							throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
									+ contract + " and input " + permissions
									+ ". You must ensure the ActivityResultLauncher is registered before calling launch().");
						}

						// The key is marked launched before onLaunch and removed again if onLaunch
						// throws, so a failed launch leaves no key marked as launched.
						registry.mLaunchedKeys.add(key);

						try
						{
							registry.onLaunch(requestCode, contract, permissions);
						}
						catch (Exception e)
						{
							registry.mLaunchedKeys.remove(key);
							throw e;
						}
					}
					else
					{
						// This only dereferences the host, which throws NullPointerException when
						// it is null; no permission request is made on this path.
						manager.mHost.getClass();
					}
				}
				else
				{
					fragment.state.locationGranted = true;
				}
				break;
			}
			// Codes 2 to 6 map to fixed messages; any other code, negative ones included, shows
			// the waiting-for-servers message.
			case 2:
				showMessage(fragment, R.string.message_connecting);
				break;
			case 3:
				showMessage(fragment, R.string.message_disconnected);
				break;
			case 4:
				showMessage(fragment, R.string.message_waiting_for_gps);
				break;
			case 5:
				showMessage(fragment, R.string.message_waiting_for_phone);
				break;
			case 6:
				showMessage(fragment, R.string.message_waiting_for_settings);
				break;
			default:
				showMessage(fragment, R.string.message_waiting_for_servers);
				break;
		}
	}

	/**
	 * Resolves the string resource through the fragment before handing the text to
	 * HomeFragment.showMessage.
	 */
	private static void showMessage(HomeFragment fragment, final int message)
	{
		HomeFragment.showMessage(fragment, fragment.getString(message));
	}
}
