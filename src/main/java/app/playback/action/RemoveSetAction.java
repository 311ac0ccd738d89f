/*
 * Confirm dialog that deletes one media set. bindDialog closes the dialog for a missing set or a
 * negative id; otherwise it names the set in the message. onConfirm deletes the set on the
 * background executor, then dismisses dialogs, shows a toast and notifies the audio controller.
 */
package app.playback.action;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaSet;

import app.playback.AudioController;
import app.resources.StringRes;
import app.database4.AsyncExecutor;
import app.database4.MediaDataFacade;
import util.ToastUtils;
import dialog.DialogView;

import java.util.Arrays;

public class RemoveSetAction extends MenuAction {
    public RemoveSetAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void bindDialog(DialogView dialogView) {
        MediaSet set = this.params.getSet();
        // Id 0 passes this check here, although the factory routes only positive ids to this
        // class.
        if (set == null || set.getId() < 0) {
            dialogView.dismiss();
            return;
        }
        dialogView.setTitleRes(StringRes.BUTTON_OK);
        dialogView.setMessage(dialogView.getContext().getString(StringRes.SET_REMOVE_MESSAGE, new Object[]{set.getName()}));
        dialogView.setConfirmRes(StringRes.BUTTON_OK);
    }

    @Override
    public void onCancel(DialogView dialogView) {
    }

    @Override
    public void onConfirm(DialogView dialogView) {
        dialogView.dismiss();
        final Activity context = dialogView.getContext();
        showMessage(context);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The single set is wrapped in a one-element list to fit the bulk delete call.
                MediaDataFacade.deleteMediaSets(Arrays.asList(new MediaSet[]{RemoveSetAction.this.params.getSet()}));
                RemoveSetAction.this.refreshData();
                ToastUtils.show(context, StringRes.DONE_MESSAGE);
                AudioController.getInstance().notifyMusicListChanged();
            }
        });
    }
}
