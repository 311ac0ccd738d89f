package insets;

import android.view.WindowInsets;

/** Told when a view's window insets change. */
public interface InsetsListener {
    void onInsetsChanged(WindowInsets insets);
}
