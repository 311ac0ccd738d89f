/*
 * Infers whether the soft keyboard is showing on each global layout of a view by comparing the
 * root view's height with the visible window frame. It calls the listener only when that answer
 * changes. register and unregister must be paired on the same view tree observer.
 */
package app.music.util;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private View view;
    private KeyboardVisibilityListener listener;
    private boolean keyboardVisible = false;

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    public KeyboardVisibilityDetector(View view, KeyboardVisibilityListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void register() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleArea = new Rect();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();

        // 148dp converted to pixels; at density 3.0 that is 444.
        int thresholdPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48+100,  // 阈值（148dp）
                metrics
        );

        view.getWindowVisibleDisplayFrame(visibleArea);

        int screenHeight = view.getRootView().getHeight();
        // The height outside the visible frame; for example, a root of 2400 with a frame spanning
        // 300 to 1800 gives 900, which at 444 counts as shown.
        int keypadHeight = screenHeight - (visibleArea.bottom - visibleArea.top);
        boolean isVisible = keypadHeight >= thresholdPixels;

        if (isVisible != keyboardVisible) {
            keyboardVisible = isVisible;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(isVisible);
            }
        }
    }

}
