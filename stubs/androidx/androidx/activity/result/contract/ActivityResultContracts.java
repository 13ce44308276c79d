package androidx.activity.result.contract;

/**
 * Stand-in for androidx's ActivityResultContracts: the contract of a permission request.
 */
public final class ActivityResultContracts {
    public static final class RequestMultiplePermissions {
    }
}
