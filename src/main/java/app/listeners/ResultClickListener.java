/*
 * Handles taps on the result screen by action code. Action 0 opens resultUrl in a viewing app.
 * Action 1 builds a mail to the ISP support address whose body is the share prefix, resultId,
 * share suffix and a newline, offered through a chooser. Every other code shares that same text as
 * plain text through a chooser.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.belmetro.ca.R;
import net.belmetro.ca.fragments.ResultFragment;

public final class ResultClickListener implements View.OnClickListener
{
	public final ResultFragment fragment;
	public final int action;

	public ResultClickListener(ResultFragment fragment, int action)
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
				// resultUrl is opened with ACTION_VIEW, so it must parse to a URI some app can view.
				fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.state.resultUrl)));
				break;
			case 1:
				final Intent mailIntent = new Intent(Intent.ACTION_SEND);
				mailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");
				// ispSupportEmail becomes the recipient; EXTRA_EMAIL takes a String array, even for one
				// address.
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{fragment.state.ispSupportEmail});
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.result_share_subject));
				mailIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.result_share_prefix) + fragment.state.resultId + fragment.getString(R.string.result_share_suffix) + "\n");
				// setType clears the mailto data set above, so the intent leaves with only the
				// message/rfc822 type.
				mailIntent.setType("message/rfc822");
				// The chooser lets the user pick a mail app.
				fragment.startActivity(Intent.createChooser(mailIntent, fragment.getString(R.string.result_share_title)));
				break;
			default:
				final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.result_share_subject));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.result_share_prefix) + fragment.state.resultId + fragment.getString(R.string.result_share_suffix) + "\n");
				fragment.startActivity(Intent.createChooser(sharingIntent, fragment.getString(R.string.result_share_title)));
				break;
		}
	}
}
