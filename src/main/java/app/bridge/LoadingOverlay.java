/*
 * Shows or hides a loading indicator inside a given ConstraintLayout root.
 */
package app.bridge;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

public interface LoadingOverlay {
    void hide(Activity activity, ConstraintLayout rootView);

    void show(Activity activity, ConstraintLayout rootView);
}
