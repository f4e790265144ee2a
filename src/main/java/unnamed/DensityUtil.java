/*
 * Turns dp into pixels with the density init stores, 1 before then, rounding: 3 dp at 1.5 gives 5.
 */
package unnamed;

import android.content.Context;

public class DensityUtil {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
