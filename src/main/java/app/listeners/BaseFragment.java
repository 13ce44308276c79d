package app.listeners;

import Z.u_2;

import android.os.Bundle;
import android.view.View;

import app.model.NetworkScanState;

public class BaseFragment extends u_2
{
	public View view;
	public NetworkScanState state;

	// Lifecycle overrides only set the base class's called flag, skipping its default work
	@Override
	public void onStart()
	{
		D = true;
	}

	@Override
	public void onResume()
	{
		D = true;
	}

	@Override
	public void onPause()
	{
		D = true;
	}

	@Override
	public void onStop()
	{
		D = true;
	}

	/**
	 * w is final so subclasses cannot skip assigning state; state stays null until this runs.
	 */
	@Override
	public final void w(final Bundle savedInstanceState)
	{
		super.w(savedInstanceState);
		state = NetworkScanState.getInstance();
	}

	@Override
	public void onDestroy()
	{
		D = true;
	}
}
