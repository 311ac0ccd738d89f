/*
 * Exposes two style resource ids from the app's R class as constants.
 */
package event;

public class FrameEditTool {
    public static final int actionSheetAnim = com.prisario.browser.R.style.BottomSheetSlideAnimation;
    public static final int popupAnim = com.prisario.browser.R.style.DialogFadeAnimation;

}
