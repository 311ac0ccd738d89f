/*
 * Blends two ARGB colors channel by channel.
 */
package app.util2;

public class ColorUtils {

    /**
     * @param ratio 混合颜色0-1
     * @param from 起始颜色整数
     * @param to 结束颜色整数
     */
    public static int blendColors(float ratio, int from, int to) {
        int fromA = from >> 24 & 0xff;
        int fromR = from >> 16 & 0xff;
        int fromG = from >> 8 & 0xff;
        int fromB = from & 0xff;
        // Each channel is from + (to - from) * ratio, truncated toward zero and shifted into
        // place. Example: ratio 0.5 from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F. ratio must
        // stay in 0..1, or a channel can leave 0..255 and spill into its neighbour's bits.
        return fromA + (int) (((to >> 24 & 0xff) - fromA) * ratio) << 24
                | fromR + (int) (((to >> 16 & 0xff) - fromR) * ratio) << 16
                | fromG + (int) (((to >> 8 & 0xff) - fromG) * ratio) << 8
                | fromB + (int) (ratio * ((to & 0xff) - fromB));
    }

}
