package utils;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/**
 * Helpers for the text fields of the player's dialogs.
 */
public class InputUtils {

    /**
     * Tints the field's underline: normalColor, and focusedColor while the field has focus.
     */
    public static void setLineColors(EditText editText, int normalColor, int focusedColor) {
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_focused}, new int[]{}},
                new int[]{focusedColor, normalColor});
        ViewCompat.setBackgroundTintList(editText, colors);
    }

    /**
     * The field's text, trimmed when asked; "" for an empty field.
     */
    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText() == null ? "" : editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
