/*
 * Approximates a Gaussian blur in plain Java with a two-pass stack blur. Each row is blurred
 * horizontally into separate red, green and blue arrays. Each column of those arrays is then
 * blurred vertically and written back into the pixel buffer, keeping the original alpha. Both
 * passes keep running weighted sums, so the cost per pixel does not grow with the radius. blur
 * always works on a copy, while fastBlur may overwrite the caller's bitmap.
 */
package image;

import android.graphics.Bitmap;

public class BlurUtil {

    /** Blurred copy of the bitmap; a radius below 1 returns the bitmap itself. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return bitmap;
        }
        return fastBlur(bitmap, radius, false, bitmap.getConfig());
    }

    /**
     * When canReuseInBitmap is true, the result is written into sentBitmap itself, which must then
     * be mutable for setPixels; when false, a mutable copy in the given config is blurred and the
     * input is left untouched.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, Bitmap.Config config) {

        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(config, true);
        }

        if (radius < 1) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;  // 2rp + 1

        int[] red = new int[wh];  //  r
        int[] green = new int[wh]; // g
        int[] blue = new int[wh]; //b

        // 边界截断后的采样位置
        int[] min = new int[Math.max(w, h)];

        // Triangle weights run from radius+1 at the centre down to 1 at each end and sum to
        // divsum: for radius 3, div is 7, (7+1)>>1 is 4, and 4*4=16=1+2+3+4+3+2+1. dv turns any
        // weighted sum, at most 255*divsum, into its average by table lookup instead of division.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = (i / divsum);
        }
        // Circular buffer holding the div samples currently in the window, one RGB triple each.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        // outsum totals the samples on the trailing half of the window, including the centre, and
        // insum those on the leading half; subtracting outsum and adding insum each step shifts
        // every weight by one, which slides the triangle one pixel.
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;
        // 水平方向模糊
        int pixOffset = 0;
        int yw = 0;
        for (int y = 0; y < h; y++) {
            int red_sum = 0;
            int green_sum = 0;
            int blue_sum = 0;

            routsum = goutsum = boutsum = 0;
            rinsum = ginsum = binsum = 0;

            // 初始化第一个 stack
            for (int i = -radius; i <= radius; i++) {
                // Indices are clamped to the row, so the window repeats the first and last pixels
                // beyond the edges.
                int p = pix[pixOffset + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                red_sum += sir[0] * rbs;
                green_sum += sir[1] * rbs;
                blue_sum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;
            for (int x = 0; x < w; x++) {
                red[pixOffset] = dv[red_sum];
                green[pixOffset] = dv[green_sum];
                blue[pixOffset] = dv[blue_sum];

                red_sum -= routsum;
                green_sum -= goutsum;
                blue_sum -= boutsum;

                // Adding div keeps the index non-negative before the modulo; this slot holds the
                // sample leaving the window and is then overwritten with the pixel entering at
                // x+radius+1.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (y == 0) {
                    // The clamped entering column depends only on x, so it is computed on the
                    // first row and reused for the others.
                    min[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + min[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                red_sum += rinsum;
                green_sum += ginsum;
                blue_sum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                pixOffset++;
            }
            yw += w;
        }
        // 垂直方向模糊
        for (int x = 0; x < w; x++) {
            int red_sum = 0;
            int green_sum = 0;
            int blue_sum = 0;
            routsum = goutsum = boutsum = 0;
            rinsum = ginsum = binsum = 0;
            // The window starts radius rows above the top; Math.max(0, yp) clamps those samples to
            // row 0.
            int yp = -radius * w;

            for (int i = -radius; i <= radius; i++) {
                int yi = Math.max(0, yp) + x;
                sir = stack[i + radius];

                sir[0] = red[yi];
                sir[1] = green[yi];
                sir[2] = blue[yi];
                rbs = r1 - Math.abs(i);
                red_sum += red[yi] * rbs;
                green_sum += green[yi] * rbs;
                blue_sum += blue[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            int yi = x;
            stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // The original alpha is kept, and only the colour channels take the averages.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[red_sum] << 16) | (dv[green_sum] << 8) | dv[blue_sum];

                red_sum -= routsum;
                green_sum -= goutsum;
                blue_sum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // Stores the row offset (row index times w), clamped to the last row and
                    // cached during the first column.
                    min[y] = Math.min(y + r1, hm) * w;
                }
                int p = x + min[y];

                sir[0] = red[p];
                sir[1] = green[p];
                sir[2] = blue[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                red_sum += rinsum;
                green_sum += ginsum;
                blue_sum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
