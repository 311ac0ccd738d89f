/*
 * Default methods pass calls along a chain: bindInput to onBind, onShow, onInitEditText,
 * initEditText and finally onPrepare, and onInputSubmitted to onConfirm. Both ends do nothing, so
 * an implementer overrides whichever link it needs; overriding an earlier link stops the later
 * ones from running.
 */
package ui.callback;

import android.app.Dialog;
import android.widget.EditText;

public interface CreateGroupCallback {

    default void bindInput(EditText editText) {
        onBind(editText);
    }

    default void onInputSubmitted(Dialog dialog, String groupName) {
        onConfirm(dialog, groupName);
    }

    // (gallery-app) The names the gallery screens implement: the field set-up and the submit.
    default void onBind(EditText editText) {
        onShow(editText);
    }

    default void onShow(EditText editText) {
        onInitEditText(editText);
    }

    default void onInitEditText(EditText editText) {
        initEditText(editText);
    }

    default void initEditText(EditText editText) {
        onPrepare(editText);
    }

    default void onPrepare(EditText editText) {
    }

    default void onConfirm(Dialog dialog, String name) {
    }
}
