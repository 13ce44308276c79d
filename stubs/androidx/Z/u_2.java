package Z;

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
 * Stand-in for androidx's Fragment (androidx is not served here): a screen that O_2 attaches to
 * its host and drives through w (onCreate), onCreateView, onStart, onResume, onPause, onStop and
 * onDestroy. Each lifecycle method must reach this class or set the called flag D.
 */
public class u_2 {
    /** Called flag: set by each lifecycle method, checked by the manager after the call. */
    public boolean D;
    /** The host activity while attached, else null. */
    public HostActivity t;
    /** Unique id of this fragment instance. */
    public final String e = UUID.randomUUID().toString();

    public void w(Bundle savedInstanceState) {
        D = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onStart() {
        D = true;
    }

    public void onResume() {
        D = true;
    }

    public void onPause() {
        D = true;
    }

    public void onStop() {
        D = true;
    }

    public void onDestroy() {
        D = true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public final Context i() {
        return t;
    }

    public final HostActivity g() {
        return t;
    }

    public final HostActivity getHostActivity() {
        return g();
    }

    public final O_2 k() {
        return t.manager;
    }

    public final O_2 getHostManager() {
        return k();
    }

    public final Resources l() {
        return t.getResources();
    }

    public final String m(int resId) {
        return l().getString(resId);
    }

    public final void R(Intent intent) {
        t.startActivity(intent);
    }
}
