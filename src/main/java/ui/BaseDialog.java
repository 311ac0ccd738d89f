/*
 * Base for app dialogs whose window layout comes from overridable hooks. onCreate copies gravity,
 * offsets, dim, animation, width and height from those hooks into the window attributes. It then
 * builds the content through createContentView and gives it a background. When there is a height
 * limit, a configuration layout and a window, it replaces the window height with computeHeight.
 * The first SelectionCallback given to setListeners hears show and dismiss, and a BaseActivity
 * context is told of each one. A ConfigurationLinearLayout in the content resizes the window on
 * configuration changes.
 */
package ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.res.BottomSheetAnim;
import app.res.IdRes;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import dialogs.DetailDialog;

import ui.callback.SelectionCallback;

import theme.ThemeManager;

import util.ScreenUtils;

import anim.DialogAnim;

public abstract class BaseDialog extends androidx.appcompat.app.AppCompatDialog {

    protected Context context;
    protected View contentView;
    /**
     * Both flags are read only in onCreate, so their OnCreate setters take effect only when called
     * before the dialog is created.
     */
    protected boolean cancelable = true;
    protected boolean canceledOnTouchOutside = true;

    protected SelectionCallback[] listeners;

    protected SelectionCallback currentListener;

    protected DialogPart footer;

    protected BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /** A subclass's own background; null keeps the themed one. */
    protected Drawable createBackgroundDrawable() {
        return null;
    }

    /**
     * A subclass drawable wins, then plain white for a full-width dialog, then the theme's dialog
     * background.
     */
    protected Drawable createBackground() {
        Drawable drawable = createBackgroundDrawable();
        if (drawable != null) return drawable;
        if (isFullWidth()) return new ColorDrawable(Color.WHITE);
        return ThemeManager.getInstance().getTheme().getDialogBackground();
    }

    protected abstract View createContentView();

    protected float getDimAmount() {
        return 0.2f;
    }

    protected int getGravity() {
        // A bottom sheet always uses Gravity.BOTTOM; otherwise isBottom chooses between
        // DetailDialog's two gravities.
        if (isBottom()) return isBottomSheet() ? Gravity.BOTTOM : DetailDialog.bottomGravity;
        return isBottomSheet() ? Gravity.BOTTOM : DetailDialog.defaultGravity;
    }

    protected int getOffsetX() {
        return 0;
    }

    protected int getOffsetY() {
        // The bottom margin applies only when the resolved gravity is exactly Gravity.BOTTOM.
        if (getGravity() == Gravity.BOTTOM) return DetailDialog.getBottomMargin();
        return 0;
    }

    protected int getWidth() {
        return DetailDialog.getWidth(context);
    }

    protected int getMaxHeight() {
        return DetailDialog.getMaxHeight(context);
    }

    protected int getAnimationStyle() {
        return isBottomSheet() ? BottomSheetAnim.style : DialogAnim.style;
    }

    protected boolean isBottomSheet() {
        return false;
    }

    protected boolean isSoftInputAdjust() {
        return false;
    }

    protected boolean isBottom() {
        return false;
    }

    protected boolean isCancelable() {
        return this.cancelable;
    }

    protected boolean isCanceledOnTouchOutside() {
        // Routed through isCancelableOutside so a subclass can override either name.
        return isCancelableOutside();
    }

    protected boolean isCancelableOutside() {
        return this.canceledOnTouchOutside;
    }

    public void setCancelableOnCreate(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutsideOnCreate(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setListeners(SelectionCallback... listeners) {
        this.listeners = listeners;
        // The first listener becomes the current one; a null or empty array leaves any earlier
        // current listener in place.
        if (listeners != null && listeners.length >= 1) this.currentListener = listeners[0];
        if (this.currentListener != null && this.currentListener.isFullScreen()) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    public void updateWindowSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
    }

    protected boolean isFullWidth() {
        // -1 is MATCH_PARENT, the full-width case.
        return getWidth() == -1;
    }

    // wraps the content unless it is taller than the maximum height
    protected int computeHeight() {
        // Returns -2 (WRAP_CONTENT) when there is no content or it fits, and the measured height
        // when the limit is not positive; with a limit of 800, a measured 1000 gives 800 and a
        // measured 500 gives -2.
        if (contentView != null) {
            contentView.measure(-2, -2);
            int height = contentView.getMeasuredHeight();
            if (getMaxHeight() <= 0) return height;
            int maxHeight = getMaxHeight();
            if (height > maxHeight) {
                return maxHeight;
            }
        }
        return -2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = getGravity();
            if (getOffsetX() != 0) attributes.x = getOffsetX();
            if (getOffsetY() != 0) attributes.y = getOffsetY();
            attributes.dimAmount = getDimAmount();
            attributes.windowAnimations = getAnimationStyle();
            attributes.width = getWidth();
            // Starts at the maximum height and is replaced further down once the content can be
            // measured.
            attributes.height = getMaxHeight();
            if (isSoftInputAdjust()) attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            window.setAttributes(attributes);
            // The window stays non-focusable until show clears the flag after super.show.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // createContentView must return a view, or the next line throws.
        contentView = createContentView();
        contentView.setBackground(createBackground());
        View rootLayout = contentView.findViewById(IdRes.configurationLayout);
        if (rootLayout instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout)rootLayout).setOnConfigurationChangeListener(this::onConfigChanged);
        }
        if (getMaxHeight() > 0 && rootLayout != null && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = this.computeHeight();
            window.setAttributes(params);
        }
        setContentView(this.contentView);
    }

    private void onConfigChanged(Configuration newConfig) {
        int width = getWidth();
        // Any width other than -1 becomes the screen's shorter side, such as 1080 on a 1080 by
        // 2400 screen in either orientation; a full width stays -1.
        if (width != -1) width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        updateWindowSize(width, computeHeight());
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions from the platform dismiss are printed and swallowed, so the listener and
            // activity bookkeeping below still run.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentListener != null) currentListener.onDismiss();
        if (context instanceof BaseActivity) ((BaseActivity) context).removeDialog(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (currentListener != null) currentListener.onShow();
        // Registers with a BaseActivity host; dismiss removes the dialog again.
        if (context instanceof BaseActivity) ((BaseActivity) context).addDialog(this);
    }

}
