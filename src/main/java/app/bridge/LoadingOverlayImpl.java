/*
 * Adds a tagged 60dp view with an animated spinner background to the root layout on show, and
 * removes it on hide. The tag lookup lets show run more than once on a root without adding a
 * second view.
 */
package app.bridge;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.StringIds;
import app.util2.DensityUtils;
import app.widget.SpinnerDrawable;

/**
 * LoadingOverlay 实现，使用 SpinnerDrawable 转圈动画。
 */
public class LoadingOverlayImpl implements LoadingOverlay {
    /**
     * One spinner per overlay object, so hide on any root stops the animation for every root this
     * object serves.
     */
    private final SpinnerDrawable spinner = new SpinnerDrawable();

    @Override
    public void hide(Activity activity, ConstraintLayout rootView) {
        // Stops the animation and detaches the overlay view from rootView.
        spinner.stop();
        View view = rootView.findViewWithTag("loading_view");
        if (view != null) {
            rootView.removeView(view);
        }
    }

    @Override
    public void show(Activity activity, ConstraintLayout rootView) {
        // The tag check keeps repeated show calls from stacking views, while the spinner is
        // restarted either way.
        if (rootView.findViewWithTag("loading_view") == null) {
            View view = activity.getLayoutInflater().inflate(StringIds.loadingLayout, null);
            view.setBackground(spinner);
            view.setTag("loading_view");
            int length = DensityUtils.dpToPx(activity, 60.0f);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(length, length);
            // 在父布局中居中
            params.startToStart = 0;
            params.topToTop = 0;
            params.endToEnd = 0;
            params.bottomToBottom = 0;
            rootView.addView(view, params);
        }
        spinner.start();
    }
}
