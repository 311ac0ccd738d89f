package helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Written from its implementer (app.photoeditor.dialog.TipDialogFactory): builds and shows a dialog
 * whose positive button runs action and negative button runs cancel.
 */
public interface DialogFactory {
    Dialog create(Activity activity, boolean needEncourageReview, DialogInterface.OnClickListener action,
                  DialogInterface.OnClickListener cancel);
}
