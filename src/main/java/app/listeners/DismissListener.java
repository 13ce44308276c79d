/*
 * Listens for clicks on dialog buttons and keeps a type code given at construction; its click
 * handler switches on that code and takes no action for 0 or 1.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener
{
	public final int type;

	public DismissListener(
			final int type)
	{
		this.type = type;
	}

	@Override
	public final void onClick(
			DialogInterface dialog,
			int which)
	{
		switch (type)
		{
			case 0:
				break;
			case 1:
				break;
		}
	}

	private void handleCancel(
			DialogInterface dialog,
			int which)
	{
	}

	private void handleDismiss(
			DialogInterface dialog,
			int which)
	{
	}
}
