package V;

import android.view.View;

import java.util.HashMap;

import Z.O_2;
import Z.u_2;

/**
 * Stand-in for androidx's NavController (and, without a manager, the permission contract):
 * m(id, args) follows the action that id names from the screen shown. A destination already on
 * the back stack is popped back to.
 */
public final class c_2 {
    public final O_2 manager;
    public final HashMap<String, Class<? extends u_2>> actions = new HashMap<>();
    public final HashMap<String, Boolean> replacing = new HashMap<>();

    public c_2(O_2 manager) {
        this.manager = manager;
    }

    /** The controller set as the tag of the view or of one of its parents. */
    public static c_2 k(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getTag() instanceof c_2) return (c_2) ((View) v).getTag();
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    /** Declares an action; a replacing one takes the place of the screen it leaves. */
    public void action(Class<? extends u_2> from, int id, Class<? extends u_2> to, boolean replace) {
        actions.put(from.getName() + id, to);
        replacing.put(from.getName() + id, replace);
    }

    public void m(int id, Object args) {
        String key = manager.current.getClass().getName() + id;
        Class<? extends u_2> to = actions.get(key);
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
