package dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one "loading" spinner dialog shown over a screen while it loads; dismiss closes it.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
