package androidx.navigation;

import android.os.Bundle;

import java.util.HashMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for androidx's NavController: navigate(id, args) follows the action that id names from
 * the screen shown. A destination already on the back stack is popped back to.
 */
public final class NavController {
    public final FragmentManager manager;
    public final HashMap<String, Class<? extends Fragment>> actions = new HashMap<>();
    public final HashMap<String, Boolean> replacing = new HashMap<>();

    public NavController(FragmentManager manager) {
        this.manager = manager;
    }

    /** Declares an action; a replacing one takes the place of the screen it leaves. */
    public void action(Class<? extends Fragment> from, int id, Class<? extends Fragment> to, boolean replace) {
        actions.put(from.getName() + id, to);
        replacing.put(from.getName() + id, replace);
    }

    public void navigate(int id, Bundle args) {
        String key = manager.current.getClass().getName() + id;
        Class<? extends Fragment> to = actions.get(key);
        if (to == null) {
            throw new IllegalArgumentException("No action " + id + " from " + manager.current);
        }
        if (manager.popTo(to)) return;
        try {
            manager.show(to.getDeclaredConstructor().newInstance(), replacing.get(key));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
