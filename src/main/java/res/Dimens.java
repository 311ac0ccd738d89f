/*
 * Dimension resource ids for the floating control sizes and a shared offset.
 */
package res;

import com.prisario.browser.R;

public final class Dimens {
    public static final int floatingControlSize = R.dimen.floatingControlSize;
    public static final int floatingSkipButtonSize = R.dimen.floatingSkipButtonSize;
    public static final int offset = R.dimen.offset;
}
