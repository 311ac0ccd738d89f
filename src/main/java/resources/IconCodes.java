/*
 * Copies drawable resource ids from the app's generated R class into upper-case constants. Most
 * come in DAY and NIGHT pairs sharing a number, and a few numbers have a single icon with no
 * variant. The numbers exist only as parts of resource names; nothing here maps a code to an icon.
 */
package resources;

import com.prisario.browser.R;

/** drawable resources the browser code reads through this holder. */
public final class IconCodes {
    /**
     * Each constant is the upper-case form of its R.drawable name, with the _day and _night
     * suffixes becoming _DAY and _NIGHT.
     */
    public static final int ICON_113_DAY = R.drawable.icon_113_day;
    public static final int ICON_113_NIGHT = R.drawable.icon_113_night;
    public static final int ICON_116_DAY = R.drawable.icon_116_day;
    public static final int ICON_116_NIGHT = R.drawable.icon_116_night;
    public static final int ICON_119_DAY = R.drawable.icon_119_day;
    public static final int ICON_119_NIGHT = R.drawable.icon_119_night;
    /**
     * Only one drawable exists for this number, with no day or night suffix.
     */
    public static final int ICON_122 = R.drawable.icon_122;
    public static final int ICON_143_DAY = R.drawable.icon_143_day;
    public static final int ICON_143_NIGHT = R.drawable.icon_143_night;
    public static final int ICON_176_DAY = R.drawable.icon_176_day;
    public static final int ICON_176_NIGHT = R.drawable.icon_176_night;
    public static final int ICON_179_DAY = R.drawable.icon_179_day;
    public static final int ICON_179_NIGHT = R.drawable.icon_179_night;
    public static final int ICON_182_DAY = R.drawable.icon_182_day;
    public static final int ICON_182_NIGHT = R.drawable.icon_182_night;
    public static final int ICON_185_DAY = R.drawable.icon_185_day;
    public static final int ICON_185_NIGHT = R.drawable.icon_185_night;
    /**
     * A single drawable with no day or night variant, like ICON_122.
     */
    public static final int ICON_200 = R.drawable.icon_200;
    public static final int ICON_230_DAY = R.drawable.icon_230_day;
    public static final int ICON_230_NIGHT = R.drawable.icon_230_night;
    /**
     * A single drawable with no day or night variant.
     */
    public static final int ICON_263 = R.drawable.icon_263;
    public static final int ICON_302_DAY = R.drawable.icon_302_day;
    public static final int ICON_302_NIGHT = R.drawable.icon_302_night;
    public static final int ICON_308_DAY = R.drawable.icon_308_day;
    public static final int ICON_308_NIGHT = R.drawable.icon_308_night;
    public static final int ICON_329_DAY = R.drawable.icon_329_day;
    public static final int ICON_329_NIGHT = R.drawable.icon_329_night;
    public static final int ICON_335_DAY = R.drawable.icon_335_day;
    public static final int ICON_335_NIGHT = R.drawable.icon_335_night;
    /**
     * A single drawable with no day or night variant.
     */
    public static final int ICON_368 = R.drawable.icon_368;
    public static final int ICON_392_DAY = R.drawable.icon_392_day;
    /**
     * The last of the 14 DAY and NIGHT pairs; with the 4 single icons, the class holds 32
     * constants.
     */
    public static final int ICON_392_NIGHT = R.drawable.icon_392_night;
}
