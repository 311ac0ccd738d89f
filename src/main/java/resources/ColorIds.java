/*
 * Holds two color resource ids copied from the app's R class.
 */
package resources;

import com.prisario.browser.R;

public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int gift_bar_button_bg = R.color.gift_bar_button_bg;
}
