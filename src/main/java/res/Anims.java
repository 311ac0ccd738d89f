/*
 * Names slide-in and slide-out animation ids by direction; slideInFromLeft, for example, maps to
 * the left_in animation and slideOutToBottom to bottom_out.
 */
package res;

import com.prisario.browser.R;

public final class Anims {
    public static final int slideInFromLeft = R.anim.left_in;
    public static final int slideInFromRight = R.anim.right_in;
    public static final int slideInFromTop = R.anim.top_in;
    public static final int slideInFromBottom = R.anim.bottom_in;
    public static final int slideOutToLeft = R.anim.left_out;
    public static final int slideOutToRight = R.anim.right_out;
    public static final int slideOutToTop = R.anim.top_out;
    public static final int slideOutToBottom = R.anim.bottom_out;
}
