package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx's ContextCompat: checkSelfPermission gives 0 granted, -1 denied.
 */
public final class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
