package app.listeners;

/**
 * UI-thread step posted with a code. 15: the report is stored, so the progress screen moves on to
 * the result screen.
 */
public final class UiThreadStep implements Runnable {
    public final int code;
    public final Object target;

    public UiThreadStep(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 15:
                new ProgressRunnable(((ProgressRunnable) this.target).fragment, 0).run();
                break;
        }
    }
}
