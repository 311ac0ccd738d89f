/*
 * Maps the app's animation resource ids to constants for activity, app wall, detail and switcher
 * transitions; some constant names differ from their resource names.
 */
package res;

import com.prisario.browser.R;

public final class AnimRes {
    public static final int activity_enter = R.anim.activity_enter;
    public static final int activity_exit = R.anim.activity_exit;
    public static final int app_wall_enter = R.anim.app_wall_enter;
    public static final int detail_enter = R.anim.detail_enter;
    public static final int detail_exit = R.anim.detail_exit;
    public static final int switcherIn = R.anim.switcher_in;
    public static final int switcherOut = R.anim.switcher_out;
}
