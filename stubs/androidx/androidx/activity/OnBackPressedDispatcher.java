package androidx.activity;

import java.util.HashMap;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for androidx's OnBackPressedDispatcher: the back-press callback of each screen;
 * FragmentManager runs the one of the screen shown.
 */
public final class OnBackPressedDispatcher {
    public final HashMap<Fragment, Runnable> callbacks = new HashMap<>();

    public void addCallback(Fragment owner, Runnable callback) {
        callbacks.put(owner, callback);
    }
}
