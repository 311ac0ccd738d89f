package app.theme.apply;

import android.view.View;
import android.widget.TextView;

import theme.Theme;
import theme.ThemeApplier;

/**
 * Appliers the dialogs bind to views they tag themselves (theme.ThemeManager.registerTag / bindTag /
 * apply with a tag).
 */
public class ThemeKeys {

    /** A dialog's edit field: text in the skin's title colour, hint in its secondary text colour. */
    public static final ThemeApplier editText = new ThemeApplier() {
        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
                ((TextView) view).setHintTextColor(theme.getSecondaryTextColor());
            }
            return true;
        }
    };

    public static final ThemeApplier DIALOG_EDIT_TEXT = editText;
}
