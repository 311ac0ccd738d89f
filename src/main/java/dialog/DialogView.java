package dialog;

import android.app.Activity;
import android.view.View;

/**
 * The confirm dialog an app.playback.action.MenuAction fills and answers (app.dialog5.ModeDialogFragment).
 */
public interface DialogView {

    /** The screen showing the dialog. */
    Activity getContext();

    void dismiss();

    void setTitleRes(int strId);

    void setTitle(String text);

    void setMessageRes(int strId);

    void setMessage(String text);

    void setConfirmRes(int strId);

    void setConfirmEnabled(boolean enabled);

    /** Whether the "also delete the file" box is shown. */
    boolean hasCheckBox();

    View getCheckBox();
}
