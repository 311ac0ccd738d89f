/*
 * Base for the app's dialogs, built from a DialogConfig. The constructor styles the window,
 * inflates a bottom-sheet or centered frame and finds the shared views. It then asks the subclass
 * for its content through createContent and lays that content out as a sheet or as a centered
 * panel. Each instance registers in the static DIALOGS map under a key derived from its context,
 * so the static helpers can close every dialog, the dialogs of one activity, or one key. dismiss
 * keeps that map in step; for a hideable sheet it first animates to hidden and finishes on the
 * sheet callback. updateWidth recomputes the 90% width when the configuration changes.
 */
package app.dialog3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lb.library.dialog.CommonContainerLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import java.util.HashMap;
import java.util.Map;

import util.DialogDimens;
import util.DialogLayouts;
import util.DialogThemes;
import util.ListUtils;
import util.Logger;
import util.ScreenUtils;
import app.util.StatusBarUtils;
import util.ViewUtils;
import ui.ConfigurationListener;

public abstract class CommonBaseDialog extends Dialog implements ConfigurationListener {
    // A Map with key-dialog show in Activity
    protected static final Map<String, CommonBaseDialog> DIALOGS = new HashMap<>();
    /**
     * True only while dismissAll or dismissForActivity walk DIALOGS, so that dismiss leaves map
     * removal to them instead of changing the map mid-walk.
     */
    private static boolean dismissingAll = false;
    // Key of this dialog
    protected String key;
    // Foundation views
    protected final FrameLayout contentFrame;
    protected final CommonContainerLayout container;
    protected final FrameLayout panelFrame;
    protected final InterceptTouchCoordinatorLayout coordinator;
    // Dialog content view
    protected View contentView;
    /**
     * Stays null unless setupSheetLayout ran with config.bottomSheet set; dismiss and the
     * attach/detach hooks test it for null before use.
     */
    protected BottomSheetBehavior<FrameLayout> bottomSheet;
    /**
     * Set once in the constructor from the orientation, true in landscape; nothing in this class
     * updates it afterwards.
     */
    protected boolean bottomSheetMode;
    protected DialogConfig config;

    /**
     * Completes a sheet dismissal: when the sheet reaches STATE_HIDDEN, dismiss runs again, passes
     * the hide step because the state is now hidden, and closes the dialog.
     */
    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public CommonBaseDialog(Context context, DialogConfig config) {
        // A themeRes of 0 falls back to the default dialog theme.
        super(context, config.themeRes == 0 ? DialogThemes.dialogTheme : config.themeRes);
        this.config = config;
        // immersiveNavigation acts only as an alias here: it turns on navigationBarTint before the
        // window is styled below.
        if (config.immersiveNavigation) config.navigationBarTint = true;
        key = config.resolveKey(context);
        // resolveKey caches its first result in the config, so this second call returns the same
        // string that was stored in key.
        DIALOGS.put(this.config.resolveKey(context), this);
        bottomSheetMode = ScreenUtils.isLandscape(context);

        // 1) Set window features and style
        Window window = getWindow();
        if (window != null) {
            // Window features must be requested before the setContentView call below; the platform
            // throws if content was already added.
            requestWindowFeatures(window);
            applyWindowStyle(window);
            configureWindowAttributes(window);
        }

        // 2) Inflate layout
        if (config.bottomSheet) {
            setContentView(DialogLayouts.bottomSheetDialog);
        } else {
            setContentView(DialogLayouts.centerDialog);
        }

        // 3) Find common views
        contentFrame = findViewById(DialogDimens.dialogContent);

        coordinator = findViewById(DialogDimens.dialogCoordinator);
        coordinator.setInterceptTouchEvent(!config.interceptTouches);

        container = findViewById(DialogDimens.dialogContainer);
        // Registers this dialog as the container's configuration listener; updateWidth is this
        // class's handler for it.
        container.setOnConfigurationChangeListener(this);

        panelFrame = findViewById(DialogDimens.dialogPanel);
        // Clears fitsSystemWindows from the content frame up through every ancestor, so that no
        // level of the hierarchy adds system-bar insets as padding.
        disableFitsSystemWindows(contentFrame);

        // 4) Inflate custom content view (subclass override)
        contentView = createContent(getContext(), config);
        // expandable picks the layout here, while bottomSheet picked the layout file, so the two
        // flags combine independently.
        if (config.expandable) {
            setupSheetLayout();
        } else {
            setupCenterLayout();
        }

        // 5) Set common UI behaviors (dismiss, background, etc.)
        setupCommonViews();
    }

    /**
     * Walks from the given view to the root, clearing the flag on each view. The do-while always
     * handles the starting view, and the loop stops at the first parent that is not a View, such
     * as the window's root.
     */
    private void disableFitsSystemWindows(View view) {
        View current = view;
        do {
            current.setFitsSystemWindows(false);
            ViewParent p = current.getParent();
            current = p instanceof View ? (View) p : null;
        } while (current != null);
    }

    public static void dismissAll() {
        if (DIALOGS.isEmpty()) {
            return;
        }

        try {
            dismissingAll = true;
            // The predicate dismisses each dialog and returns true, so every entry is removed even
            // when its dismiss throws; that exception is only logged.
            ListUtils.removeIf(DIALOGS, entry -> {
                try {
                    entry.getValue().dismiss();
                } catch (Exception e) {
                    Logger.error("CommonBaseDialog", e);
                }
                return true;
            });
        } finally {
            // The finally block resets the flag even if the walk throws, so later single
            // dismissals again remove their own entry.
            dismissingAll = false;
        }
    }

    public static void dismissForActivity(Activity activity) {
        if (DIALOGS.isEmpty()) {
            return;
        }

        try {
            dismissingAll = true;
            // resolveKey prefixes every key with context.toString(), so a dialog built with this
            // activity has a key such as "MainActivity@5e3f" + "rename", which matches this
            // prefix.
            String prefix = activity.toString();
            ListUtils.removeIf(DIALOGS, entry -> {
                if (entry.getKey().startsWith(prefix)) {
                    try {
                        entry.getValue().dismiss();
                    } catch (Exception e) {
                        Logger.error("CommonBaseDialog", e);
                    }
                    return true;
                }
                // Entries of other contexts are kept, and their dialogs stay open.
                return false;
            });
        } finally {
            dismissingAll = false;
        }
    }

    public static void dismissForActivityConfig(Activity activity, DialogConfig config) {
        // Because resolveKey caches, a config that has already resolved a key returns that key
        // whatever activity is passed here.
        dismissByKey(config.resolveKey(activity));
    }

    public static void dismissByKey(String key) {
        if (DIALOGS.isEmpty()) {
            return;
        }
        // Removing the entry before dismissing means dismiss finds no entry for itself and skips
        // its own removal. An unknown key does nothing.
        CommonBaseDialog dialog = DIALOGS.remove(key);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.error("CommonBaseDialog", e);
            }
        }
    }


    /**
     * Any descendant of {@link Dialog#dismiss()} should call {@code super.dismiss}
     * in order to remove the dialog in map.
     */
    @Override
    public void dismiss() {
        try {
            // Removes the entry only if it still maps to this instance, so a newer dialog
            // registered under the same key stays tracked.
            if (!dismissingAll && DIALOGS.get(key) == this) {
                DIALOGS.remove(key);
            }
            // First pass for a hideable, visible sheet: move it to hidden and return.
            // sheetCallback then calls dismiss again at STATE_HIDDEN, and that second pass reaches
            // the listener and super.dismiss. With no sheet, or a sheet that is not hideable, the
            // dialog closes at once.
            if (bottomSheet != null && bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN && bottomSheet.isHideable()) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                return;
            }
            // The config's listener is called directly, before the platform dismissal, rather than
            // being set on the Dialog.
            if (config != null && config.onDismissListener != null) {
                config.onDismissListener.onDismiss(this);
            }
            super.dismiss();
        } catch (Exception e) {
            Logger.error("CommonBaseDialog", e);
        }
    }

    /**
     * Subclasses must inflate and return their custom content view.
     *
     * @param inflater context used to inflate the custom view
     * @param config   dialog configuration
     */
    protected abstract View createContent(Context inflater, DialogConfig config);

    /**
     * Lays out the container as a bottom sheet.
     */
    protected void setupSheetLayout() {
        if (config.bottomSheet) {
            bottomSheet = new BottomSheetBehavior<>();
            // The sheet is hideable only when both interceptTouches and cancelable are set; a
            // sheet that is not hideable makes dismiss skip the hide step.
            bottomSheet.setHideable(config.interceptTouches && config.cancelable);
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            // A peek height of Integer.MAX_VALUE together with skipCollapsed gives the sheet no
            // usable collapsed resting point: it opens expanded and, when hidden, skips the
            // collapsed state.
            bottomSheet.setPeekHeight(Integer.MAX_VALUE);
            bottomSheet.setSkipCollapsed(true);
        }

        CoordinatorLayout.LayoutParams linearLayoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        linearLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        if (config.bottomSheet) {
            // The behavior is attached through the container's CoordinatorLayout params, which is
            // how the coordinator drives it. Without bottomSheet, the container is just full width
            // at the top.
            linearLayoutParams.setBehavior(bottomSheet);
        }
        container.setLayoutParams(linearLayoutParams);

        // -10 is the config's marker for 90% of the screen width; on a 1080 px wide screen that
        // gives 972 px. Any other value, including the MATCH_PARENT and WRAP_CONTENT constants, is
        // used as is.
        int panelWidth = config.width == -10 ? ScreenUtils.getRatioWidth(getContext(), 0.9f) : config.width;
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                panelWidth,
                config.height
        );
        panelParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        this.panelFrame.setLayoutParams(panelParams);
        // contentView must not already have a parent, or addView throws. Only one of the two setup
        // methods runs, so it is added once.
        this.panelFrame.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                config.height
        ));


        if (config.bottomSheet) {
            // Exposes a dismiss action to accessibility services only while the dialog is
            // cancelable. Performing that action calls dismiss, so it goes through the same
            // hide-then-close path as a swipe.
            ViewCompat.setAccessibilityDelegate(container, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (config.cancelable) {
                        info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                        info.setDismissable(true);
                    } else {
                        info.setDismissable(false);
                    }
                }

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && config.cancelable) {
                        dismiss();
                        return true;
                    }
                    // Any other action falls back to the default handling.
                    return super.performAccessibilityAction(host, action, args);
                }
            });
        }
    }

    /**
     * Lays out the container centered in the dialog.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setupCenterLayout() {
        // Same -10 rule as the sheet layout, but here the width goes on the container itself,
        // which is centered in the coordinator. No behavior is created, so dismiss closes at once.
        int panelWidth = config.width == -10 ? ScreenUtils.getRatioWidth(getContext(), 0.9f) : config.width;
        {
            CoordinatorLayout.LayoutParams error = new CoordinatorLayout.LayoutParams(
                    panelWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            error.gravity = Gravity.CENTER;
            container.setLayoutParams(error);
        }

        // add to panelFrame (with MATCH_PARENT) instead of directly into container
        this.panelFrame.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                config.height
        ));
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupCommonViews() {
        // 1) Set cancelable & canceledOnTouchOutside
        setCancelable(config.cancelable);
        // The platform's setCanceledOnTouchOutside(true) also makes the dialog cancelable. With
        // cancelable false and canceledOnOutsideTouch true, back can still cancel it.
        setCanceledOnTouchOutside(config.canceledOnOutsideTouch);

        // 2) Default behavior: if user touches outside the container, dismiss (can override in subclass)
        View touchOutside = contentFrame.findViewById(DialogDimens.touchOutside);
        if (touchOutside != null) {
            // The listener consumes every touch, so views under the outside area never receive
            // one. It dismisses only on ACTION_DOWN, and only when both cancelable and
            // canceledOnOutsideTouch are set.
            touchOutside.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (config.cancelable) {
                        if (config.canceledOnOutsideTouch) dismiss();
                    }
                }
                return true;
            });
        }

        ViewUtils.setClipToOutline(container, true);

        // 3) Apply background color/drawable if present
        if (config.background != null) {
            container.setBackground(config.background);
        } else {
            // Without a configured background, the container is plain white.
            container.setBackgroundColor(Color.WHITE);
        }

        // 4) Radius
        if (config.cornerRadii != null) {
            // Radii are applied only when cornerRadii is set; otherwise none are set here.
            container.setRadiusArray(config.cornerRadii);
        }
    }

    /**
     * Applies status bar and navigation bar styling to the window.
     */
    protected void applyWindowStyle(Window window) {
        // Runs from the constructor before content is set. The status bar receives the config's
        // inset, width, dim and padding options; the navigation bar gets only an on/off switch.
        if (config.statusBarTint) {
            StatusBarUtils.applyStatusBar(window, config.lightStatusBarIcons, config.statusBarInset, config.fullWidth, config.dimmed, config.padding);
        }
        if (config.navigationBarTint) {
            StatusBarUtils.applyNavigationBar(window);
        }
    }

    protected void requestWindowFeatures(Window window) {
        // The no-title feature must be requested before content is set, which the constructor's
        // call order ensures.
        if (config.windowFeatureEnabled) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bottomSheet != null) {
            // The callback is registered only while the dialog is attached and is removed on
            // detach, so a detached dialog does not react to sheet state changes.
            bottomSheet.addBottomSheetCallback(sheetCallback);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (bottomSheet != null) {
            bottomSheet.removeBottomSheetCallback(sheetCallback);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Intercept back key or any custom key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The config's listener sees key-up events first. Returning true consumes the event, so
        // super.onKeyUp never sees it.
        if (config != null && config.onKeyListener != null) {
            if (config.onKeyListener.onKey(this, keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // With saveState off, an empty Bundle is returned, so no view state is carried over when
        // the dialog is recreated.
        return config != null && config.saveState ? super.onSaveInstanceState() : new Bundle();
    }

    protected void configureWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return;
        }
        // A sheet window covers the whole screen, so the coordinator can place the sheet anywhere.
        // A centered window takes the config size, where -10 means 90% of the screen width.
        if (config.bottomSheet) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Center layout: width & height from config
            if (config.width == -10) {
                params.width = ScreenUtils.getRatioWidth(getContext(), 0.9f);
            } else {
                params.width = config.width;
            }
            params.height = config.height;
        }

        // Dimming is always on. dimAmount comes straight from the config, so a config left at 0
        // shows no dim, while applyPreset sets 0.35.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = config.dimAmount;
        // A gravity of 0 keeps the theme's gravity. softInputMode, cutoutMode and windowAnim use
        // -1 to mean keep the default.
        if (config.gravity != 0) {
            params.gravity = config.gravity;
        }
        if (config.softInputMode != -1) {
            params.softInputMode = config.softInputMode;
        }
        // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
        if (config.cutoutMode != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = config.cutoutMode;
        }
        window.setAttributes(params);
        // The window background is transparent, so only the container's own background and corners
        // show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (config.windowAnim != -1) {
            window.setWindowAnimations(config.windowAnim);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null && config.navigationBarTint) {
            // With navigationBarTint, the window is non-focusable only while super.show runs and
            // becomes focusable again right after.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();
        if (window != null) {
            if (config.navigationBarTint) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            // showCallback runs only when a window exists. onShowListener is called directly after
            // showing, whether or not there is a window.
            if (config.showCallback != null) {
                config.showCallback.onShown(this);
            }
        }
        if (config != null && config.onShowListener != null) {
            config.onShowListener.onShow(this);
        }
    }


    @Override
    public void updateWidth(Configuration newConfig) {
        // Only the -10 width depends on the configuration, so fixed widths, and calls made before
        // content exists, are ignored.
        if (contentView == null || config == null || config.width != -10) {
            return;
        }
        // The width is recomputed for newConfig; for example, 90% of a 2400 px landscape width
        // gives 2160 px.
        int width = ScreenUtils.getRatioWidthFor(getContext(), newConfig, 0.9f);
        // Centered window: both the window and the container carry the width, so both are updated.
        if (!config.bottomSheet) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.width = width;
                    window.setAttributes(params);
                }
            }
            ViewGroup.LayoutParams containerParams = container.getLayoutParams();
            if (containerParams != null) {
                containerParams.width = width;
                container.setLayoutParams(containerParams);
            }
        } else {
            // Sheet window: with expandable, the container is full width and the panel carries the
            // width; otherwise the centered container carries it.
            if (config.expandable) {
                ViewGroup.LayoutParams panelParams = panelFrame.getLayoutParams();
                if (panelParams != null) {
                    panelParams.width = width;
                    panelFrame.setLayoutParams(panelParams);
                }
            } else {
                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                if (containerParams != null) {
                    containerParams.width = width;
                    container.setLayoutParams(containerParams);
                }
            }
        }
    }


    /**
     * Options read by CommonBaseDialog. Fields keep their Java defaults (0, false, null) unless
     * applyPreset or the caller sets them, and -1 marks windowAnim, softInputMode and cutoutMode
     * as unset.
     */
    public static class DialogConfig {
        // Whether to show dialog as BottomSheet
        public boolean bottomSheet = true;
        // style parameters
        public Drawable background; // background color or image
        public float[] cornerRadii;
        // status bar behavior
        public boolean statusBarTint;
        public boolean lightStatusBarIcons;
        public boolean navigationBarTint;
        public int statusBarInset;
        public boolean fullWidth;
        public boolean dimmed;
        public int padding;
        // callbacks
        public DialogInterface.OnShowListener onShowListener;      // Called after show()
        public ShowListener showCallback;
        public DialogInterface.OnDismissListener onDismissListener;
        public boolean cancelable;
        public boolean canceledOnOutsideTouch;
        public int windowAnim = -1;
        public DialogInterface.OnKeyListener onKeyListener;
        public int softInputMode = -1; // Soft input mode if value != -1
        public int layoutType;
        public int sizeMode;
        public int topSpace;
        public int bottomSpace;
        public int marginStart;
        /**
         * The default provider returns sizeMode unchanged.
         */
        public ValueProvider valueProvider = new DefaultValueProvider();
        public int cutoutMode = -1;
        public String key;
        public int width;
        public int height;
        public int gravity;
        public float dimAmount;
        /**
         * The dialog constructor also treats a themeRes of 0 as this default.
         */
        public int themeRes = DialogThemes.dialogTheme;
        protected String customKey;
        public boolean expandable;
        /**
         * Sheet hiding requires both this flag and cancelable.
         */
        public boolean interceptTouches = true;
        public boolean windowFeatureEnabled = true;
        public boolean saveState = true;
        public boolean keepScreenOn;
        public boolean draggable;
        // Names the media dialogs use (app.music.util.DialogFactory): immersiveNavigation is taken
        // as navigationBarTint; titleTextSize is in px; layoutId names the media library's layout
        // for the dialog; the button colours and backgrounds style the positive/negative buttons.
        public boolean immersiveNavigation;
        public float titleTextSize;
        public int layoutId;
        public int positiveButtonColor;
        public int negativeButtonColor;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;


        /**
         * Shared preset values are a white background, both cancel flags, a 0.35 dim and
         * wrap-content height. The sheet preset adds expandable, full width and status-bar tint;
         * the centered preset uses -10 for a 90% width.
         */
        void applyPreset(boolean isBottomSheet) {
            background = new ColorDrawable(Color.WHITE);
            cancelable = true;
            canceledOnOutsideTouch = true;
            dimAmount = 0.35f;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (isBottomSheet) {
                this.bottomSheet = true;
                this.expandable = true;
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                this.statusBarTint = true;
                this.lightStatusBarIcons = false;
                this.statusBarInset = 0;
                this.fullWidth = true;
                this.padding = 0;
                this.dimmed = false;
                windowAnim = DialogThemes.bottomSheetAnimation;
                themeRes = DialogThemes.bottomSheetTheme;
            } else {
                this.bottomSheet = false;
                // -10 means 90% of the screen width
                width = -10;
                windowAnim = DialogThemes.dialogAnimation;
                themeRes = DialogThemes.dialogTheme;
            }
        }

        /**
         * Computes the key once and caches it in customKey, so later calls return the same string
         * whatever context they receive. Without an explicit key, the suffix is the hash of this
         * config's toString(), which ties the key to this config object rather than to a name.
         */
        public String resolveKey(Context context) {
            if (customKey == null) {
                if (key == null) {
                    customKey = context.toString() + toString().hashCode();
                } else {
                    // For example, key "rename" with a context whose string is "MainActivity@5e3f"
                    // gives "MainActivity@5e3frename".
                    customKey = context.toString() + key;
                }
            }
            return customKey;
        }


    }

    public interface ValueProvider {
        int getValue(DialogConfig config);
    }

    /**
     * Lets a config supply an int derived from itself; this default returns the config's sizeMode.
     */
    public static class DefaultValueProvider implements ValueProvider {
        @Override
        public int getValue(DialogConfig config) {
            return config.sizeMode;
        }
    }

    /**
     * Called by show after the platform show, and only when the dialog has a window.
     */
    public interface ShowListener {
        void onShown(Dialog dialog);
    }

    /** The dialogs of one activity (name the video player uses). */
    public static void dismissAll(Activity activity) {
        // Same as dismissForActivity: closes every dialog whose key starts with this activity's
        // toString().
        dismissForActivity(activity);
    }
}
