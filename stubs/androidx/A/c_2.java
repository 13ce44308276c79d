package A;

import android.content.Context;

/**
 * Stand-in for androidx's ContextCompat.checkSelfPermission: 0 granted, -1 denied.
 */
public final class c_2 {
    public static int m(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
