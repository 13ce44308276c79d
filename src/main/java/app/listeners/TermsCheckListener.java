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
		// termsAccepted follows the checkbox even when nothing is persisted; IntroClickListener reads
		// it to gate continuing.
		fragment.state.termsAccepted = isChecked;

		// Acceptance is stored per ISP id, e.g. id 3 uses key terms-3. Ids of zero or below are
		// never persisted.
		if (fragment.state.ispId > 0)
		{
			if (isChecked)
				fragment.requireActivity().
						getSharedPreferences("PREFERENCE",
								Context.MODE_PRIVATE).
						edit().
						putBoolean("terms-" + fragment.state.ispId,
								true).
						apply();
			else
				fragment.requireActivity().
						getSharedPreferences("PREFERENCE",
								Context.MODE_PRIVATE).
						edit().
						remove("terms-" + fragment.state.ispId).
						apply();
		}
	}
}
