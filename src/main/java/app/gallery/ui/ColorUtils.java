package app.gallery.ui;

import android.graphics.Color;

public class ColorUtils {
    /**
     * 根据alpha去设置颜色透明度
     *
     * @param color color
     * @param alpha 0~1
     * @return color
     */
    public static int withAlpha(int color, float alpha) {
        // Alpha is scaled to 0..255 and truncated, so 0.5 gives 127; values outside 0..1 are not
        // clamped.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

}
