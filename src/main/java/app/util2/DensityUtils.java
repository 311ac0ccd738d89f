package app.util2;

import android.content.Context;

public final class DensityUtils {

    public static int dpToPx(Context context, double d) {
        // Adding 0.5 rounds non-negative results to the nearest pixel: 3dp at density 1.5 is 4.5,
        // which becomes 5px.
        return (int) (d * context.getResources().getDisplayMetrics().density + 0.5D);
    }

}
