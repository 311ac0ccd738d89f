/*
 * Holds the menu resource ids for the duplicate filter, video recovery and watch history screens.
 */
package app.resources;

import com.prisario.browser.R;

public final class MenuRes {
    public static final int menu_filter_duplicate = R.menu.menu_filter_duplicate;
    public static final int menu_recover_video = R.menu.menu_recover_video;
    public static final int menu_watch_history = R.menu.menu_watch_history;
}
