/*
 * Style ids for the dialog themes and their window animations: a fade for centred dialogs and a
 * slide for bottom sheets.
 */
package util;

import com.prisario.browser.R;

public final class DialogThemes {
    public static final int dialogTheme = R.style.CommonDialogTheme;
    public static final int bottomSheetTheme = R.style.CommonBottomSheetTheme;
    public static final int dialogAnimation = R.style.DialogFadeAnimation;
    public static final int bottomSheetAnimation = R.style.BottomSheetSlideAnimation;
}
