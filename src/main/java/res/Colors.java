/*
 * Colour resource ids under local names: two accent colours, the button background, and the dark
 * and light highlight colours.
 */
package res;

import com.prisario.browser.R;

public final class Colors {
    public static final int accent = R.color.accent;
    public static final int accentColor = R.color.accentColor;
    public static final int buttonBackground = R.color.buttonBackground;
    public static final int highlight_dark = R.color.highlight_dark;
    public static final int highlight_light = R.color.highlight_light;
}
