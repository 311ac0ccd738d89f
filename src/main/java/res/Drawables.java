/*
 * Drawable resource ids under names used in code: the empty-shape and gift icons, the back arrow,
 * orientation, scale-mode and speed-mode icons, dialog icons, the next icon, a selected background
 * and two star states.
 */
package res;

import com.prisario.browser.R;

public final class Drawables {
    public static final int emptyShapeIcon = R.drawable.empty_shape_icon;
    public static final int giftButtonIcon = R.drawable.gift_button_icon;
    /**
     * ic_back points at the light back arrow drawable.
     */
    public static final int ic_back = R.drawable.back_arrow_light;
    public static final int ic_orientation_auto = R.drawable.ic_orientation_auto;
    public static final int ic_orientation_landscape = R.drawable.ic_orientation_landscape;
    public static final int ic_orientation_portrait = R.drawable.ic_orientation_portrait;
    /**
     * Scale-mode icons are numbered 0 to 7 in step with their resource names, so ic_scale_mode_3
     * is scale_mode_3.
     */
    public static final int ic_scale_mode_0 = R.drawable.ic_scale_mode_0;
    public static final int ic_scale_mode_1 = R.drawable.ic_scale_mode_1;
    public static final int ic_scale_mode_2 = R.drawable.ic_scale_mode_2;
    public static final int ic_scale_mode_3 = R.drawable.ic_scale_mode_3;
    public static final int ic_scale_mode_4 = R.drawable.ic_scale_mode_4;
    public static final int ic_scale_mode_5 = R.drawable.ic_scale_mode_5;
    public static final int ic_scale_mode_6 = R.drawable.ic_scale_mode_6;
    public static final int ic_scale_mode_7 = R.drawable.ic_scale_mode_7;
    /**
     * Speed-mode icons are numbered 0 to 2 in the same way.
     */
    public static final int ic_speed_mode_0 = R.drawable.ic_speed_mode_0;
    public static final int ic_speed_mode_1 = R.drawable.ic_speed_mode_1;
    public static final int ic_speed_mode_2 = R.drawable.ic_speed_mode_2;
    public static final int icon_dialog = R.drawable.icon_dialog;
    public static final int icon_dialog_light = R.drawable.icon_dialog_light;
    public static final int next_icon = R.drawable.next_icon;
    /**
     * selectedBackground is the cutout_mode_selected drawable under a shorter name.
     */
    public static final int selectedBackground = R.drawable.cutout_mode_selected;
    /**
     * starNormal and starSelected map to the star_normal and star_selected images.
     */
    public static final int starNormal = R.drawable.star_normal;
    public static final int starSelected = R.drawable.star_selected;
}
