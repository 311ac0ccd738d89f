/*
 * Drawable resource ids for selection marks, dark and light dialog backgrounds, and the on, off
 * and night-off switch states; some constant names differ from their resource names.
 */
package res;

import com.prisario.browser.R;

public final class DrawableIds {
    public static final int common_select_icon = R.drawable.common_select_icon;
    public static final int dialog_background_dark = R.drawable.dialog_background_dark;
    public static final int dialog_background_light = R.drawable.dialog_background_light;
    public static final int selectIcon = R.drawable.select_icon;
    public static final int switchOff = R.drawable.switch_off;
    public static final int switchOffNight = R.drawable.switch_off_night;
    public static final int switchOn = R.drawable.switch_on;
}
