/*
 * A static show method passes an activity and callback to BaseWebDialog.showDialog; the protected
 * constructor passes nulls to the base class.
 */
package browser.webview;

import android.app.Activity;

import app.dialog3.BaseWebDialog;

public class WebDialogHelper extends BaseWebDialog {
    public static void show(Activity context, BaseWebDialog.DialogCallback dialogCallback) {
        BaseWebDialog.showDialog(context, dialogCallback);
    }

    protected WebDialogHelper() {
        super(null, null);
    }
}
