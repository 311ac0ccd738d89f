/*
 * Exposes the app's R.dimen ids as constants so other code can refer to them through this class.
 * Each field holds a resource id, not a size; reading the dimension still needs Resources, such as
 * getDimensionPixelSize.
 */
package app.res;

import com.prisario.browser.R;

public final class DimenRes {
    public static final int d = R.dimen.d;
    public static final int defaultTextSize = R.dimen.defaultTextSize;
    public static final int e = R.dimen.e;
    public static final int f = R.dimen.f;
    public static final int fast_scroll_toast_size = R.dimen.fast_scroll_toast_size;
    public static final int groupSpacing = R.dimen.groupSpacing;
    public static final int guide_text_size = R.dimen.guide_text_size;
    public static final int headerHeight = R.dimen.headerHeight;
    /**
     * A separate resource entry from headerHeight above; each holds its own value.
     */
    public static final int header_height = R.dimen.header_height;
    public static final int list_spacing = R.dimen.list_spacing;
    public static final int popupCornerRadius = R.dimen.popupCornerRadius;
    public static final int search_tag_text_size = R.dimen.search_tag_text_size;
    public static final int textSize = R.dimen.textSize;
}
