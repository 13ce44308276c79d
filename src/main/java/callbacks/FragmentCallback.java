/*
 * Runs a back-press action chosen by type; type 5 is the only case, so any other type does
 * nothing.
 */
package callbacks;

import net.belmetro.ca.fragments.TestProgressFragment;

/**
 * Back-press callback of a screen. Type 5, the progress screen: stops every test and leaves.
 */
public final class FragmentCallback implements Runnable {
    public final Object fragment;
    public final int type;

    public FragmentCallback(Object fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 5:
                final TestProgressFragment progress = (TestProgressFragment) this.fragment;
                // speedTest is null-checked, so the screen is popped even when no test object
                // exists.
                if (progress.speedTest != null) {
                    progress.speedTest.cancelAll();
                }
                progress.getParentFragmentManager().popBackStack();
                break;
        }
    }
}
