package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import testui.HostActivity;

/**
 * Stand-in for androidx's FragmentManager: shows one fragment at a time in the host's container,
 * keeps a back stack, runs the back-press callback of the fragment shown, registers the permission
 * launcher mRequestPermissions and hands permission results to the fragment that asked
 * (mLaunchedFragments).
 */
public final class FragmentManager {
    /** Who launched a request (mWho) and its request code. */
    public static final class LaunchedFragmentInfo {
        public String mWho;
        public int mRequestCode;
    }

    public static final int PERMISSION_REQUEST_CODE = 1;
    public final HostActivity mHost;
    public final ViewGroup container;
    public final ActivityResultLauncher mRequestPermissions = new ActivityResultLauncher();
    public final ArrayDeque<LaunchedFragmentInfo> mLaunchedFragments = new ArrayDeque<>();
    public final ArrayDeque<Fragment> backStack = new ArrayDeque<>();
    public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();
    public Fragment current;

    public FragmentManager(HostActivity host, ViewGroup container) {
        this.mHost = host;
        this.container = container;
        this.mRequestPermissions.key = "FragmentManager:RequestPermissions";
        this.mRequestPermissions.contract = new ActivityResultContracts.RequestMultiplePermissions();
        this.mRequestPermissions.registry = new ActivityResultRegistry(host);
        this.mRequestPermissions.registry.mKeyToRc.put(this.mRequestPermissions.key, PERMISSION_REQUEST_CODE);
    }

    /** Shows the fragment; the one shown before goes to the back stack unless replaced. */
    public void show(Fragment fragment, boolean replace) {
        if (current != null) {
            stop(current);
            if (replace) destroy(current); else backStack.push(current);
        }
        fragment.mHost = mHost;
        call(fragment, 0);
        start(fragment);
    }

    /** Shows the fragment again if it is on the back stack, destroying those above it. */
    public boolean popTo(Class<?> type) {
        for (Fragment f : backStack) {
            if (type.isInstance(f)) {
                stop(current);
                destroy(current);
                while (backStack.peek() != f) destroy(backStack.pop());
                start(backStack.pop());
                return true;
            }
        }
        return false;
    }

    public boolean popBackStack() {
        return !backStack.isEmpty() && popTo(backStack.peek().getClass());
    }

    /** Runs the shown fragment's back callback; false when it has none. */
    public boolean onBackPressed() {
        Runnable callback = onBackPressedDispatcher.callbacks.get(current);
        if (callback == null) return false;
        callback.run();
        return true;
    }

    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        mRequestPermissions.registry.mLaunchedKeys.remove(mRequestPermissions.key);
        LaunchedFragmentInfo info = mLaunchedFragments.pollFirst();
        if (info != null && current != null && current.mWho.equals(info.mWho)) {
            current.onRequestPermissionsResult(info.mRequestCode, permissions, grantResults);
        }
    }

    public void destroyAll() {
        if (current != null) {
            stop(current);
            destroy(current);
        }
        while (!backStack.isEmpty()) destroy(backStack.pop());
    }

    private void start(Fragment fragment) {
        current = fragment;
        View view = fragment.onCreateView(mHost.getLayoutInflater(), container);
        container.removeAllViews();
        container.addView(view);
        call(fragment, 1);
        call(fragment, 2);
    }

    private void stop(Fragment fragment) {
        call(fragment, 3);
        call(fragment, 4);
    }

    private void destroy(Fragment fragment) {
        call(fragment, 5);
        onBackPressedDispatcher.callbacks.remove(fragment);
        fragment.mHost = null;
    }

    private static void call(Fragment fragment, int step) {
        fragment.mCalled = false;
        switch (step) {
            case 0: fragment.onCreate(null); break;
            case 1: fragment.onStart(); break;
            case 2: fragment.onResume(); break;
            case 3: fragment.onPause(); break;
            case 4: fragment.onStop(); break;
            default: fragment.onDestroy(); break;
        }
        if (!fragment.mCalled) {
            throw new IllegalStateException("Fragment " + fragment + " did not call through to super in step " + step);
        }
    }
}
