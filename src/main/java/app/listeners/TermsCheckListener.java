package app.listeners;

import android.content.Context;
import android.widget.CompoundButton;

import net.belmetro.ca.fragments.IntroFragment;

public final class TermsCheckListener implements CompoundButton.OnCheckedChangeListener
{
	public final IntroFragment fragment;

	public TermsCheckListener(IntroFragment fragment) { this.fragment = fragment; }

	@Override
	public final void onCheckedChanged(
			CompoundButton button,
			boolean isChecked)
	{
		final IntroFragment fragment = this.fragment;
		// busy follows the checkbox even when nothing is persisted; IntroClickListener reads it to
		// gate continuing.
		fragment.state.busy = isChecked;

		// Acceptance is stored per signal level, e.g. level 3 uses key terms-3. Levels of zero or
		// below are never persisted.
		if (fragment.state.signalLevel > 0)
		{
			if (isChecked)
				fragment.requireActivity().
						getSharedPreferences("PREFERENCE",
								Context.MODE_PRIVATE).
						edit().
						putBoolean("terms-" + fragment.state.signalLevel,
								true).
						apply();
			else
				fragment.requireActivity().
						getSharedPreferences("PREFERENCE",
								Context.MODE_PRIVATE).
						edit().
						remove("terms-" + fragment.state.signalLevel).
						apply();
		}
	}
}
