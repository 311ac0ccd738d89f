/*
 * Exposes the SwitchButton styleable array and its attribute indexes as constants, so code outside
 * the resource package can read them from a TypedArray.
 */
package ui;

import com.prisario.browser.R;

public final class SwitchButtonAttrs {
    /**
     * The index constants below are positions within this array, so read them from a TypedArray
     * obtained with ATTRS.
     */
    public static final int[] ATTRS = R.styleable.SwitchButton;
    public static final int ATTR_BACKGROUND_COLOR_CHECKED = R.styleable.SwitchButton_backgroundColorChecked;
    public static final int ATTR_BACKGROUND_COLOR_UNCHECKED = R.styleable.SwitchButton_backgroundColorUnchecked;
    public static final int ATTR_BUTTON_COLOR = R.styleable.SwitchButton_buttonColor;
    public static final int ATTR_CHECKED = R.styleable.SwitchButton_checked;
}
