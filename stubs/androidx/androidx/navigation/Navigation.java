package androidx.navigation;

import android.view.View;

/**
 * Stand-in for androidx's Navigation: finds the NavController set as the tag of a view or of one
 * of its parents.
 */
public final class Navigation {
    public static NavController findNavController(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getTag() instanceof NavController) return (NavController) ((View) v).getTag();
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }
}
