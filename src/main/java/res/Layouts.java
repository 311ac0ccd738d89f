/*
 * Layout resource ids for the gift display, the deep-clean screen in three styles, the toolbar
 * title, the file name and progress dialogs, the accredit screens, the HTTP auth dialog, and the
 * cutout fragment and its shape item.
 */
package res;

import com.prisario.browser.R;

public final class Layouts {
    public static final int activityGiftDisplay = R.layout.activity_gift_display;
    public static final int activity_deep_clean = R.layout.activity_deep_clean;
    public static final int activity_deep_clean_style2 = R.layout.activity_deep_clean_style2;
    public static final int activity_deep_clean_style3 = R.layout.activity_deep_clean_style3;
    public static final int layout_toolbar_title = R.layout.layout_toolbar_title;
    public static final int dialog_file_name = R.layout.dialog_file_name;
    public static final int dialog_progress = R.layout.dialog_progress;
    public static final int activityAccredit = R.layout.activity_accredit;
    public static final int activityScopeAccredit = R.layout.activity_scope_accredit;
    /**
     * dialogProgress is the file progress layout, a different layout from dialog_progress above.
     */
    public static final int dialogProgress = R.layout.dialog_file_progress;
    public static final int dialog_http_auth = R.layout.dialog_http_auth;
    public static final int cutoutFragment = R.layout.fragment_cutout;
    public static final int shapeItem = R.layout.item_cutout_shape;
}
