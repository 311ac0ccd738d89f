/*
 * Holds the styling of a message's text, which DialogManager copies field by field onto the
 * toast's TextView. Each setter returns this, so calls can be chained.
 */
package dialog;

import android.graphics.drawable.Drawable;

/**
 * How a floating message's text looks: padding, gravity, background and colour.
 */
public class DialogTextOptions {

    /**
     * One horizontal value pads both left and right, and one vertical value pads both top and
     * bottom.
     */
    int horizontalPadding;
    int verticalPadding;
    int gravity;
    /**
     * If left null, the TextView keeps its default background.
     */
    Drawable background;
    /**
     * Stays 0, a fully transparent colour, unless it is set.
     */
    int textColor;

    public DialogTextOptions setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
        return this;
    }

    public DialogTextOptions setVerticalPadding(int padding) {
        this.verticalPadding = padding;
        return this;
    }

    public DialogTextOptions setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogTextOptions setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public DialogTextOptions setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
