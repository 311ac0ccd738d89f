package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.StatusBarUtils;

/**
 * Base of the app's dialog fragments, bound to the screen (activity) that shows them. When the
 * dialog starts, its window is set up from the hooks below, in this order: the background
 * (getWindowBackground, else getBackgroundDrawable, else createBackground), the layout parameters
 * (size, gravity, then setupWindowParams, applyLayoutParams, onSetWindowAttributes and
 * adjustWindowParams may change them), applyWindowStyle and setupWindow, the system bar style, and
 * updateWindow. onViewReady runs once the content view exists.
 */
public abstract class BDialogFragment<T extends BActivity> extends AppCompatDialogFragment {

    /** The screen the dialog belongs to (set when attached). */
    protected T activity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BActivity) {
            activity = (T) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (isCustomStyle()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCanceledOnTouchOutside(allowsCancel());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    /** The content view exists. */
    public void onViewReady() {
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(allowsCancel());
        updateWindow();
    }

    /** Sets up the dialog's window from the hooks (see the class comment). */
    public void updateWindow() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        Drawable background = getWindowBackground();
        window.setBackgroundDrawable(background);
        int padding = getDialogPadding();
        window.getDecorView().setPadding(padding, padding, padding, padding);
        Configuration configuration = getResources().getConfiguration();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = fillsWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : getDialogWidth(configuration);
        lp.height = getDialogHeight(configuration);
        lp.gravity = getGravity();
        setupWindowParams(lp);
        applyLayoutParams(lp);
        onSetWindowAttributes(lp);
        adjustWindowParams(lp);
        window.setAttributes(lp);
        applyWindowStyle(dialog, window);
        setupWindow(dialog, window);
        if (shouldStyleSystemBars() || usesStatusBarStyle()) {
            StatusBarUtils.setLightStatusBar(window, isLightNavigationBar());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                decor.setSystemUiVisibility(isLightNavigationBar()
                        ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    // ---- background ----

    protected Drawable getWindowBackground() {
        Drawable drawable = getBackgroundDrawable();
        return drawable != null ? drawable : createBackground();
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /** A rectangle of getBackgroundColor with the getCornerRadii corners. */
    protected Drawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBackgroundColor());
        float[] radii = getCornerRadii();
        if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        return drawable;
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    protected float[] getCornerRadii() {
        return null;
    }

    protected int getDialogPadding() {
        return 0;
    }

    // ---- size and place ----

    public boolean fillsWidth() {
        return false;
    }

    /** 90% of the short side of the screen. */
    protected int getDialogWidth(Configuration configuration) {
        return getWindowWidth(configuration);
    }

    protected int getWindowWidth(Configuration configuration) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (Math.min(configuration.screenWidthDp, configuration.screenHeightDp) * density * 0.9f);
    }

    protected int getDialogHeight(Configuration configuration) {
        return getWindowHeight(configuration);
    }

    protected int getWindowHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected void setupWindowParams(WindowManager.LayoutParams layoutParams) {
    }

    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
    }

    protected void onSetWindowAttributes(WindowManager.LayoutParams layoutParams) {
    }

    protected void adjustWindowParams(WindowManager.LayoutParams layoutParams) {
    }

    protected void applyWindowStyle(Dialog dialog, Window window) {
    }

    protected void setupWindow(Dialog dialog, Window window) {
    }

    // ---- style ----

    /** A dialog without the system title. */
    public boolean isCustomStyle() {
        return true;
    }

    protected boolean allowsCancel() {
        return true;
    }

    protected boolean shouldStyleSystemBars() {
        return false;
    }

    protected boolean usesStatusBarStyle() {
        return false;
    }

    public boolean isLightNavigationBar() {
        return true;
    }

    // ---- system bars and dismiss (subtitle dialogs) ----

    private android.content.DialogInterface.OnDismissListener dismissListener;

    /** Told when the dialog is dismissed (after the fragment's own handling). */
    public void setDismissListener(android.content.DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public boolean useLightStatusBar() {
        return isLightStatusBar();
    }

    public boolean isLightStatusBar() {
        return isLightNavigationBar();
    }

    public boolean useLightNavigationBar() {
        return isLightNavigationBar();
    }

    public int getStatusBarColor() {
        return getBackgroundColor();
    }

    public int getNavigationBarColor() {
        return getBackgroundColor();
    }

    /** A full-screen dialog hides the system bars. */
    public boolean isFullScreen() {
        return false;
    }

    /** Shows the dialog unless the fragment manager already saved its state. */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }
}
