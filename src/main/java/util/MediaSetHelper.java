/*
 * Supplies media-set objects and theme-dependent resources. Each icon lookup first asks
 * ThemeManager whether the current theme is a day theme, then returns the day or night variant.
 * createMediaSet and createRecentSet build sets with fixed ids and localized names.
 * formatCountLabel builds a count label from a plural resource.
 */
package util;

import android.content.Context;

import app.res.DrawableRes;
import resources.PluralsRes;
import app.resources.StringRes;

import com.prisario.mediaplayer.entity.MediaSet;

import theme.ThemeManager;
import util.AppContext;

public class MediaSetHelper {
    public static MediaSet createMediaSet(Context context, int mode) {
        // Built with id -1 and 0 as the third argument. Only the type comes from the caller's
        // mode.
        MediaSet mediaSet = new MediaSet(-1, context.getString(StringRes.default_set_name), 0);
        mediaSet.setType(mode);
        return mediaSet;
    }

    public static int getModeTitleRes(int mode) {
        // Read on every call, so a theme switch is picked up the next time an icon is requested.
        boolean dayMode = ThemeManager.getInstance().getCurrentTheme().isDayTheme();
        // Modes without a case of their own, such as 0 or -7, fall through to the default icon.
        switch (mode) {
            case 1:
                return dayMode ? DrawableRes.ic_set_1_day
                        : DrawableRes.ic_set_1_night;
            case -1:
                return dayMode ? DrawableRes.ic_set_minus_1_day
                        : DrawableRes.ic_set_minus_1_night;
            case -2:
                return dayMode ? DrawableRes.ic_set_minus_2_day
                        : DrawableRes.ic_set_minus_2_night;
            case -3:
                return dayMode ? DrawableRes.ic_set_minus_3_day
                        : DrawableRes.ic_set_minus_3_night;
            case -4:
                return dayMode ? DrawableRes.ic_set_minus_4_day
                        : DrawableRes.ic_set_minus_4_night;
            case -5:
                return dayMode ? DrawableRes.ic_set_minus_5_day
                        : DrawableRes.ic_set_minus_5_night;
            case -6:
                return dayMode ? DrawableRes.ic_set_minus_6_day
                        : DrawableRes.ic_set_minus_6_night;
            case -8:
                return dayMode ? DrawableRes.ic_set_minus_8_day
                        : DrawableRes.ic_set_minus_8_night;
            case -11:
                return dayMode ? DrawableRes.ic_set_minus_11_day
                        : DrawableRes.ic_set_minus_11_night;

            default:
                return dayMode ? DrawableRes.ic_set_default_day
                        : DrawableRes.ic_set_default_night;
        }
    }

    public static String formatCountLabel(int count) {
        // The plural form is chosen by count through the application's resources, and the number
        // is prepended with one space. For example, 3 gives "3 " followed by the resource's text
        // for three.
        return count + " " + AppContext.getInstance().getApplication().getResources().getQuantityString(PluralsRes.item_count, count);
    }


    public static MediaSet createRecentSet(Context context) {
        // Fixed id -20 and type 1, whereas createMediaSet takes its type from the caller.
        MediaSet mediaSet = new MediaSet(-20, context.getString(StringRes.recent_set_name), 0);
        mediaSet.setType(1);
        return mediaSet;
    }

    public static int getEmptyHintRes(boolean isFullScreen, boolean isMusic) {
        boolean dayMode = ThemeManager.getInstance().getCurrentTheme().isDayTheme();
        // Full screen takes precedence over isMusic. Each branch still picks a day or night
        // variant.
        if (isFullScreen) {
            return dayMode ? DrawableRes.ic_empty_full_screen_day
                    : DrawableRes.ic_empty_full_screen_night;
        } else if (isMusic) {
            return dayMode ? DrawableRes.ic_empty_day
                    : DrawableRes.ic_empty_night;
        } else {
            return dayMode ? DrawableRes.ic_empty_day
                    : DrawableRes.ic_empty_night;
        }
    }


}
