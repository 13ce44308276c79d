package app.animation;

import android.animation.TimeInterpolator;

import app.interpolator.MotionInterpolator;

/**
 * Timing of one animated property.
 */
public final class MotionTiming {
    public long delay;
    public long duration;
    public TimeInterpolator interpolator;
    public int repeatCount;
    public int repeatMode;

    /**
     * Equal when every field is. The motion interpolators are shared instances and compare by
     * identity; other interpolators, made anew on each inflation, compare by class.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MotionTiming)) return false;
        MotionTiming that = (MotionTiming) other;
        boolean sameInterpolator = this.interpolator instanceof MotionInterpolator
                ? this.interpolator == that.interpolator
                : that.interpolator != null && this.interpolator.getClass() == that.interpolator.getClass();
        return this.delay == that.delay && this.duration == that.duration && sameInterpolator
                && this.repeatCount == that.repeatCount && this.repeatMode == that.repeatMode;
    }

    @Override
    public final int hashCode() {
        int result = (int) (this.delay ^ (this.delay >>> 32));
        result = 31 * result + (int) (this.duration ^ (this.duration >>> 32));
        result = 31 * result + this.interpolator.getClass().hashCode();
        result = 31 * result + this.repeatCount;
        return 31 * result + this.repeatMode;
    }
}
