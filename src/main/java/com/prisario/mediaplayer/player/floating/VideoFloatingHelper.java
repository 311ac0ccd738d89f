/*
 * Manages a draggable, resizable video overlay window and a second full-screen overlay that
 * appears while the window is dragged, both added through the WindowManager. show() attaches the
 * floating view, routes rendering to a floating surface and registers a configuration-change
 * receiver, while hide() unregisters the receiver and detaches the view. Callbacks from
 * VideoGestureListener move the window (onDrag), resize it from the scale handle (onScale), and
 * close it: onDragStart shows the full-screen overlay, and onTouchDown removes it and stops
 * playback if the last drag left overBottom set. Window size follows the video's aspect ratio
 * through calcVideoSize and calcHeightForWidth, which share curWidth, curHeight and videoRatio
 * with the scaling code. ConfigChangeReceiver maps the window's position and size onto the rotated
 * screen.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import util.AppContext;
import app.util2.DensityUtils;
import util.Logger;
import util.ScreenUtils;

import app.playback.PlaybackController;
import app.player.PlaybackRouter;
import app.player.SurfaceTarget;
import resources.AnimStyles;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.startup.RuntimeFlags;
import app.music.util.ToolbarThemer;

public class VideoFloatingHelper implements VideoGestureListener.GestureCallback {

    /**
     * Application-wide context from AppContext, used for the window service, layout inflation,
     * receiver registration and dp conversion.
     */
    private final Context context;
    private final WindowManager windowManager;
    /**
     * Live parameters of the floating window: x, y, width and height are its current position and
     * size, changed by dragging, scaling and rotation and pushed with updateViewLayout.
     */
    private final LayoutParams layoutParams;
    /**
     * Created on the first show() and reused afterwards, including after hide().
     */
    private VideoFloatingView floatingView;

    /**
     * Read once in the constructor and not refreshed on rotation; halfScreenWidth and maxWidth are
     * derived from it.
     */
    private int screenWidth;
    private int halfScreenWidth;
    private int maxWidth;
    /**
     * Last computed floating size, kept between calls so calcVideoSize starts clamping from the
     * previous size.
     */
    private int curHeight;
    private int curWidth;
    /**
     * Set by onDrag when the window's bottom passes the display height plus 20dp, read by
     * onTouchDown, and cleared by show().
     */
    private boolean overBottom = false;
    private int posX;
    private int posY;
    /**
     * Subtracted from the screen height in computeAvailableHeight to give the usable bottom limit.
     */
    private int statusBarHeight;
    /**
     * Registered in show() and unregistered in removeFloating() or before show() registers a new
     * one.
     */
    private ConfigChangeReceiver configReceiver;
    /**
     * Initial orientation, rewritten by ConfigChangeReceiver; it selects the driven dimension in
     * calcVideoSize and the width limit in onScale.
     */
    private boolean landscape;

    private FrameLayout fullscreenLayout;
    private TextView hintText;
    /**
     * Guards the full-screen overlay so addView runs only when it is absent and removeView only
     * when it was added.
     */
    private boolean fullscreenShown;
    private final WindowManager fullscreenWindowManager;
    private final LayoutParams fullscreenParams;
    /**
     * Video width divided by height, set by calcVideoSize once dimensions are known; the default
     * of 1 gives a square.
     */
    private float videoRatio = 1;

    public VideoFloatingHelper() {
        context = AppContext.getInstance().getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key events and touches outside the window reach
        // the windows below, while FLAG_WATCH_OUTSIDE_TOUCH still reports outside presses.
        layoutParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.windowAnimations = AnimStyles.floatingWindow;
        // For a 1080-pixel screen width, halfScreenWidth is 540, maxWidth 810, and the window
        // starts as an 810×810 square.
        screenWidth = ScreenUtils.getScreenSize(context);
        halfScreenWidth = (int) (screenWidth * 0.5f);
        maxWidth = (int) (screenWidth * 0.75f);
        curWidth = maxWidth;
        curHeight = maxWidth;
        posX = DensityUtils.dp2px(context, 0);
        posY = DensityUtils.dp2px(context, 60);
        statusBarHeight = ToolbarThemer.getStatusBarHeight(context);
        landscape = ScreenUtils.isLandscape(context);
        layoutParams.x = posX;
        layoutParams.y = posY;
        // Both layoutParams dimensions still hold the same constructor default here, so
        // calcVideoSize takes its width >= height branches.
        float[] wh = calcVideoSize();
        layoutParams.width = (int) wh[0];
        layoutParams.height = (int) wh[1];
        // 全屏窗口
        fullscreenWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        fullscreenParams = new LayoutParams();
        fullscreenParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        fullscreenParams.format = PixelFormat.RGBA_8888;
        // The full-screen overlay is not touchable, so during a drag every touch still reaches the
        // floating window beneath it.
        fullscreenParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android8之后的规定需要使用TYPE_APPLICATION_OVERLAY
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            fullscreenParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = LayoutParams.TYPE_PHONE;
            fullscreenParams.type = LayoutParams.TYPE_PHONE;
        }
    }

    /**
     * Forwards a control-scale factor to the view; callers clamp it to 1.1–1.5, 1.1–2 or 1–2
     * first. floatingView must already exist.
     */
    private void applyScale(float s) {
        floatingView.scaleControls(s);
    }

    private void showFloating(boolean showByUser) {
        // Creates the view and its gesture listener only once; later calls just update the
        // showByUser flag.
        if (floatingView == null) {
            floatingView = new VideoFloatingView(context, showByUser);
            floatingView.setGestureDetector(new VideoGestureListener(this));
        } else {
            floatingView.setShowByUser(showByUser);
        }
        // Attaches only when detached, so repeated show() calls never add the same view twice.
        if (floatingView.getParent() == null) {
            // Rendering moves to the floating surface before the window is added; if adding fails
            // and the view stays detached, the catch block moves it back to the default surface.
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createFloating(null), false);
            try {
                windowManager.addView(floatingView, layoutParams);
                // Once attached, the window is moved to (6dp, 60dp), replacing the constructor's
                // (0dp, 60dp), and posX and posY follow.
                layoutParams.x = DensityUtils.dp2px(context, 6);
                layoutParams.y = DensityUtils.dp2px(context, 60);
                posX = layoutParams.x;
                posY = layoutParams.y;
                windowManager.updateViewLayout(floatingView, layoutParams);
            } catch (Exception e) {
                Logger.d("VideoFloatingHelper", e);
                if (floatingView.getParent() == null) {
                    PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
                }
            }
        }
    }

    private void initFullscreenView() {
        // Inflates the close overlay once and caches its hint view; later calls do nothing.
        if (fullscreenLayout == null) {
            fullscreenLayout = (FrameLayout) LayoutInflater.from(context).inflate(LayoutRes.floatingCloseOverlay, null);
            hintText = fullscreenLayout.findViewById(ViewIds.closeHint);
        }
    }

    /**
     * Height for a given width from the player's video size, falling back to the current item's
     * stored size when the player reports zero. For 1920×1080 and w = 810, r ≈ 1.778 and the
     * result is 455; with no size known, w = 540 gives 960.
     */
    private int calcHeightForWidth(int w) {
        MediaItem item = PlaybackController.getInstance().getCurrentMusic();
        int videoWidth = PlaybackController.getInstance().getVideoWidth();
        int videoHeight = PlaybackController.getInstance().getVideoHeight();
        // The fallback is used only when an item exists; otherwise zero dimensions go straight to
        // the fixed-ratio branch.
        if (item != null && (videoWidth == 0 || videoHeight == 0)) {
            videoWidth = item.getWidth();
            videoHeight = item.getHeight();
        }
        float h;
        if (videoHeight == 0 || videoWidth == 0) {
            h = w / 0.5625f;
        } else {
            float r = (float) videoWidth / videoHeight;
            h = w / r;
        }
        return (int) h;
    }

    /**
     * Returns {width, height} for the floating window and updates curWidth, curHeight and
     * videoRatio. If the size is unknown, curWidth is kept and the height is curWidth / 0.5625,
     * leaving curHeight and videoRatio unchanged.
     */
    private float[] calcVideoSize() {
        MediaItem item = PlaybackController.getInstance().getCurrentMusic();
        int videoWidth = PlaybackController.getInstance().getVideoWidth();
        int videoHeight = PlaybackController.getInstance().getVideoHeight();
        if (item != null && (videoWidth == 0 || videoHeight == 0)) {
            videoWidth = item.getWidth();
            videoHeight = item.getHeight();
        }
        float[] wh = new float[2];
        if (videoHeight == 0 || videoWidth == 0) {
            wh[0] = curWidth;
            wh[1] = curWidth / 0.5625f;
        } else {
            float scale = (float) videoWidth / videoHeight;// w/h
            float maxScale = (float) videoWidth / videoHeight;
            videoRatio = maxScale;
            // In landscape the height is clamped to [halfScreenWidth, screenWidth] and the width
            // derived; in portrait the width is clamped and the height derived. When the window's
            // current shape differs from the video's, the value is taken from the opposite
            // dimension. In portrait with screenWidth 1080, a 1920×1080 video and a wide window at
            // curWidth 810, the size becomes 810×455.
            if (maxScale > 1) {
                if (layoutParams.width >= layoutParams.height) {
                    if (landscape) {
                        curHeight = MathUtils.clamp(curHeight, halfScreenWidth, screenWidth);
                        curWidth = (int) (curHeight * scale);
                    } else {
                        curWidth = MathUtils.clamp(curWidth, halfScreenWidth, screenWidth);
                        curHeight = (int) (curWidth / scale);
                    }
                } else {
                    if (landscape) {
                        curHeight = MathUtils.clamp(curWidth, halfScreenWidth, screenWidth);
                        curWidth = (int) (curHeight * scale);
                    } else {
                        curWidth = MathUtils.clamp(curHeight, halfScreenWidth, screenWidth);
                        curHeight = (int) (curWidth / scale);
                    }
                }
            } else {
                if (layoutParams.width >= layoutParams.height) {
                    if (landscape) {
                        curHeight = MathUtils.clamp(curWidth, halfScreenWidth, screenWidth);
                        curWidth = (int) (curHeight * scale);
                    } else {
                        curWidth = MathUtils.clamp(curHeight, halfScreenWidth, screenWidth);
                        curHeight = (int) (curWidth / scale);
                    }
                } else {
                    // Example: in landscape a 1080×1920 video (scale 0.5625) in a tall window with
                    // curHeight 810 keeps height 810 and gets width 455.
                    if (landscape) {
                        curHeight = MathUtils.clamp(curHeight, halfScreenWidth, screenWidth);
                        curWidth = (int) (curHeight * scale);
                    } else {
                        curWidth = MathUtils.clamp(curWidth, halfScreenWidth, screenWidth);
                        curHeight = (int) (curWidth / scale);
                    }
                }
            }
            wh[0] = curWidth;
            wh[1] = curHeight;
        }
        return wh;
    }

    /**
     * The receiver is unregistered first so no rotation callback runs against a detached view; the
     * view is removed only if attached. The render target and the full-screen overlay are left
     * unchanged.
     */
    private void removeFloating() {
        if (configReceiver != null) {
            context.unregisterReceiver(configReceiver);
            configReceiver = null;
        }
        if (floatingView != null && floatingView.getParent() != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                Logger.d("VideoFloatingHelper", e);
            }
        }
    }

    /**
     * Bottom limit for placement: current screen height minus the status bar height read at
     * construction.
     */
    private int computeAvailableHeight(Context context) {
        return ScreenUtils.getScreenHeight(context) - statusBarHeight;
    }

    /**
     * Reads the current width on every call, unlike the screenWidth field cached at construction.
     */
    private int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /**
     * 显示全屏视图，并设置大小
     */
    public void showFullscreen() {
        // Returns early when the overlay is already shown or RuntimeFlags.enabled is set.
        if (fullscreenShown || RuntimeFlags.enabled) {
            return;
        }
        initFullscreenView();
        try {
            // The overlay is added with default parameters and then resized to the real display
            // size plus 64dp in landscape or 24dp in portrait. A 1080×2400 display at density 3 in
            // portrait gives 1080×2472.
            fullscreenWindowManager.addView(fullscreenLayout, fullscreenParams);
            fullscreenShown = true;
            Display display = fullscreenWindowManager.getDefaultDisplay();
            Point dm = new Point();
            display.getRealSize(dm);
            fullscreenParams.width = dm.x;
            if (landscape) {
                fullscreenParams.height = dm.y + DensityUtils.dp2px(context, 64);
            } else {
                fullscreenParams.height = dm.y + DensityUtils.dp2px(context, 24);
            }
            fullscreenWindowManager.updateViewLayout(fullscreenLayout, fullscreenParams);
        } catch (Exception e) {
            Logger.d("VideoFloatingHelper", e);
        }
    }

    public void show(boolean showByUser) {
        // Clearing overBottom stops a drag that ended past the bottom before the last hide from
        // closing the window on the first touch.
        overBottom = false;
        showFloating(showByUser);
        if (hintText != null) {
            hintText.setBackgroundResource(DrawableRes.closeHintNormal);
        }
        // A new receiver is registered on each show(), replacing any earlier one, so
        // removeFloating() has only one to unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        if (configReceiver != null) {
            context.unregisterReceiver(configReceiver);
        }
        configReceiver = new ConfigChangeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(configReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(configReceiver, filter);
        }
    }

    /**
     * On each configuration change, re-reads the orientation, or flips it when
     * RuntimeFlags.enabled is set. It then rescales the floating window's position by the new
     * width-to-height ratio and shrinks or moves the window to fit, using the outer class's static
     * accessors.
     */
    public class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                if (RuntimeFlags.enabled) {
                    landscape = !landscape;
                } else {
                    landscape = ScreenUtils.isLandscape(context);
                }
                // Ratio of the new width to the available height. Landscape at 2400×1080 with a
                // 72-pixel status bar gives 2400 / 1008 ≈ 2.38.
                float scale = getScreenWidthOf(VideoFloatingHelper.this, getContext(VideoFloatingHelper.this))
                        / (getAvailableHeight(VideoFloatingHelper.this, getContext(VideoFloatingHelper.this)) * 1.0f);
                // Nothing changes while the view is missing or detached, for example for a
                // broadcast that arrives after hide().
                if (getWindowManager(VideoFloatingHelper.this) == null || getLayoutParams(VideoFloatingHelper.this) == null
                        || getFloatingView(VideoFloatingHelper.this) == null || getFloatingView(VideoFloatingHelper.this).getParent() == null) {
                    return;
                }
                int curWidth = getLayoutParams(VideoFloatingHelper.this).width;
                int curHeight = getLayoutParams(VideoFloatingHelper.this).height;
                int screenWidth = getScreenWidthOf(VideoFloatingHelper.this, getContext(VideoFloatingHelper.this));
                int screenHeight = getAvailableHeight(VideoFloatingHelper.this, getContext(VideoFloatingHelper.this));
                if (isLandscape(VideoFloatingHelper.this)) {
                    // In landscape x shrinks and y grows by the ratio: with 2.38, x = 600 becomes
                    // 252 and y = 200 becomes 476.
                    getLayoutParams(VideoFloatingHelper.this).x = (int) (getLayoutParams(VideoFloatingHelper.this).x / scale);
                    getLayoutParams(VideoFloatingHelper.this).y = (int) (getLayoutParams(VideoFloatingHelper.this).y * scale);
                    // A window taller than the screen is fitted to the full height at the top,
                    // with width scaled to match. 810×1440 on a 1008 height becomes 567 wide, and
                    // the control scale 567/810 = 0.7 is clamped up to 1.1.
                    if (curHeight > screenHeight) {
                        getLayoutParams(VideoFloatingHelper.this).height = screenHeight;
                        getLayoutParams(VideoFloatingHelper.this).y = 0;
                        getLayoutParams(VideoFloatingHelper.this).width = curWidth * screenHeight / curHeight;
                        float sc = MathUtils.clamp(getLayoutParams(VideoFloatingHelper.this).width / (getMaxWidth(VideoFloatingHelper.this) * 1.0f), 1.1f, 2.0f);
                        applyScaleTo(VideoFloatingHelper.this, sc);
                    } else {
                        // A window that overflows the bottom is pulled up; if less than 10 pixels
                        // would remain above it, it snaps to the top and fills the height.
                        if (getLayoutParams(VideoFloatingHelper.this).y + getLayoutParams(VideoFloatingHelper.this).height > screenHeight) {
                            getLayoutParams(VideoFloatingHelper.this).y = Math.max(0, screenHeight - getLayoutParams(VideoFloatingHelper.this).height);
                            if (getLayoutParams(VideoFloatingHelper.this).y < 10) {
                                getLayoutParams(VideoFloatingHelper.this).y = 0;
                                getLayoutParams(VideoFloatingHelper.this).height = screenHeight;
                            }
                        }
                    }
                } else {
                    // In portrait the mapping is reversed. A window wider than the screen is
                    // fitted to the full width at the left with height scaled; otherwise it is
                    // only pulled left to stay on screen.
                    getLayoutParams(VideoFloatingHelper.this).x = (int) (getLayoutParams(VideoFloatingHelper.this).x * scale);
                    getLayoutParams(VideoFloatingHelper.this).y = (int) (getLayoutParams(VideoFloatingHelper.this).y / scale);
                    if (curWidth > screenWidth) {
                        getLayoutParams(VideoFloatingHelper.this).x = 0;
                        getLayoutParams(VideoFloatingHelper.this).width = screenWidth;
                        getLayoutParams(VideoFloatingHelper.this).height = curHeight * screenWidth / curWidth;
                    } else {
                        if (getLayoutParams(VideoFloatingHelper.this).x + getLayoutParams(VideoFloatingHelper.this).width > screenWidth) {
                            getLayoutParams(VideoFloatingHelper.this).x = Math.max(0, screenWidth - getLayoutParams(VideoFloatingHelper.this).width);
                        }
                    }
                }
                // A single update pushes every change made above.
                getWindowManager(VideoFloatingHelper.this).updateViewLayout(getFloatingView(VideoFloatingHelper.this),
                        getLayoutParams(VideoFloatingHelper.this));
            }
        }
    }


    /**
     * Both branches keep FLAG_NOT_FOCUSABLE; true only adds FLAG_KEEP_SCREEN_ON. The view must be
     * attached for updateViewLayout to succeed.
     */
    public void setFocusable(boolean focusable) {
        if (focusable) {
            layoutParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    @Override
    public void onTouchDown() {
        // Every press removes the overlay that onDragStart shows.
        removeFullscreen();
        // 拖到底部区域后松手则关闭悬浮播放
        if (overBottom) {
            // Rendering is returned to the default surface before playback stops.
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
            PlaybackController.getInstance().stopPlayback(true);
        }
    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public void onTap(View view) {
        // Taps on the scale handle are ignored here because that view resizes the window through
        // onDrag.
        if (view.getId() != ViewIds.scaleHandle) {
            floatingView.toggleControls();
        }
    }

    @Override
    public void onDrag(View view, int dx, int dy) {
        // Bounds are re-read on each event, so they follow rotation.
        int screenWidth = getScreenWidth(context);
        int screenHeight = computeAvailableHeight(context);
        int id = view.getId();
        if (id == ViewIds.scaleHandle) { // 控制条变换视频大小
            onScale(dx);
            return;
        }
        // Moves by the delta, then clamps x to [0, screenWidth - width], with the left clamp
        // applied last. At width 810 on a 1080 screen, x = 300 moved by 50 stops at 270.
        layoutParams.x += dx;
        layoutParams.y += dy;
        if (layoutParams.x + layoutParams.width >= screenWidth) {
            layoutParams.x = screenWidth - layoutParams.width;
        }
        if (layoutParams.x <= 0) {
            layoutParams.x = 0;
        }
        // The bottom clamp applies only when RuntimeFlags.enabled is set; otherwise the window may
        // pass the bottom, which overBottom below relies on. The top is always clamped to 0.
        if (RuntimeFlags.enabled) {
            if (layoutParams.y + layoutParams.height >= screenHeight) {
                layoutParams.y = screenHeight - layoutParams.height;
            }
        }
        if (layoutParams.y <= 0) {
            layoutParams.y = 0;
        }
        // With a 2400-pixel display at density 3, overBottom becomes true once the window's bottom
        // edge reaches 2460.
        overBottom = layoutParams.y + layoutParams.height >= ScreenUtils.getDisplayHeight(context, true) + DensityUtils.dp2px(context, 20);
        if (hintText != null) {
            // The hint turns active only when the overlay has been inflated.
            if (overBottom && fullscreenLayout != null) {
                hintText.setBackgroundResource(DrawableRes.closeHintActive);
            } else {
                hintText.setBackgroundResource(DrawableRes.closeHintNormal);
            }
        }
        posX = layoutParams.x;
        posY = layoutParams.y;
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    @Override
    public void onDragStart() {
        // Shows the overlay with the close hint for the length of the drag.
        showFullscreen();
    }

    @Override
    public void onScale(int dx) {
        int screenHeight = computeAvailableHeight(context);
        int screenWidth = getScreenWidth(context);
        if (layoutParams.x + layoutParams.width > screenWidth) {
            layoutParams.x = screenWidth - layoutParams.width;
            if (layoutParams.x < 10) {
                layoutParams.x = 0;
                windowManager.updateViewLayout(floatingView, layoutParams);
            }
        }
        if (layoutParams.y + layoutParams.height > screenHeight) {
            layoutParams.y = screenHeight - layoutParams.height;
            if (layoutParams.y <= 10) {
                layoutParams.y = 0;
                layoutParams.height = screenHeight;
                windowManager.updateViewLayout(floatingView, layoutParams);
            }
        }
        // Width range is [halfScreenWidth, screenWidth]; in landscape with RuntimeFlags.enabled
        // unset, the top becomes screenWidth × videoRatio, for example 1080 × 1.778 ≈ 1920.
        float minWidth = halfScreenWidth;
        float maxWidth = this.screenWidth;
        if (!RuntimeFlags.enabled && landscape) {
            maxWidth = this.screenWidth * videoRatio;
        }
        int lastWidth = (int) MathUtils.clamp(layoutParams.width + dx, minWidth, maxWidth);
        // Wide window: height comes from calcHeightForWidth and, if taller than the screen, is
        // capped with width recomputed from videoRatio. Width 810 with dx 100 becomes 910×511, and
        // the control scale is 910/810 ≈ 1.12 within [1.1, 1.5].
        if (layoutParams.width >= layoutParams.height) {
            if (layoutParams.width != lastWidth) {
                curWidth = lastWidth;
                int curHeight = calcHeightForWidth(lastWidth);
                if (curHeight > screenHeight) {
                    curHeight = screenHeight;
                    curWidth = (int) (curHeight * videoRatio);
                }
                layoutParams.width = curWidth;
                layoutParams.height = curHeight;
                this.curHeight = curHeight;
                windowManager.updateViewLayout(floatingView, layoutParams);
                if (this.maxWidth != 0) {
                    applyScale(MathUtils.clamp((lastWidth / (this.maxWidth * 1.0f)), 1.1f, 1.5f));
                }
            }
        } else {
            // An unchanged width leaves the window as it is.
            if (layoutParams.width == lastWidth) {
                return;
            }
            // Tall window: height is width / videoRatio, capped the same way. Width 600 at ratio
            // 0.5625 gives height 1066, and the control scale is clamped to [1.1, 2].
            curHeight = (int) (lastWidth / videoRatio);
            if (curHeight > screenHeight) {
                curHeight = screenHeight;
                lastWidth = (int) (curHeight * videoRatio);
            }
            layoutParams.width = lastWidth;
            layoutParams.height = curHeight;
            this.curWidth = lastWidth;
            windowManager.updateViewLayout(floatingView, layoutParams);
            if (this.maxWidth != 0) {
                applyScale(MathUtils.clamp((lastWidth / (this.maxWidth * 1.0f)), 1.1f, 2f));
            }
        }
    }

    public void hide() {
        // Removes only the floating window; the full-screen overlay is removed separately by
        // removeFullscreen().
        removeFloating();
    }

    public void removeFullscreen() {
        try {
            if (fullscreenShown) {
                // The flag is cleared before removeView, so if the removal throws, the overlay
                // still counts as gone.
                fullscreenShown = false;
                fullscreenWindowManager.removeView(fullscreenLayout);
            }
        } catch (Exception e) {
            Logger.d("VideoFloatingHelper", e);
        }
    }

    /**
     * 根据视频尺寸更新悬浮窗大小
     */
    public void updateLayoutSize() {
        // Recomputes the size from the video dimensions, then fits it on screen: bottom overflow
        // moves it up, snapping to the top with full height under 10 pixels, and right overflow
        // moves it left, no further than 0. The view must be attached.
        float[] wh = calcVideoSize();
        layoutParams.width = (int) wh[0];
        layoutParams.height = (int) wh[1];
        int screenHeight = computeAvailableHeight(context);
        int screenWidth = getScreenWidth(context);
        if (layoutParams.y + layoutParams.height >= screenHeight) {
            layoutParams.y = screenHeight - layoutParams.height;
            if (layoutParams.y < 10) {
                layoutParams.y = 0;
                layoutParams.height = screenHeight;
            }
        }
        if (layoutParams.x + layoutParams.width >= screenWidth) {
            layoutParams.x = Math.max(0, screenWidth - layoutParams.width);
        }
        windowManager.updateViewLayout(floatingView, layoutParams);
        if (maxWidth != 0) {
            // Control scale is width / maxWidth, clamped to [1.1, 1.5] for wide windows and [1, 2]
            // for tall ones. A tall window 455 wide with maxWidth 810 gives 0.56, which becomes 1.
            boolean w = layoutParams.width >= layoutParams.height;
            float minScale = w ? 1.1f : 1f;
            float maxScale = w ? 1.5f : 2f;
            applyScale(MathUtils.clamp((layoutParams.width / (maxWidth * 1.0f)), minScale, maxScale));
        }
    }

    /**
     * These static accessors give ConfigChangeReceiver the outer instance's fields and helpers;
     * each returns or forwards to the named member.
     */
    private static boolean isLandscape(VideoFloatingHelper videoFloatingHelper) {
        return videoFloatingHelper.landscape;
    }

    private static WindowManager.LayoutParams getLayoutParams(VideoFloatingHelper videoFloatingHelper) {
        return videoFloatingHelper.layoutParams;
    }

    private static void applyScaleTo(VideoFloatingHelper videoFloatingHelper, float f) {
        videoFloatingHelper.applyScale(f);
    }

    private static int getAvailableHeight(VideoFloatingHelper videoFloatingHelper, Context context) {
        return videoFloatingHelper.computeAvailableHeight(context);
    }

    private static int getScreenWidthOf(VideoFloatingHelper videoFloatingHelper, Context context) {
        return videoFloatingHelper.getScreenWidth(context);
    }

    private static int getMaxWidth(VideoFloatingHelper videoFloatingHelper) {
        return videoFloatingHelper.maxWidth;
    }

    /**
     * Returns null before the first show(), which the receiver checks before touching the window.
     */
    private static VideoFloatingView getFloatingView(VideoFloatingHelper videoFloatingHelper) {
        return videoFloatingHelper.floatingView;
    }

    private static Context getContext(VideoFloatingHelper videoFloatingHelper) {
        return videoFloatingHelper.context;
    }

    private static WindowManager getWindowManager(VideoFloatingHelper videoFloatingHelper) {
        return videoFloatingHelper.windowManager;
    }
}
