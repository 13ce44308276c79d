package app.listeners;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.View;

import app.model.NetworkScanState;

public class BaseFragment extends Fragment
{
	public View view;
	public NetworkScanState state;

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * onCreate is final so subclasses cannot skip assigning state; state stays null until this runs.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		state = NetworkScanState.getInstance();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
