/*
 * Every public helper funnels into toast(), either directly or through toastRes(), which resolves
 * a string resource first. toast() builds the Toast from the application context and shows it
 * inline on the main thread or posts it through the static main-looper handler. lengthOf() maps a
 * millisecond duration to a Toast length. Gravity 0 keeps the default placement; TOP and BOTTOM
 * come from the top and bottom helpers.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast helpers. Every call may come from any thread: the toast is shown on the main thread with
 * the application context, so a finishing activity does not leak.
 */
public final class ToastUtils {

    /**
     * Created once at class load on the main Looper; posts from background threads run here.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    private static void toast(final Context context, final CharSequence text, final int duration, final int gravity) {
        // A null context or null text is ignored without an error.
        if (context == null || text == null) {
            return;
        }
        // Falls back to the given context only when it has no application context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, duration);
                // When gravity is not 0, the toast is placed at that gravity. TOP adds a vertical
                // offset of 200 px; any other gravity gets an offset of 0.
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, gravity == Gravity.TOP ? 200 : 0);
                }
                toast.show();
            }
        };
        // Shown at once on the main thread; from any other thread it is queued and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    private static void toastRes(Context context, int resId, int duration, int gravity) {
        // A resource id of 0 is ignored; any other id is resolved on the calling thread before the
        // toast is queued.
        if (context == null || resId == 0) {
            return;
        }
        toast(context, context.getString(resId), duration, gravity);
    }

    /** A duration in milliseconds of 3.5 s or more (or Toast.LENGTH_LONG) shows a long toast. */
    private static int lengthOf(int duration) {
        // 0 (LENGTH_SHORT) and 2000 give a short toast; 1 (LENGTH_LONG) and 3500 give a long one.
        return duration == Toast.LENGTH_LONG || duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    /**
     * The short-toast aliases from here to showError() all behave alike: short, default position.
     */
    public static void show(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, int resId, int duration) {
        toastRes(context, resId, lengthOf(duration), 0);
    }

    public static void show(Context context, CharSequence text, int duration) {
        toast(context, text, lengthOf(duration), 0);
    }

    public static void showToast(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showToastRes(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showToastText(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showShortToast(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    /**
     * The two showLongToast overloads always use LENGTH_LONG and skip lengthOf().
     */
    public static void showLongToast(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_LONG, 0);
    }

    public static void showLongToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG, 0);
    }

    public static void showText(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showTextRes(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showMessage(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showMessage(Context context, int resId) {
        showMessageRes(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showResource(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showRes(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showError(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, 0);
    }

    /**
     * Shown at the top, 200 px below the edge.
     */
    public static void showTopToastRes(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, Gravity.TOP);
    }

    /**
     * Gravity.BOTTOM is not TOP, so the vertical offset is 0.
     */
    public static void showBottomToastRes(Context context, int resId) {
        toastRes(context, resId, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /** The duration argument is ignored: the editors' short messages always show briefly. */
    public static void showToast(Context context, int resId, int duration) {
        showToast(context, resId);
    }
}
