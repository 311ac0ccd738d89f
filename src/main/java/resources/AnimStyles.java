/*
 * Exposes the floatingWindow style id of the app's R class.
 */
package resources;

import com.prisario.browser.R;

public final class AnimStyles {
    public static final int floatingWindow = R.style.floatingWindow;
}
