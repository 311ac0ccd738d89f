/*
 * Exposes the app's R.raw resource ids as constants. Each field is an id to pass to a call such as
 * Resources.openRawResource, not the file's contents.
 */
package app.res;

import com.prisario.browser.R;

public final class RawRes {
    public static final int rawGreenBlue = R.raw.raw_green_blue;
    public static final int rawPixelFour = R.raw.raw_pixel_four;
    public static final int rawPixelOne = R.raw.raw_pixel_one;
    public static final int rawPixelThree = R.raw.raw_pixel_three;
    public static final int rawPixelTwo = R.raw.raw_pixel_two;
    public static final int rawRedBlue = R.raw.raw_red_blue;
    public static final int rawRedGreen = R.raw.raw_red_green;
    public static final int rawRgb = R.raw.raw_rgb;
    public static final int rawShake = R.raw.raw_shake;
    public static final int rawSoul = R.raw.raw_soul;
    public static final int rawSwirlOne = R.raw.raw_swirl_one;
    public static final int rawSwirlTwo = R.raw.raw_swirl_two;
}
