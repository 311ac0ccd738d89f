/*
 * Layout ids of the shared bottom-sheet and centred dialog layouts.
 */
package util;

import com.prisario.browser.R;

public final class DialogLayouts {
    public static final int bottomSheetDialog = R.layout.common_dialog_bottom_sheet;
    public static final int centerDialog = R.layout.common_dialog_center;
}
