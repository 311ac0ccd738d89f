package windowing;

import android.view.View;
import android.view.Window;

import banner.BannerVisibilityCallback;

/**
 * Shown with a dialog from app.util.DialogUtil: places the dialog window (gravity = mode) and,
 * when the listener allows it, hides the screen's bottom bar while the dialog shows and brings it
 * back on dismiss.
 */
public class WindowController {
    private final BannerVisibilityCallback callback;
    private final int mode;
    private final ActionListener listener;
    private boolean hidden;

    public WindowController(BannerVisibilityCallback callback, int mode) {
        this(callback, mode, null);
    }

    public WindowController(BannerVisibilityCallback callback, int mode, ActionListener listener) {
        this.callback = callback;
        this.mode = mode;
        this.listener = listener;
    }

    public void prepare(Window window) {
        if (window != null && mode != 0) {
            window.setGravity(mode);
        }
    }

    public void onShown(Window window) {
        if (listener != null && listener.isEnabled()) {
            hidden = true;
            callback.setBannerVisibility(View.GONE);
            listener.onVisibilityChanged(View.GONE);
        }
    }

    public void release(Window window) {
        if (hidden) {
            hidden = false;
            callback.setBannerVisibility(View.VISIBLE);
            listener.onVisibilityChanged(View.VISIBLE);
        }
    }
}
