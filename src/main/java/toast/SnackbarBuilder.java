/*
 * Builds a small bottom-centred popup with a message and an optional action button, added directly
 * to the WindowManager rather than shown as a system toast. makeText dismisses any previous popup
 * and tracks the new one through a static weak reference. The caller then sets an action or a
 * duration and calls show. show adds the window after a 100 ms delay on the main-thread executor.
 * A handler message 0, sent durationMs later, dismisses whichever popup is current.
 */
package toast;

import app.res.LayoutIds;
import app.resources.ViewIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.util2.DensityUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.ScreenUtils;

public class SnackbarBuilder implements View.OnClickListener {


    // 服务，WindowManager
    private final WindowManager windowManager;
    /**
     * Set to null once this popup is replaced or dismissed by its timeout, which makes any later
     * or still-pending show do nothing.
     */
    private ToastHandler handler;

    // 上下文
    private final Context context;

    // 布局参数
    private WindowManager.LayoutParams layoutParams;

    // Toast布局
    private View toastView;

    // 消息提示
    private TextView titleView;
    /**
     * Time in milliseconds that the popup stays before message 0 dismisses it.
     */
    private long durationMs = 3000;
    private final Paint paint;

    // 下一步
    private ActionCallback actionListener;

    // 下一步按钮
    private TextView actionView;

    // 当前Toast
    private static WeakReference<SnackbarBuilder> currentToast;

    // 是否显示
    private boolean showing = false;

    // 执行消失
    static void onDelayExpired() {
        dismissCurrent();
    }


    // 执行消失
    private void dismiss() {
        // showing is cleared first, and a failed removal, for example of a view that is no longer
        // attached, is caught and logged.
        if (windowManager != null && toastView != null) {
            showing = false;
            try {
                windowManager.removeViewImmediate(toastView);
            } catch (Exception e) {
                Logger.warn("ToastLog", "Toast已被移除");
            }
        }
    }

    private static void dismissCurrent() {
        // The popup may already have been collected, since only a weak reference is kept; in that
        // case nothing happens.
        if (currentToast != null) {
            SnackbarBuilder toast = currentToast.get();
            if (toast != null) {
                if (toast.isShowing()) {
                    toast.dismiss();
                }
                if (toast.handler != null) {
                    // Removing the pending timeout and dropping the handler stop the old popup
                    // from being shown or timed out again.
                    toast.handler.removeMessages(0);
                    toast.handler = null;
                }
            }
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the builder, and that thread must have one.
     */
    private static class ToastHandler extends Handler {

        ToastHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 执行Toast消失
                case 0:
                    onDelayExpired();
                    break;
            }
        }
    }


    private SnackbarBuilder(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new ToastHandler();
        paint = new Paint();
        // The paint is used only to measure text for the window width in show.
        paint.setTextSize(DensityUtils.spToPx(context, 14));
        initLayoutParams();
        initViews();
    }

    private void initLayoutParams() {
        // The 200 dp width is only a starting value; show replaces it with a width measured from
        // the text.
        layoutParams = new WindowManager.LayoutParams(DensityUtils.dpToPx(context, 200), WindowManager.LayoutParams.WRAP_CONTENT,
                0, 0, PixelFormat.TRANSPARENT);
        // 不获取焦点，窗口外的触摸事件交给后面的窗口处理
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.x = 0;
        // With bottom gravity, y lifts the popup 120 dp above the bottom edge.
        layoutParams.y = DensityUtils.dpToPx(context, 120);
    }

    /**
     * 初始化Toast样式视图
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        toastView = LayoutInflater.from(context).inflate(LayoutIds.layout_toast, null);
        titleView = toastView.findViewById(ViewIds.toast_message);
        actionView = toastView.findViewById(ViewIds.toast_action);
        actionView.setOnClickListener(this);
    }

    /**
     * 是否显示
     *
     * @return 显示true，不显示false
     */
    private boolean isShowing() {
        return showing;
    }

    public static SnackbarBuilder makeText(Context context, String message, String undo) {
        // Only one popup is tracked, so the previous one is dismissed and its timeout cancelled
        // before the new one is built.
        dismissCurrent();
        SnackbarBuilder toast = new SnackbarBuilder(context);
        currentToast = new WeakReference<>(toast);
        toast.setTitleText(message);
        toast.setActionText(undo);
        return toast;
    }


    public static SnackbarBuilder make(Context context, String message, String action) {
        return makeText(context, message, action);
    }

    public SnackbarBuilder setAction(final View.OnClickListener listener) {
        return setActionListener(listener::onClick);
    }

    private void setActionText(String text) {
        if (actionView != null) {
            // Null or empty text hides the button.
            if (TextUtils.isEmpty(text)) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(text);
            }
        }
    }

    /**
     * 设置消息
     */
    private void setTitleText(String text) {
        if (titleView != null) {
            if (TextUtils.isEmpty(text)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing; with one, the popup is removed right after the
        // callback, and the later timeout finds it no longer showing.
        if (actionListener != null) {
            actionListener.onClick(v);
            dismiss();
        }
    }

    public SnackbarBuilder setActionListener(ActionCallback actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public interface ActionCallback {
        void onClick(View view);
    }

    // 设置显示时长
    public SnackbarBuilder setDuration(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }


    public void show() {
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception while adding the window is caught and logged; the popup is marked
                // showing only once its view is added.
                try {
                    if (windowManager != null && toastView != null) {
                        if (handler != null) {
                            // The width is 48 dp plus the measured width of the message and action
                            // text, capped at 0.75 of the screen width: at 2 px per dp with 300 px
                            // of text, 96 + 300 = 396, below the 810 cap of a 1080 screen.
                            layoutParams.width = DensityUtils.dpToPx(context, 48) + (int) (paint.measureText(titleView.getText().toString() + actionView.getText().toString()));
                            layoutParams.width = (int) (Math.min(layoutParams.width, ScreenUtils.getScreenWidth(context) * 0.75f));
                            windowManager.addView(toastView, layoutParams);
                            showing = true;
                            // The timeout is scheduled only after the window has been added, so a
                            // failed add leaves nothing to dismiss.
                            handler.sendEmptyMessageDelayed(0, durationMs);

                        }
                    }
                } catch (Exception e) {
                    Logger.warn("ToastLog", "Toast添加失败: " + e);
                }
            }
        }, 100);
    }
}
