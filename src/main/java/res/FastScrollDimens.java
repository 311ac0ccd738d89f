/*
 * Dimension ids for the fast scroller's bubble and toast text sizes, the dialog width, large and
 * small margins and the thumb's bottom offset.
 */
package res;

import com.prisario.browser.R;

public final class FastScrollDimens {
    public static final int bubbleTextSize = R.dimen.bubbleTextSize;
    public static final int dialogWidth = R.dimen.dialogWidth;
    public static final int fastToastTextSize = R.dimen.fastToastTextSize;
    public static final int largeMargin = R.dimen.largeMargin;
    public static final int smallMargin = R.dimen.smallMargin;
    public static final int thumbBottomOffset = R.dimen.thumbBottomOffset;
}
