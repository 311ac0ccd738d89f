/*
 * Gathers the app's enter, exit and loading animation resource ids under short names as constants
 * that other code can refer to.
 */
package advert;

import com.prisario.browser.R;

public final class AnimIds {
    public static final int inDefault = R.anim.in_default;
    public static final int inMode2 = R.anim.in_mode2;
    public static final int inMode5 = R.anim.in_mode5;
    public static final int loading = R.anim.loading;
    public static final int outDefault = R.anim.out_default;
    public static final int outMode2 = R.anim.out_mode2;
    public static final int outMode5 = R.anim.out_mode5;
}
