/*
 * Holds shared interpolator instances and linear interpolation helpers. MotionSpec swaps platform
 * interpolators for the three MotionInterpolator fields. The helpers are pure functions of their
 * arguments.
 */
package app.animation;

import android.view.animation.LinearInterpolator;

import app.interpolator.MotionInterpolator;

public abstract class MotionUtils {

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();

    public static final MotionInterpolator accelerateDecelerateInterpolator = new MotionInterpolator(1);
    public static final MotionInterpolator accelerateInterpolator = new MotionInterpolator(0);
    public static final MotionInterpolator decelerateInterpolator = new MotionInterpolator(2);

    public static final android.view.animation.DecelerateInterpolator decelerateInterpolatorDefault = new android.view.animation.DecelerateInterpolator();

    /**
     * Does not clamp t: t=0 gives a and t=1 gives b, while other values extrapolate. For example,
     * a=10, b=20, t=0.25 gives 12.5.
     */
    public static float lerp(float a, float b, float t) {
        return (b - a) * t + a;
    }

    // Interpolates between a and b while t moves from start to end; clamps outside that range.
    public static float interpolateInRange(float a, float b, float start, float end, float t) {
        if (t <= start) {
            return a;
        } else if (t >= end) {
            return b;
        } else {
            // Maps t to a fraction of the range first. For example, a=0, b=100, start=0.2,
            // end=0.6, t=0.4 gives fraction 0.5 and returns 50.
            return lerp(a, b, (t - start) / (end - start));
        }
    }

    /**
     * Rounds the offset before adding a. For example, a=10, b=13, t=0.5 rounds 1.5 to 2 and
     * returns 12.
     */
    public static int lerpInt(int a, int b, float t) {
        return ((int) (Math.round(t * (b - a)) + a));
    }
}
