/*
 * Gives the slide-in and slide-out animation resource ids, one pair for each screen edge, as
 * constants for code outside the resource class.
 */
package app.resources;

import com.prisario.browser.R;

public final class AnimationRes {
    public static final int bottomIn = R.anim.bottom_in;
    public static final int bottomOut = R.anim.bottom_out;
    public static final int leftIn = R.anim.left_in;
    public static final int leftOut = R.anim.left_out;
    public static final int rightIn = R.anim.right_in;
    public static final int rightOut = R.anim.right_out;
    public static final int topIn = R.anim.top_in;
    public static final int topOut = R.anim.top_out;
}
