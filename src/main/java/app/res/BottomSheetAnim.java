package app.res;

import com.prisario.browser.R;

/**
 * Window animation of bottom-sheet dialogs: slide up in, slide down out.
 */
public class BottomSheetAnim {
    public static final int style = R.style.BottomSheetSlideAnimation;
}
