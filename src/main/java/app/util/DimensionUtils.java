/*
 * Converts dp to pixels by the display density; dpToPx rounds, so 10 dp at density 1.5 gives 15.
 */
package app.util;

import android.content.Context;

public class DimensionUtils {

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPxFloat(context, dp));
    }
}
