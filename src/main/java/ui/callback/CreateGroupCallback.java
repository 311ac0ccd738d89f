package ui.callback;

import android.app.Dialog;
import android.widget.EditText;

/**
 * bindInput receives the name field; onInputSubmitted gets the dialog and the entered name.
 */
public interface CreateGroupCallback {

    void bindInput(EditText editText);

    void onInputSubmitted(Dialog dialog, String groupName);
}
