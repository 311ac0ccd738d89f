package app.music.util;

import android.content.Context;

import util.ScreenUtils;

/**
 * Toolbar measures of the media screens.
 */
public class ToolbarThemer {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }
}
