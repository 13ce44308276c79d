package Z;

/**
 * Stand-in for androidx's FragmentManager.LaunchedFragmentInfo: who launched a request (a) and its
 * request code (b).
 */
public final class K_2 {
    public String a;
    public int b;
}
