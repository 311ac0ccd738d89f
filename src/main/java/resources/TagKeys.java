/*
 * Mirrors ids from the app's generated R.id class as public static final fields, one per resource
 * of the same name. Other packages can then name these view ids without importing the app's R
 * class. Like any R.id value, each one can serve as a view id or as a key for View.setTag(int,
 * Object).
 */
package resources;

import com.prisario.browser.R;

public final class TagKeys {
    /**
     * The value comes from R.id.APP_OPEN_RUNNABLE_TAG, so removing or renaming that resource
     * breaks compilation here rather than failing at run time.
     */
    public static final int APP_OPEN_RUNNABLE_TAG = R.id.APP_OPEN_RUNNABLE_TAG;
    public static final int IMAGE_URL = R.id.IMAGE_URL;
    public static final int adContainer = R.id.adContainer;
    public static final int description = R.id.description;
    public static final int dialog_background = R.id.dialog_background;
    public static final int dialog_content_frame = R.id.dialog_content_frame;
    /**
     * The camelCase gift ids (giftAction to giftTitle) and the snake_case ones (gift_all_grid to
     * gift_name) are separate resources with their own values, not aliases of each other.
     */
    public static final int giftAction = R.id.giftAction;
    public static final int giftDetails = R.id.giftDetails;
    public static final int giftIcon = R.id.giftIcon;
    public static final int giftItem = R.id.giftItem;
    public static final int giftLayout = R.id.giftLayout;
    public static final int giftPoster = R.id.giftPoster;
    public static final int giftTitle = R.id.giftTitle;
    public static final int gift_all_grid = R.id.gift_all_grid;
    public static final int gift_all_title = R.id.gift_all_title;
    public static final int gift_badge = R.id.gift_badge;
    public static final int gift_bar_action = R.id.gift_bar_action;
    public static final int gift_bar_close = R.id.gift_bar_close;
    public static final int gift_bar_details = R.id.gift_bar_details;
    public static final int gift_bar_icon = R.id.gift_bar_icon;
    public static final int gift_bar_poster = R.id.gift_bar_poster;
    public static final int gift_bar_title = R.id.gift_bar_title;
    public static final int gift_container = R.id.gift_container;
    public static final int gift_content = R.id.gift_content;
    public static final int gift_dialog_close = R.id.gift_dialog_close;
    public static final int gift_dialog_details = R.id.gift_dialog_details;
    public static final int gift_dialog_download = R.id.gift_dialog_download;
    public static final int gift_dialog_icon = R.id.gift_dialog_icon;
    public static final int gift_dialog_poster = R.id.gift_dialog_poster;
    public static final int gift_dialog_title = R.id.gift_dialog_title;
    public static final int gift_empty = R.id.gift_empty;
    public static final int gift_hot_grid = R.id.gift_hot_grid;
    public static final int gift_hot_title = R.id.gift_hot_title;
    public static final int gift_icon = R.id.gift_icon;
    public static final int gift_loading = R.id.gift_loading;
    public static final int gift_name = R.id.gift_name;
    public static final int icon = R.id.icon;
    public static final int nativeAdLayout = R.id.nativeAdLayout;
    /**
     * Despite its name, tag is an ordinary id; it is not the unkeyed slot that View.setTag(Object)
     * writes to.
     */
    public static final int tag = R.id.tag;
    public static final int title = R.id.title;
}
