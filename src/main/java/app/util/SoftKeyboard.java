/*
 * Shows or hides the soft keyboard for one view through the system's InputMethodManager. If the
 * view or the manager is null, nothing happens.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class SoftKeyboard {

    public static void show(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Focus comes first because the input method opens for the view that holds focus.
            // SHOW_IMPLICIT lets the system decline when the request was not user-initiated.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Hiding needs only the view's window token, so any view attached to the same window
            // works.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
