/*
 * Turns an inflated animator resource into per-property motion data. loadFromResource inflates the
 * resource and hands the set's child animators, or the single animator, to fromAnimators. That
 * method records each ObjectAnimator's values in propertyValues, and its delay, duration,
 * interpolator and repeat settings as a MotionTiming in timings, both keyed by property name.
 * equals and hashCode look only at timings, so two specs with equal timings but different values
 * compare equal.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import app.collections.ValueMap;

// Motion timings and property values read from an animator resource.
public final class MotionSpec {

    /**
     * Holds the value holders from getValues for each property name; equals and hashCode ignore
     * this map.
     */
    public final ValueMap propertyValues = new ValueMap();

    /**
     * Holds one MotionTiming for each property name; this map alone decides equality and the hash
     * code.
     */
    public final ValueMap timings = new ValueMap();

    /**
     * Returns null when inflation gives null or any exception is thrown, so callers must check for
     * null. The IllegalArgumentException that fromAnimators throws for a child that is not an
     * ObjectAnimator is caught here as well, logged with the resource id in hex, and also gives
     * null.
     */
    public static MotionSpec loadFromResource(Context context, int resId) {
        Animator animator;
        try {
            animator = AnimatorInflater.loadAnimator( context, resId );
            if (animator instanceof AnimatorSet) {
                // Only the direct children are read, so a nested AnimatorSet child is not an
                // ObjectAnimator, makes fromAnimators throw, and the whole load ends as null.
                return fromAnimators( ((AnimatorSet) animator).getChildAnimations() ); }
            if (animator != null) {
                ArrayList list = new ArrayList();
                list.add( animator );
                return fromAnimators( list ); }
            return null; }
        catch (Exception ex) {
            Log.w( "MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString( resId ), ex );
            return null; }
    }

    /**
     * Every element must be an ObjectAnimator, or the first one that is not throws
     * IllegalArgumentException. An empty list gives a spec with two empty maps.
     */
    public static MotionSpec fromAnimators(ArrayList animators) {
        MotionSpec toReturn = new MotionSpec();
        int numOfAnimators = animators.size();
        for (int i = 0; i < numOfAnimators; i++) {
            Animator animator = ((Animator) animators.get( i ));
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException( "Animator must be an ObjectAnimator: " + animator ); }
            ObjectAnimator objectAnimator = (ObjectAnimator)animator;
            String propertyName = objectAnimator.getPropertyName();
            ValueMap propertyValues = toReturn.propertyValues;
            propertyValues.put( propertyName, objectAnimator.getValues() );
            String key = objectAnimator.getPropertyName();
            long startDelay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            TimeInterpolator value = objectAnimator.getInterpolator();
            // Platform interpolators are swapped for the motion ones; a missing one falls back to accelerate-decelerate.
            if (!(value instanceof AccelerateDecelerateInterpolator) && value != null) {
                if (value instanceof AccelerateInterpolator) {
                    value = MotionUtils.accelerateInterpolator; }
                else {
                    if (value instanceof DecelerateInterpolator) {
                        value = MotionUtils.decelerateInterpolator; }}}
            else {
                value = MotionUtils.accelerateDecelerateInterpolator; }
            final MotionTiming timing = new MotionTiming();
            // These defaults are overwritten below by the animator's own repeat count and mode, so
            // the stored timing always carries the animator's values.
            timing.repeatCount = 0;
            timing.repeatMode = ValueAnimator.RESTART;
            timing.delay = startDelay;
            timing.duration = duration;
            timing.interpolator = value;
            timing.repeatCount = objectAnimator.getRepeatCount();
            timing.repeatMode = objectAnimator.getRepeatMode();

            toReturn.timings.put(key, timing); }
        return toReturn;
    }

    @Override
    public final boolean equals(Object other) {
        // The same instance is equal at once; null or another type fails the instanceof check and
        // gives false.
        if (this != other) {
            if (!(other instanceof MotionSpec)) {
                return false; }
            MotionSpec that = ((MotionSpec) other);
            if (!this.timings.equals( that.timings )) {
                return false; }}
        return true;
    }

    @Override
    public final int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public final String toString() {
        String simpleName = MotionSpec.class.getName();
        int i = System.identityHashCode( this );
        return '\n' + simpleName + '{' + Integer.toHexString( i ) + " timings: " + this.timings + '}' + '\n';
    }
}
