package cn.com.peltevel.opensource.view.observablescrollview;

/**
 * Helpers for scroll-driven effects.
 */
public final class ScrollUtils {
    private ScrollUtils() {
    }

    /** value kept within [minValue, maxValue]. */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
