package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Stand-in for androidx's ActivityResultLauncher: its key, contract and registry.
 */
public final class ActivityResultLauncher {
    public String key;
    public ActivityResultContracts.RequestMultiplePermissions contract;
    public ActivityResultRegistry registry;
}
