/*
 * Adapts an activity's layout to the system bars and keeps a banner spacer in step with a bottom
 * bar and an ad container. Once the content view is ready, it records system bar insets from the
 * content's parent, finds an optional fits-system-windows view and forwards ad size changes to the
 * banner spacer. refreshSystemUi runs when the content is prepared, on resume and when focus
 * returns; it sets fitsSystemWindows, sizes the status bar padding view and sets or clears the
 * sticky immersive navigation flags. The static padding helpers take any context and probe the
 * display cutout while StatusBarUtils.cachedHeight is -1.
 */
package com.android.ijoysoftlib.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.resources.ViewIds;

import listener.ViewSizeListener;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.base.activity.BActivity;

import app.util.StatusBarUtils;

import banner.BannerVisibilityCallback;

import util.MainThreadExecutor;
import util.ScreenUtils;
import app.util2.DensityUtils;
import util.Logger;

public abstract class BBaseActivity extends BActivity implements BannerVisibilityCallback {
    protected View fitsView;
    protected int insetLeft, insetTop, insetRight, insetBottom;
    protected View bannerView;
    protected View bottomBarView;
    private boolean fitsSystemWindows = true;
    /**
     * Stores the system bar insets in the inset fields and returns them unconsumed, so views below
     * the content's parent still receive them.
     */
    private final OnApplyWindowInsetsListener insetsListener = (view, insets) -> {
        setInsets(
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

        return insets;
    };

    // ==================== Static Methods ====================

    public static void applyStatusBarPadding(Context context, View rootView) {
        applyStatusBarPaddingWithCutout(context, rootView, false);
    }

    public static void adjustView(Context context, View rootView, boolean autoCutout) {
        applyStatusBarPaddingWithCutout(context, rootView, autoCutout);
    }

    public static void applyStatusBarPaddingWithCutout(Context context, View rootView, boolean autoCutout) {
        if (rootView != null) {
            // A container is searched for its status bar padding view; any other view is used directly
            View paddingView = rootView;
            if (rootView instanceof ViewGroup) {
                paddingView = rootView.findViewById(ViewIds.statusBarPadding);
            }

            if (paddingView != null) {
                ViewGroup.LayoutParams params = paddingView.getLayoutParams();
                // A view without layout params gets full-width params; their height is set just
                // below.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }

                // Height rule: the status bar height when autoCutout is set, or for a
                // BBaseActivity that neither fits system windows nor ignores the cutout; 0 in
                // every other case, including a context that is not a BBaseActivity.
                boolean shouldAddPadding = false;
                if (autoCutout) {
                    params.height = StatusBarUtils.getStatusBarHeight(context);
                } else if (context instanceof BBaseActivity) {
                    BBaseActivity activity = (BBaseActivity) context;
                    shouldAddPadding = !activity.shouldFitSystemWindows() && !activity.shouldIgnoreCutout();
                    if (shouldAddPadding) {
                        params.height = StatusBarUtils.getStatusBarHeight(context);
                    } else {
                        params.height = 0;
                    }
                } else {
                    params.height = 0;
                }

                paddingView.setLayoutParams(params);
            }

            // On API 28 and above, while cachedHeight is still -1, the cutout is read 500 ms
            // later; when the root insets or the cutout are null, cachedHeight stays -1 and a
            // later call probes again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && StatusBarUtils.cachedHeight == -1) {
                MainThreadExecutor.getInstance().postDelayed(() -> {
                    WindowInsets insets = rootView.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            int top = cutout.getSafeInsetTop();
                            // A safe top inset counts only if it exceeds the status bar height
                            // plus dp2px of 3: with 80 and 9, a top of 120 is cached and a top of
                            // 85 is not. The rerun schedules no second probe because cachedHeight
                            // is no longer -1.
                            if (top > ScreenUtils.getStatusBarHeight(context) + DensityUtils.dp2px(context, 3.0F)) {
                                StatusBarUtils.cachedHeight = top;
                                applyStatusBarPaddingWithCutout(context, rootView, autoCutout);
                                return;
                            }
                            // A cutout no taller than that limit marks the probe done with -2, so
                            // no later call schedules another.
                            StatusBarUtils.cachedHeight = -2;
                        }
                    }
                }, 500L);
            }
        }
    }

    // ==================== Instance Methods ====================

    public void updateFitsSystemWindows() {
        boolean shouldFit = shouldFitSystemWindows();
        Logger.log("WanKaiLog", "FitsSystemWindows = " + shouldFit);

        // The flag goes on the view found by id in onContentViewReady when the layout has one,
        // otherwise on the whole content view.
        if (fitsView != null) {
            fitsView.setFitsSystemWindows(shouldFit);
        } else {
            mContentView.setFitsSystemWindows(shouldFit);
        }
    }

    public void refreshSystemUi() {
        applySystemUi(isImmersiveMode());
    }

    public void applySystemUi(boolean fullscreen) {
        updateFitsSystemWindows();
        applyStatusBarPaddingToContent();

        View decorView = getWindow().getDecorView();
        // Hide the navigation bar with sticky immersive mode
        int uiVisibility = fullscreen
            ? (decorView.getSystemUiVisibility() | (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
            : (decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        // Only the two navigation flags change; every other visibility bit already on the decor
        // view is kept.
        decorView.setSystemUiVisibility(uiVisibility);
    }

    @Override
    public boolean isImmersiveMode() {
        // With immersive mode off, refreshSystemUi clears the navigation flags and
        // shouldFitSystemWindows falls back to its field, unless a subclass overrides this.
        return false;
    }

    @Override
    public boolean allowAppOpenAdShown() {
        boolean result = super.allowAppOpenAdShown();
        Logger.log("WanKaiLog", "allowAppOpenAdShown = " + result);
        return result;
    }

    @Override
    public boolean isExtraFeatureEnabled() {
        return false;
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();

        // With no content view, no insets listener, fits view or ad size forwarding is set up.
        if (mContentView != null) {
            if (mContentView.getParent() != null) {
                // The listener is only installed when the content already has a parent; otherwise
                // the inset fields stay 0.
                ViewCompat.setOnApplyWindowInsetsListener((View) mContentView.getParent(), insetsListener);
            }

            fitsView = mContentView.findViewById(ViewIds.fitsSystemWindowsView);

            BannerAdsContainer adsContainer = mContentView.findViewById(ViewIds.bannerAdsContainer);
            if (adsContainer != null) {
                // Each ad container size change is passed to onBannerHeightChanged, which resizes
                // the banner spacer to match.
                adsContainer.setOnViewSizeChangeListener(new ViewSizeListener() {
                    @Override
                    public void onViewSizeChanged(int width, int height) {
                        onBannerHeightChanged(width, height);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI is reapplied on every resume and whenever the window regains focus, so the
        // flags match isImmersiveMode again after each return.
        refreshSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            refreshSystemUi();
        }
    }

    @Override
    protected void prepareContentView(Bundle savedInstanceState) {
        super.prepareContentView(savedInstanceState);
        refreshSystemUi();
    }

    /**
     * Looks the banner spacer up by id and caches it; while the content view or the spacer is
     * missing it stays null and a later call tries again.
     */
    protected void ensureBannerView() {
        if (bannerView == null && mContentView != null) {
            bannerView = mContentView.findViewById(ViewIds.bannerSpace);
        }
    }

    public boolean isBannerSyncEnabled() {
        return true;
    }

    @Override
    public void setBannerVisibility(int visibility) {
        // The bottom bar is looked up lazily and cached after the first hit.
        if (bottomBarView == null && mContentView != null) {
            bottomBarView = mContentView.findViewById(ViewIds.bottomBar);
        }

        ensureBannerView();

        if (bottomBarView != null) {
            bottomBarView.setVisibility(visibility);
        }

        // The spacer gets the opposite of the bottom bar: VISIBLE makes it GONE, while INVISIBLE
        // or GONE makes it VISIBLE, so space is reserved only while the bar is hidden.
        if (isBannerSyncEnabled() && bannerView != null) {
            bannerView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Immersive mode always yields false; otherwise the answer is the fitsSystemWindows field,
     * which starts true.
     */
    public boolean shouldFitSystemWindows() {
        if (isImmersiveMode()) {
            return false;
        }
        return fitsSystemWindows;
    }

    protected boolean shouldIgnoreCutout() {
        return false;
    }

    public void setInsets(int left, int top, int right, int bottom) {
        insetLeft = left;
        insetTop = top;
        insetRight = right;
        insetBottom = bottom;
    }

    public void onBannerHeightChanged(int width, int height) {
        Logger.log("WanKaiLog", "Banner高度:" + height);
        // A height of 0 or less is ignored, so the spacer keeps its last positive height when the
        // ad container collapses.
        if (height > 0) {
            ensureBannerView();
            if (bannerView != null) {
                ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                params.height = height;
                bannerView.setLayoutParams(params);
            }
        }
    }

    /**
     * Uses the non-autoCutout rule, so the padding height follows shouldFitSystemWindows and
     * shouldIgnoreCutout of this activity.
     */
    public void applyStatusBarPaddingToContent() {
        applyStatusBarPadding(this, mContentView);
    }
}
