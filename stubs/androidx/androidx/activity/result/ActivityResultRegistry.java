package androidx.activity.result;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for androidx's ActivityResultRegistry: request codes by key (mKeyToRc), the keys
 * launched and not yet answered (mLaunchedKeys); onLaunch asks the activity for the permissions.
 */
public final class ActivityResultRegistry {
    public final HashMap<String, Integer> mKeyToRc = new HashMap<>();
    public final ArrayList<String> mLaunchedKeys = new ArrayList<>();
    public final Activity activity;

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public void onLaunch(int requestCode, Object contract, Object input) {
        activity.requestPermissions((String[]) input, requestCode);
    }
}
