package ui.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import easing.EaseInInterpolator;
import easing.EaseInOutInterpolator;
import easing.EaseOutInterpolator;

/**
 * Only static members; each interpolator below is one instance shared by every caller.
 */
public abstract class Interpolation {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final TimeInterpolator easeInOutInterpolator = new EaseInOutInterpolator();
    public static final TimeInterpolator easeInInterpolator = new EaseInInterpolator();
    public static final TimeInterpolator easeOutInterpolator = new EaseOutInterpolator();

    /**
     * Linearly interpolate between two integer values.
     *
     * @param start The start value.
     * @param end The end value.
     * @param alpha The alpha value (between 0 and 1).
     * @return The interpolated value.
     */
    public static int lerpInt(int start, int end, float alpha) {
        // Only the delta is rounded, so alpha 0 gives exactly start. For example, lerpInt(10, 20,
        // 0.25f) = 10 + round(2.5) = 13. If start and end lie more than Integer.MAX_VALUE apart,
        // end - start overflows.
        return start + Math.round(alpha * (end - start));
    }

    /**
     * Linearly interpolate between two float values.
     *
     * @param start The start value.
     * @param end The end value.
     * @param alpha The alpha value (between 0 and 1).
     * @return The interpolated value.
     */
    public static float lerp(float start, float end, float alpha) {
        // Alpha is not clamped, so values outside 0..1 extrapolate past start or end.
        return start + alpha * (end - start);
    }

    /**
     * Maps alpha from the range [rangeStart, rangeEnd] onto [start, end].
     * Values at or below rangeStart give start, values at or above rangeEnd give end.
     *
     * @param start The start value.
     * @param end The end value.
     * @param rangeStart Start of the input range.
     * @param rangeEnd End of the input range.
     * @param alpha The input value within the range.
     * @return The interpolated value.
     */
    public static float lerpClamped(float start, float end, float rangeStart, float rangeEnd, float alpha) {
        // These two checks also keep the division below from running when rangeStart equals
        // rangeEnd, because every alpha is then at or below, or at or above, that bound.
        if (alpha <= rangeStart) return start;
        if (alpha >= rangeEnd) return end;

        // For example, range [0.5, 1] with alpha 0.75 normalizes to 0.5.
        alpha = (alpha - rangeStart) / (rangeEnd - rangeStart);
        return start + alpha * (end - start);
    }
}
