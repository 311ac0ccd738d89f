/*
 * Blends two ARGB colors by linear interpolation on each channel, alpha included. A ratio of 0
 * gives color1 and a ratio of 1 gives color2.
 */
package app.filetools;

import android.graphics.Color;

public class ColorUtils {
    public static int blendColors(int color1, int color2, float ratio) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a1 = Color.alpha(color1);

        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        int a2 = Color.alpha(color2);

        // The cast truncates toward zero: red going from 0 to 255 at ratio 0.5 gives 127.5, which
        // is stored as 127.
        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);
        int a = (int) (a1 + (a2 - a1) * ratio);

        return Color.argb(a, r, g, b);
    }
}
