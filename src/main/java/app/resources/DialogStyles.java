/*
 * Holds the style resource id of the app's dialog theme.
 */
package app.resources;

import com.prisario.browser.R;

public final class DialogStyles {
    public static final int dialogTheme = R.style.DialogTheme;
}
