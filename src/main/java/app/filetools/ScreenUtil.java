package app.filetools;

import com.prisario.browser.R;

public class ScreenUtil {

    /**
     * Layout of the custom title bar of the clean list screens (back button, title, select
     * text and box).
     */
    public static int getTitleLayout() {
        return R.layout.clean_title_layout;
    }
}
