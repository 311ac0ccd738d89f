/*
 * Bottom-sheet menu for the preview screen that hides itself after a delay. show posts
 * hideRunnable to the main-thread executor for 3000 ms, and the dismiss listener set in
 * createContentView removes that same runnable. hideIfShowing closes the dialog only if it is
 * still up. The single action button dismisses the dialog and then opens the vault activity
 * through DetailDialog.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import app.res.IdRes;
import app.res.StringIds;

import app.util2.DensityUtils;
import util.MainThreadExecutor;

import ui.BaseDialog;
import ui.callback.SelectionCallback;

public class PreviewMenuDialog extends BaseDialog {
    /**
     * Kept in a field so that the exact instance posted in show is the one removed in
     * onDismissCleanup.
     */
    private final Runnable hideRunnable = this::hideIfShowing;

    public PreviewMenuDialog(Context context) {
        super(context);
    }

    private void onCloseClick(View view) {
        // A failing dismiss is only printed, so the vault activity still opens afterwards.
        try {
            dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The matching listener is picked but not used.
        if (listeners != null && listeners.length >= 3) {
            SelectionCallback listener = listeners[2];
        } else if (listeners != null && listeners.length >= 1) {
            SelectionCallback listener = listeners[0];
        }
        // The cast requires the dialog's context to be a BActivity.
        DetailDialog.openVaultActivity((BActivity) context);
    }

    private void onDismissCleanup(DialogInterface dialog) {
        MainThreadExecutor.getInstance().removeCallbacks(hideRunnable);
    }

    private void hideIfShowing() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void setListeners(SelectionCallback... listeners) {
        this.listeners = listeners;
        // A single listener becomes current; with two or more, the second one does. A null or
        // empty array leaves currentListener as it was, and the immersive check below then uses
        // that older value.
        if (listeners != null && listeners.length >= 1) {
            currentListener = listeners.length == 1 ? listeners[0] : listeners[1];
        }
        if (currentListener != null && currentListener.canSelect()) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        Drawable overlay = DetailDialog.getBackgroundDrawable();
        return overlay != null ? overlay : super.createBackground();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(StringIds.dialog_preview_menu, null);
        view.findViewById(IdRes.preview_menu_action).setOnClickListener(this::onCloseClick);
        setOnDismissListener(this::onDismissCleanup);
        return view;
    }

    @Override
    protected int getOffsetY() {
        // Example: if dpToPx gave 48 px and the top inset were 24 px, the menu would sit 48 px
        // down in full screen and 24 px down otherwise.
        int offsetY = DensityUtils.dpToPx(context, DetailDialog.overlayAlpha);
        int topInset = BasePreviewActivity.getTopInset();
        return BasePreviewActivity.isFullScreen() ? offsetY : offsetY - topInset;
    }

    @Override
    public void show() {
        super.show();
        MainThreadExecutor.getInstance().postDelayed(hideRunnable, 3000L);
    }
}
