/*
 * Detects the soft keyboard opening and closing by watching the height of the activity window's
 * visible display frame on every global layout pass. register builds a watcher, which hooks a
 * layout listener onto the decor view, and stores it in the static instance; unregister detaches
 * it again for the same activity. On each pass the new visible height is compared with the last
 * one recorded. Only jumps larger than the threshold reach the listener: a shrink is reported as
 * shown and a growth as hidden.
 */
package app.resources2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.util2.DensityUtils;

public class SoftKeyboardWatcher {
    /**
     * The one active watcher; register replaces it and unregister clears it.
     */
    private static SoftKeyboardWatcher instance;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Activity activity;
    private SoftKeyboardListener listener;
    /**
     * Last visible frame height in pixels, not the keyboard's height; zero means no baseline has
     * been taken yet.
     */
    private int keyboardHeight;

    public interface SoftKeyboardListener{
        void onKeyboardHidden(int height);

        void onKeyboardShown(int height);
    }

    private SoftKeyboardWatcher(Activity activity) {
        // A change of the visible height above 100dp counts as the keyboard showing or hiding.
        final int threshold = DensityUtils.dpToPx(activity, 100f);
        final View decorView = activity.getWindow().getDecorView();
        final Rect visibleFrame = new Rect();
        this.activity = activity;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int newHeight = visibleFrame.height();
                // The first pass only records a baseline, so nothing is reported for the initial
                // layout.
                if (keyboardHeight == 0) {
                    keyboardHeight = newHeight;
                    return;
                }
                if (keyboardHeight != newHeight) {
                    // Example: with a threshold of 300px, a drop from 2000 to 1200 reports
                    // onKeyboardShown(800) and sets the baseline to 1200, while a drop to 1900 is
                    // ignored and the baseline stays 2000.
                    if (keyboardHeight - newHeight > threshold) {
                        if (listener != null)
                            listener.onKeyboardShown(keyboardHeight - newHeight);
                        keyboardHeight = newHeight;
                    } else if (newHeight - keyboardHeight > threshold) {
                        if (listener != null)
                            listener.onKeyboardHidden(newHeight - keyboardHeight);
                        keyboardHeight = newHeight;
                    }
                }
            }
        };

        // The listener stays attached until unregister removes it using this same object
        // reference.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * Only acts when given the same activity that was most recently registered; otherwise the
     * current registration is left in place.
     */
    public static void unregister(Activity activity) {
        if (instance != null && instance.activity == activity) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(instance.layoutListener);
            instance = null;
        }
    }

    public static void register(Activity activity, SoftKeyboardListener listener) {
        // The constructor attaches the layout listener, and the callback is set right after; the
        // null checks in onGlobalLayout cover any pass with no listener set.
        instance = new SoftKeyboardWatcher(activity);
        instance.setListener(listener);
    }

    private void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }
}
