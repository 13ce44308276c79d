package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import testui.HostActivity;

/**
 * Stand-in for androidx's Fragment: a screen that FragmentManager attaches to its host and drives
 * through onCreate, onCreateView, onStart, onResume, onPause, onStop and onDestroy. Each lifecycle
 * method must reach this class or set the called flag mCalled.
 */
public class Fragment {
    /** Called flag: set by each lifecycle method, checked by the manager after the call. */
    public boolean mCalled;
    /** The host activity while attached, else null. */
    public HostActivity mHost;
    /** Unique id of this fragment instance. */
    public final String mWho = UUID.randomUUID().toString();

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public final Context requireContext() {
        return mHost;
    }

    public final HostActivity requireActivity() {
        return mHost;
    }

    public final FragmentManager getParentFragmentManager() {
        return mHost.manager;
    }

    public final Resources getResources() {
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }
}
