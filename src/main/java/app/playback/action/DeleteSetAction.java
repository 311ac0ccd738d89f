/*
 * Confirm dialog for clearing a media set. bindDialog titles the dialog from the set, using fixed
 * strings for set id -9. onConfirm handles that id by asking the audio controller to play from its
 * default queue. For any other set it clears the set in the background, then dismisses dialogs and
 * notifies the audio controller on the main thread.
 */
package app.playback.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaSet;

import app.playback.AudioController;
import app.resources.StringRes;
import app.database4.AsyncExecutor;
import app.database4.MediaDataFacade;
import util.MainThreadExecutor;
import dialog.DialogView;
import util.MediaUiUtils;

public class DeleteSetAction extends MenuAction {
    public DeleteSetAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void bindDialog(DialogView dialogView) {
        MediaSet set = this.params.getSet();
        if (set == null) {
            dialogView.dismiss();
            return;
        }
        Context context = dialogView.getContext();
        dialogView.setConfirmRes(StringRes.CONFIRM_LABEL);
        // Set id -9 gets fixed title and message strings and skips the title lookup; onConfirm
        // checks the same id.
        if (set.getId() == -9) {
            dialogView.setTitleRes(StringRes.CONFIRM_LABEL);
            dialogView.setMessageRes(StringRes.DELETE_MESSAGE);
            return;
        }
        String setTitle = MediaUiUtils.getSetTitle(context, set);
        // A null or empty set title falls back to a fixed title resource.
        if (TextUtils.isEmpty(setTitle)) {
            dialogView.setTitleRes(StringRes.EMPTY_TITLE);
        } else {
            dialogView.setTitle(setTitle);
        }
        dialogView.setMessage(context.getString(StringRes.SET_MESSAGE_FORMAT, new Object[]{set.getName()}));
    }

    @Override
    public void onCancel(DialogView dialogView) {
    }

    @Override
    public void onConfirm(DialogView dialogView) {
        dialogView.dismiss();
        final MediaSet set = this.params.getSet();
        // For id -9 there is no toast and no database work, only the playback call.
        if (set.getId() == -9) {
            AudioController.getInstance().playFromDefaultQueue();
            return;
        }
        final Activity context = dialogView.getContext();
        showMessage(context);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MediaDataFacade.clearMediaSet(set);
                // Posted back to the main thread after the clear, so dialog dismissal and
                // controller updates run on the UI thread. Set id 1 clears the favourite flag on
                // all items; any other set sends a list-changed notice.
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DeleteSetAction.this.refreshData();
                        if (set.getId() == 1) {
                            AudioController.getInstance().setAllFavorite(false);
                        } else {
                            AudioController.getInstance().notifyMusicListChanged();
                        }
                    }
                });
            }
        });
    }
}
