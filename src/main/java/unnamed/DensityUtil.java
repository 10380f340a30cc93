/*
 * Converts dp to whole pixels using the display density, rounded to nearest; at density 1.5, 10 dp
 * gives 15.5, cut to 15.
 */
package unnamed;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public final class DensityUtil {
    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
