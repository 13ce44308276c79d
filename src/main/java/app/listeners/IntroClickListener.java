/*
 * Handles taps on the intro screen by action code. Action 0 hides the location progress circle and
 * asks the reporter to initialise from the shared state. Action 1 blocks with a notice until the
 * terms are accepted, then makes sure the network type is WIFI, scanning once if needed, and goes
 * either to the test screen or to a could-not-find-network notice. Every other code opens the
 * config screen.
 */
package app.listeners;

import androidx.navigation.Navigation;

import android.app.AlertDialog;
import android.view.View;

import app.model.NetworkScanState;

import net.belmetro.ca.R;
import net.belmetro.ca.fragments.IntroFragment;

public final class IntroClickListener implements View.OnClickListener
{
	public final IntroFragment fragment;
	public final int action;

	public IntroClickListener(
			final IntroFragment fragment, final int action)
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
				fragment.view.findViewById(R.id.location_progresscircle).setVisibility(View.GONE);
				fragment.state.reporter.requestInit(fragment.state);
				break;
			case 1:
				final NetworkScanState state = fragment.state;

				// termsAccepted mirrors the terms checkbox, so with terms unaccepted only a notice is
				// shown and nothing proceeds.
				if (!state.termsAccepted)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							fragment.requireContext());

					builder.setMessage(fragment.getString(
							R.string.message_must_accept_terms));

					// The close button carries DismissListener type 1.
					builder.setNegativeButton(
							R.string.button_close,
							new DismissListener(1));

					builder.create().show();
				}
				else {
					// networkType is checked again after the scan, so a WIFI value set by
					// scanNetworks is seen here.
					if (!state.networkType.equals("WIFI")) { fragment.scanNetworks(); }

					if (fragment.state.networkType.equals("WIFI")) { Navigation.findNavController(fragment.view).navigate(R.id.cmdTest, null); }
					else
					{
						// This notice is shown without any buttons.
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								fragment.requireContext());

						builder.setMessage(fragment.getString(
								R.string.message_couldnt_find_network));

						builder.create().show();
					}
				}

				break;
			default:
				Navigation.findNavController(fragment.view).navigate(R.id.cmdConfig, null);
				break;
		}
	}
}
