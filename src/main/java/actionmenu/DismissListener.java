/*
 * Base class that owns a PopupWindow for an activity and forwards its dismissal to an optional
 * OnDismissCallback.
 */
package actionmenu;

import android.widget.PopupWindow;

import com.prisario.gallery.base.BaseActivity;

public class DismissListener implements PopupWindow.OnDismissListener {
    protected BaseActivity activity;

    protected PopupWindow popupWindow;

    protected OnDismissCallback dismissListener;

    public DismissListener(BaseActivity activity) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(this.activity);
        // Not focusable and not outside-touchable, so touches outside do not close it; code has to
        // dismiss it.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setOnDismissListener(this);
    }

    public boolean isShowing() {
        boolean showing = false;
        if (this.popupWindow != null)
            showing = this.popupWindow.isShowing();
        return showing;
    }

    /**
     * Serves both as the close call and as the window's dismiss listener. When the window is
     * showing it is dismissed, which calls this method again through the listener; on that pass
     * the window is no longer showing, so the callback is notified once. If dismiss throws, the
     * callback is notified directly.
     */
    public void onDismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing())
            try {
                this.popupWindow.dismiss();
                return;
            } catch (Exception exception) {
            }
        if (this.dismissListener != null)
            this.dismissListener.onDismiss();
    }

    public void setDismissListener(OnDismissCallback onDismissCallback) {
        this.dismissListener = onDismissCallback;
    }

    public static interface OnDismissCallback {
        void onDismiss();
    }
}
