/*
 * Checks three things about motion specs. A spec loaded from an animator resource gives each
 * animated property its own timing and values. Two loads of the same resource are equal but
 * distinct objects until one interpolator differs. Building a spec from an animator list rejects
 * any animator that isn't an ObjectAnimator.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.belmetro.ca.R;

@RunWith(RobolectricTestRunner.class)
public class MotionSpecTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSpecLoadsTheTimingsAndValuesOfEachAnimatedProperty() {
        MotionSpec spec = MotionSpec.loadFromResource(this.context, R.animator.motion_spec);
        MotionTiming alpha = (MotionTiming) spec.timings.get("alpha");
        assertEquals(50, alpha.delay);
        assertEquals(150, alpha.duration);
        // The interpolator is the shared instance from MotionUtils, so the identity check holds.
        assertSame(MotionUtils.decelerateInterpolator, alpha.interpolator);
        assertTrue(((MotionTiming) spec.timings.get("scaleX")).interpolator instanceof LinearInterpolator);
        assertTrue(spec.propertyValues.containsKey("scaleX"));
    }

    @Test
    public void specsLoadedFromTheSameResourceAreEqual() {
        MotionSpec first = MotionSpec.loadFromResource(this.context, R.animator.motion_spec);
        MotionSpec second = MotionSpec.loadFromResource(this.context, R.animator.motion_spec);
        assertNotSame(first, second);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        ((MotionTiming) second.timings.get("alpha")).interpolator = MotionUtils.accelerateInterpolator;
        assertTrue(!first.equals(second));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyObjectAnimatorsMakeASpec() {
        ArrayList animators = new ArrayList();
        animators.add(ValueAnimator.ofFloat(0f, 1f));
        // A plain ValueAnimator has no target property, so building a spec from it throws.
        MotionSpec.fromAnimators(animators);
    }
}
