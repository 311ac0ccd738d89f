package common;

import android.view.View;

/** Shows or hides views. */
public final class VisibilityUtils {
    private VisibilityUtils() {
    }

    /** GONE when gone is true, else VISIBLE; a null view is left alone. */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
