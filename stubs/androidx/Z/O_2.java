package Z;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.HashMap;

import H0.h;
import testui.HostActivity;

/**
 * Stand-in for androidx's FragmentManager and back-press dispatcher: shows one fragment at a time
 * in the host's container, keeps a back stack, registers the permission launcher C and hands
 * permission results to the fragment that asked (D).
 */
public final class O_2 {
    public static final int PERMISSION_REQUEST_CODE = 1;
    public final HostActivity u;
    public final ViewGroup container;
    public final h C = new h();
    public final ArrayDeque<K_2> D = new ArrayDeque<>();
    public final ArrayDeque<u_2> backStack = new ArrayDeque<>();
    public final HashMap<u_2, Runnable> backCallbacks = new HashMap<>();
    public u_2 current;

    public O_2(HostActivity host, ViewGroup container) {
        this.u = host;
        this.container = container;
        this.C.b = "FragmentManager:RequestPermissions";
        this.C.c = new V.c_2(null);
        this.C.d_2 = new a.f_2(host);
        this.C.d_2.b.put(this.C.b, PERMISSION_REQUEST_CODE);
    }

    public O_2 getRegistry() {
        return this;
    }

    /** Registers the back-press callback of a fragment; it runs while that fragment is shown. */
    public void register(u_2 owner, Runnable callback) {
        backCallbacks.put(owner, callback);
    }

    /** Shows the fragment; the one shown before goes to the back stack unless replaced. */
    public void show(u_2 fragment, boolean replace) {
        if (current != null) {
            stop(current);
            if (replace) destroy(current); else backStack.push(current);
        }
        fragment.t = u;
        call(fragment, 0);
        start(fragment);
    }

    /** Shows the fragment again if it is on the back stack, destroying those above it. */
    public boolean popTo(Class<?> type) {
        for (u_2 f : backStack) {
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
        Runnable callback = backCallbacks.get(current);
        if (callback == null) return false;
        callback.run();
        return true;
    }

    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        C.d_2.d.remove(C.b);
        K_2 info = D.pollFirst();
        if (info != null && current != null && current.e.equals(info.a)) {
            current.onRequestPermissionsResult(info.b, permissions, grantResults);
        }
    }

    public void destroyAll() {
        if (current != null) {
            stop(current);
            destroy(current);
        }
        while (!backStack.isEmpty()) destroy(backStack.pop());
    }

    private void start(u_2 fragment) {
        current = fragment;
        View view = fragment.onCreateView(u.getLayoutInflater(), container);
        container.removeAllViews();
        container.addView(view);
        call(fragment, 1);
        call(fragment, 2);
    }

    private void stop(u_2 fragment) {
        call(fragment, 3);
        call(fragment, 4);
    }

    private void destroy(u_2 fragment) {
        call(fragment, 5);
        backCallbacks.remove(fragment);
        fragment.t = null;
    }

    private static void call(u_2 fragment, int step) {
        fragment.D = false;
        switch (step) {
            case 0: fragment.w(null); break;
            case 1: fragment.onStart(); break;
            case 2: fragment.onResume(); break;
            case 3: fragment.onPause(); break;
            case 4: fragment.onStop(); break;
            default: fragment.onDestroy(); break;
        }
        if (!fragment.D) {
            throw new IllegalStateException("Fragment " + fragment + " did not call through to super in step " + step);
        }
    }
}
