package H0;

/**
 * Stand-in for androidx's ActivityResultLauncher: its key (b), contract (c) and registry (d_2).
 */
public final class h {
    public String b;
    public V.c_2 c;
    public a.f_2 d_2;
}
