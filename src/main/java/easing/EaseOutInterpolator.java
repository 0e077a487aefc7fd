package easing;

import android.animation.TimeInterpolator;

/**
 * Starts fast and slows down: the mirror of EaseInInterpolator.
 */
public class EaseOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
