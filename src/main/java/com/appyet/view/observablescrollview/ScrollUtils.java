package com.appyet.view.observablescrollview;

public class ScrollUtils {

    // The value held between min and max
    public static float getFloat(float value, float min, float max) {
        // With 0 to 100, 120 gives 100 and -5 gives 0; if min is above max, the result is always
        // max.
        return Math.min(max, Math.max(min, value));
    }
}
