package util;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Small helpers for text fields.
 */
public class EditTextUtil {

    public static void limitLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * The field's text, trimmed when asked; "" for an empty field.
     */
    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText() == null ? "" : editText.getText().toString();
        return trim ? text.trim() : text;
    }
}
