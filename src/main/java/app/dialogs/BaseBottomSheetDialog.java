/*
 * Shows a full-window dialog fragment whose content sits in a container driven by a
 * BottomSheetBehavior. onCreateView inflates the root, attaches the behavior and its hide
 * callback, asks subclasses for corner radii and a content view, and wires up outside-touch and
 * accessibility dismissal. When the sheet is hidden, control passes through collapseOrDismiss,
 * which ends in dismissAllowingStateLoss. setCancelable keeps the behavior's hideable flag in step
 * with cancelability. When the tablet flag flips, content size is recomputed from getContentWidth
 * and getContentHeight, and onLayoutChanged re-runs setupBehavior with keepState true so the
 * current sheet state is kept.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.browser.view.square.CornerFrameLayout;

import theme.ThemeManager;

import util.ScreenUtils;
import com.prisario.browser.R;

/**
 * 底部弹出面板的公共基类。
 */
public class BaseBottomSheetDialog extends BaseDialogFragment {

    /**
     * Inflated in onCreateView with no parent and returned as the fragment's view.
     */
    protected FrameLayout rootLayout;
    /**
     * Comes from createContentView; its layout params are rewritten in onConfigurationChanged when
     * the tablet flag changes.
     */
    protected View contentView;
    /**
     * The view the behavior is attached to; prepareContentView hands this container to the base
     * class instead of the raw content.
     */
    protected CornerFrameLayout sheetContainer;
    protected CoordinatorLayout coordinator;
    /**
     * Null until onCreateView runs; every use outside onCreateView checks for null first.
     */
    protected BottomSheetBehavior<FrameLayout> behavior;

    /**
     * When true, collapseOrDismiss first animates the sheet to hidden instead of dismissing at
     * once; this class never assigns it, so it stays false unless a subclass sets it.
     */
    protected boolean slideToDismiss;

    /**
     * Kept as a field so onDestroyView can remove the same instance that onCreateView added.
     */
    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Only the hidden state matters here; by then getState() is HIDDEN, so
            // collapseOrDismiss takes its dismiss branch.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                collapseOrDismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /** 点击外部：可取消时关闭，始终消费事件 */
    private boolean onOutsideTouch(View v, MotionEvent event) {
        // All three conditions are required; the method returns true either way, so a tap on the
        // outside area never falls through to views underneath.
        if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
            dismissAllowingStateLoss();
        }
        return true;
    }

    /**
     * The passed view is ignored; the base class receives the sheet container, which already holds
     * the content.
     */
    @Override protected View prepareContentView(View contentView) { return sheetContainer; }

    @Override protected final boolean isBottomSheet() { return true; }

    @Override protected boolean hasCustomTheme() { return true; }

    /**
     * The window fills the screen; the visible size comes from the content view's params inside
     * the sheet.
     */
    @Override protected final int getWindowWidth(Configuration config) { return ViewGroup.LayoutParams.MATCH_PARENT; }

    @Override protected final int getWindowHeight(Configuration config) { return ViewGroup.LayoutParams.MATCH_PARENT; }

    @Override
    protected void onLayoutChanged(boolean tablet) {
        super.onLayoutChanged(tablet);
        // keepState is true, so a layout change does not force the sheet back to expanded.
        if (behavior != null) setupBehavior(behavior, tablet, true);
    }

    @Override public int getBlurRadius() { return super.getBlurRadius(); }

    /**
     * Blur is enabled only while night mode is off.
     */
    @Override public boolean isBlurEnabled() { return !ThemeManager.getInstance().loadNightMode(); }

    /** 子类可覆写返回圆角数组；默认 null 表示不设置 */
    protected float[] getCornerRadii() { return null; }

    @Override
    public void onConfigurationChanged(Configuration config) {
        boolean tablet = ScreenUtils.isTablet(config);
        // Content params are updated only when the tablet flag actually flips, before the base
        // class handles the change.
        if (isTablet != tablet) {
            if (contentView != null) {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.width = getContentWidth(config);
                params.height = getContentHeight(config);
                contentView.setLayoutParams(params);
            }
        }
        super.onConfigurationChanged(config);
    }

    protected int getContentWidth(Configuration config) { return ViewGroup.LayoutParams.MATCH_PARENT; }
    /**
     * Defaults give full-width content with wrapped height, pinned to the bottom in onCreateView.
     */
    protected int getContentHeight(Configuration config) { return ViewGroup.LayoutParams.WRAP_CONTENT; }
    /**
     * onCreateView calls getParent() on this result, so subclasses are expected to return a view.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    @Override public boolean isFullscreen() { return true; }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Keeps hideable equal to cancelable, so a sheet that cannot be cancelled cannot be swiped
        // away either.
        if (behavior != null) behavior.setHideable(flag);
    }

    protected void collapseOrDismiss() {
        // With slideToDismiss set, the first call only starts the hide animation; the callback
        // then calls back in with state HIDDEN and falls to the dismiss branch.
        if (behavior != null && slideToDismiss && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // Calls the base implementation directly, so any subclass override of
            // dismissAllowingStateLoss is skipped on this path.
            super.dismissAllowingStateLoss();
        }
    }

    protected void setupBehavior(BottomSheetBehavior<FrameLayout> b, boolean tablet, boolean keepState) {
        // The state is set only on first setup. A peek height of Integer.MAX_VALUE together with
        // skipCollapsed means hiding goes straight from expanded to hidden.
        if (!keepState) {
            b.setState(BottomSheetBehavior.STATE_EXPANDED);
            b.setPeekHeight(Integer.MAX_VALUE);
            b.setSkipCollapsed(true);
        }
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.layout7f0d00a1, null);
        coordinator = rootLayout.findViewById(R.id.coordinator);
        sheetContainer = rootLayout.findViewById(R.id.sheetContainer);

        // BottomSheetBehavior.from throws unless the container is a CoordinatorLayout child that
        // carries a BottomSheetBehavior in its layout params.
        behavior = BottomSheetBehavior.from(sheetContainer);
        // Uses the cancelability at creation time; setCancelable updates it afterwards.
        behavior.setHideable(isCancelable());
        behavior.addBottomSheetCallback(sheetCallback);
        // keepState is false here, so the sheet starts expanded.
        setupBehavior(behavior, isTablet, false);

        float[] radii = getCornerRadii();
        // A null result leaves the container's own corners untouched.
        if (radii != null) sheetContainer.setRadiusArray(radii);

        contentView = createContentView(inflater, sheetContainer, savedInstanceState);
        // The view is added only if createContentView did not already attach it; it is then sized
        // from the current configuration and pinned to the bottom of the container.
        if (contentView.getParent() == null) {
            Configuration config = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    getContentWidth(config), getContentHeight(config));
            params.gravity = Gravity.BOTTOM;
            sheetContainer.addView(contentView, params);
        }

        // 点击外部区域关闭
        rootLayout.findViewById(R.id.id7f0a0b02)
                .setOnTouchListener((v, e) -> onOutsideTouch(v, e));

        // 消费内部触摸，避免传到外部区域
        sheetContainer.setOnTouchListener((v, e) -> true);

        // Screen readers get a dismiss action only while the dialog is cancelable.
        ViewCompat.setAccessibilityDelegate(sheetContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isCancelable()) {
                    info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Dismiss is honoured only while cancelable; every other action goes to the
                // default handling.
                if (action == AccessibilityNodeInfo.ACTION_DISMISS && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Detaching the callback stops later state changes from reaching this fragment once its
        // view is gone.
        if (behavior != null) behavior.removeBottomSheetCallback(sheetCallback);
        super.onDestroyView();
    }
}
