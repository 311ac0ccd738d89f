/*
 * Exposes the actionBarSize attribute id of the app's R class.
 */
package res;

import com.prisario.browser.R;

public final class ThemeAttrs {
    public static final int actionBarSize = R.attr.actionBarSize;
}
