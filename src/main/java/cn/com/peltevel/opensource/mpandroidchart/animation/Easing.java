/*
 * Each EasingOption maps animation progress t from 0 to 1 to an eased fraction, so any of them can
 * be handed to a ValueAnimator as its interpolator.
 */
package cn.com.peltevel.opensource.mpandroidchart.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves of the chart animations.
 */
public class Easing {
    public enum EasingOption implements TimeInterpolator {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad, EaseInCubic, EaseOutCubic, EaseInOutCubic;

        @Override
        public float getInterpolation(float t) {
            switch (this) {
                case EaseInQuad:
                    return t * t;
                case EaseOutQuad:
                    return -t * (t - 2);
                case EaseInOutQuad:
                    // Both halves give 0.5 at t = 0.5, so the curve is continuous; e.g. t = 0.75
                    // gives -1.125 + 3 - 1 = 0.875.
                    return t < 0.5f ? 2 * t * t : -2 * t * t + 4 * t - 1;
                case EaseInCubic:
                    return t * t * t;
                case EaseOutCubic:
                    return (t - 1) * (t - 1) * (t - 1) + 1;
                case EaseInOutCubic:
                    return t < 0.5f ? 4 * t * t * t : 4 * (t - 1) * (t - 1) * (t - 1) + 1;
                default:
                    return t;
            }
        }
    }
}
