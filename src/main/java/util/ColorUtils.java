package util;

/**
 * 颜色工具类
 */
public class ColorUtils {

    /**
     * 为颜色设置透明度
     * @param color 原始颜色
     * @param alpha 透明度 0.0-1.0
     * @return 设置透明度后的颜色
     */
    public static int withAlpha(int color, float alpha) {
        // Alpha is clamped to 0 to 1 before scaling, so a 1.5 becomes 255 and not an overflow.
        if (alpha < 0f) {
            alpha = 0f;
        }
        if (alpha > 1f) {
            alpha = 1f;
        }
        int a = (int) (alpha * 255);
        // Keeps RGB and replaces the alpha byte, e.g. alpha 0.5 gives 127 (0x7F).
        return (color & 0x00FFFFFF) | (a << 24);
    }
}
