package a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for androidx's ActivityResultRegistry: request codes by key (b), the keys launched and
 * not yet answered (d); b(...) asks the activity for the permissions.
 */
public final class f_2 {
    public final HashMap<String, Integer> b = new HashMap<>();
    public final ArrayList<String> d = new ArrayList<>();
    public final Activity activity;

    public f_2(Activity activity) {
        this.activity = activity;
    }

    public void b(int requestCode, Object contract, Object input) {
        activity.requestPermissions((String[]) input, requestCode);
    }
}
