/*
 * Eases animation progress t from 0 to 1 along a fixed curve chosen by type.
 */
package app.interpolator;

import android.animation.TimeInterpolator;

/**
 * Type 0 accelerates, 1 accelerates then decelerates, 2 decelerates.
 */
public final class MotionInterpolator implements TimeInterpolator {
    public final int type;

    public MotionInterpolator(int type) {
        this.type = type;
    }

    @Override
    public final float getInterpolation(float t) {
        switch (this.type) {
            case 0:
                return t * t;
            case 1:
                // Runs from 0 at t=0 through 0.5 at t=0.5 to 1 at t=1.
                return (float) (Math.cos((t + 1) * Math.PI) / 2.0) + 0.5f;
            default:
                // Any other type lands here; t=0.5 gives 0.75.
                return 1.0f - (1.0f - t) * (1.0f - t);
        }
    }
}
