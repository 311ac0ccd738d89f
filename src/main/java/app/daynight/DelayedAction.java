/*
 * Shows a full-screen overlay window that animates a day or night theme switch, with icons and a
 * Lottie animation chosen by nightMode. The static show method removes any earlier overlay, builds
 * a new instance, keeps weak references to it and its view, then adds the window and schedules
 * dismiss message 0. Each dismissal runs through dismissExisting, which removes the window of the
 * referenced instance, or only its view when the instance was collected, and posts
 * ThemeChangedEvent.
 */
package app.daynight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.R;

import app.events.ThemeChangedEvent;
import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import util.AppContext;
import util.Logger;

/**
 * Full-screen overlay shown when switching between day and night mode. It removes itself
 * shortly after its animation ends or after five seconds.
 */
public class DelayedAction implements ThemeManager.OnThemeChangeListener {
    /**
     * Stops show from running again while a call is in progress; it is cleared at the end of show
     * even when an exception was swallowed.
     */
    private static volatile boolean showing;
    private long windowTime;
    private Context context;
    private WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams params;
    private DismissHandler handler;
    private DismissCallback callback;
    /**
     * True from showWindow until removeWindow; dismissExisting removes the window only when it is
     * set.
     */
    private boolean shown = false;
    private boolean nightMode = false;

    private AppCompatImageView topIcon, bottomIcon;
    private LottieAnimationView animationView;
    /**
     * Weak references let a finished overlay be collected; instanceView lets dismissExisting still
     * remove a window whose instance is already gone.
     */
    private static WeakReference<DelayedAction> instance;
    private static WeakReference<View> instanceView;

    private DelayedAction(Context context) {
        this.context = AppContext.getInstance().getCurrentContext();
        if (this.context == null) {
            this.context = context;
        }
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        handler = new DismissHandler();
        initParams();
        initViews();
    }

    private void removeWindow() {
        if (windowManager != null && view != null) {
            shown = false;
            try {
                if (animationView != null) {
                    // The listener is detached before cancelling so that the cancel cannot queue
                    // another dismiss message.
                    animationView.removeAnimatorListener(animatorListener);
                    if (animationView.isAnimating()) {
                        animationView.cancelAnimation();
                    }
                }
                // If removal throws, for example because the view is no longer attached, the
                // exception is ignored and no ThemeChangedEvent is posted.
                windowManager.removeViewImmediate(view);
                EventBus.getDefault().post(new ThemeChangedEvent());
                Logger.log("DebugLog", "DayNightModeWindow remove");
            } catch (Exception ignore) {
            }
        }
    }

    private static void dismissExisting() {
        if (instance != null) {
            DelayedAction existing = instance.get();
            if (existing != null) {
                if (existing.isShown()) {
                    existing.removeWindow();
                }
                if (existing.handler != null) {
                    // Drops any pending dismiss so an old timer cannot later remove the next
                    // overlay.
                    existing.handler.removeMessages(0);
                }
            } else if (instanceView != null) {
                WindowManager manager = (WindowManager) AppContext.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
                View view = instanceView.get();
                if (manager != null && view != null) {
                    try {
                        manager.removeViewImmediate(view);
                        EventBus.getDefault().post(new ThemeChangedEvent());
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    private void initParams() {
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, PixelFormat.TRANSPARENT);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.systemUiVisibility = 67110656;
        params.type = 1999;
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;
    }

    private void initViews() {
        view = View.inflate(context, R.layout.delayed_action, null);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The theme listener lives only while the view is attached. The callback fires
                // when the overlay appears, not when it goes away.
                ThemeManager.getInstance().addListener(DelayedAction.this);
                if (callback != null) {
                    callback.onDismiss();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ThemeManager.getInstance().removeListener(DelayedAction.this);
            }
        });
        topIcon = view.findViewById(R.id.topIcon);
        bottomIcon = view.findViewById(R.id.image);
        animationView = view.findViewById(R.id.animationView);
        animationView.addAnimatorListener(animatorListener);

    }

    private boolean isShown() {
        return shown;
    }

    private void showWindow() {
        if (windowManager != null && view != null) {
            shown = true;
            topIcon.setImageResource(nightMode ? R.drawable.drawable7f08013f : R.drawable.drawable7f08013e);
            bottomIcon.setImageResource(nightMode ? R.drawable.drawable7f080145 : R.drawable.drawable7f080144);
            animationView.setAnimation(nightMode ? "night_mode.json" : "day_mode.json");
            windowManager.addView(view, params);
            // After 5000 ms this removes the overlay even if the animation never ends.
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public static void show(Context context, long windowTime, boolean nightMode, DismissCallback callback) {
        if (showing) {
            return;
        }
        showing = true;
        // Any exception while building or adding the window is swallowed, so the caller gets
        // neither an overlay nor an error.
        try {
            // This must run before the references are replaced, or the earlier overlay could no
            // longer be found.
            dismissExisting();
            DelayedAction action = new DelayedAction(context);
            action.windowTime = windowTime;
            action.nightMode = nightMode;
            action.callback = callback;
            instance = new WeakReference<>(action);
            instanceView = new WeakReference<>(action.view);
            action.showWindow();
        } catch (Exception ignore) {
        }
        showing = false;
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs DelayedAction.
     */
    private static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismissExisting();
            }
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Either end of the animation schedules a dismiss after 500 ms, and dismissExisting
            // then also clears the pending 5000 ms message.
            handler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    private void stopAnimation() {
        animationView.pauseAnimation();
    }

    @Override
    public void onThemeChanged() {
        // The animation is paused in place, and the window stays until a dismiss message arrives.
        stopAnimation();
    }
}
