/*
 * Exposes the indicator_animator resource id of the app's R class.
 */
package resources;

import com.prisario.browser.R;

public final class AnimatorRes {
    public static final int indicator_animator = R.animator.indicator_animator;
}
