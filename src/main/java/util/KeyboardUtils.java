/*
 * Opens and hides the soft keyboard through InputMethodManager and judges whether it is open from
 * the window's visible frame. The show and hide methods each have several other names that do the
 * same, and each returns quietly on a null context.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // Focus is requested first because showSoftInput needs the view to hold input focus to
        // open the keyboard for it.
        view.requestFocus();
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void show(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void requestKeyboard(View view, Context context) {
        showKeyboard(view, context);
    }

    /** Closes the keyboard; with no view, the one of the activity's focused view. */
    public static void hideKeyboard(View view, Context context) {
        if (context == null) {
            return;
        }
        View target = view;
        // Any view of the window supplies the token hideSoftInputFromWindow needs, so the focused
        // view is used and, without one, the decor view.
        if (target == null && context instanceof Activity) {
            target = ((Activity) context).getCurrentFocus();
            if (target == null && ((Activity) context).getWindow() != null) {
                target = ((Activity) context).getWindow().getDecorView();
            }
        }
        InputMethodManager imm = imm(context);
        if (target != null && imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hide(View view, Context context) {
        hideKeyboard(view, context);
    }

    /** True when the keyboard covers a good part (over a quarter) of the window. */
    public static boolean isShowing(View view, Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // The view argument is not read. Example: height 2000 and visible bottom 1200 leave 800
        // covered, more than 500, so true; bottom 1900 gives false. height > 0 rejects a window
        // not yet laid out.
        return height > 0 && height - visible.bottom > height / 4;
    }
}
