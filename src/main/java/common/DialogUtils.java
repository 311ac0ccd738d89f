package common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers of the ijoysoft base activity.
 */
public class DialogUtils {

    /**
     * Called after FLAG_FULLSCREEN changed: a full-screen window may draw into the display cutout,
     * a normal one keeps clear of it.
     */
    public static void applyWindowFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            boolean fullscreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            lp.layoutInDisplayCutoutMode = fullscreen
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** (gallery-app) A screen shown as a dialog: transparent full-size window over a dimmed background. */
    public static void applyDialogStyle(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
    }

    /** (gallery-app) A full-screen picker window drawn under the status bar. */
    public static void setupWindow(Activity activity) {
        app.util.StatusBarUtils.makeTransparent(activity);
    }
}
