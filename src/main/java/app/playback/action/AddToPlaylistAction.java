/*
 * Confirm dialog that adds one or more media items to a media set. bindDialog checks the params
 * and fills in the message. onConfirm dismisses the dialog and shows the start toast. It then
 * writes the items to the set on the background executor, resets played state when the set id is
 * 1, dismisses open dialogs and passes the items to the playback router.
 */
package app.playback.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.playback.AudioController;
import app.resources.StringRes;
import app.database4.AsyncExecutor;
import app.database4.MediaDataFacade;
import app.player.PlaybackRouter;
import util.ListUtils;
import util.ToastUtils;
import dialog.DialogView;
import util.MediaSetHelper;

import java.util.List;

public class AddToPlaylistAction extends MenuAction {
    public AddToPlaylistAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void bindDialog(DialogView dialogView) {
        MediaItem item = this.params.getItem();
        MediaSet set = this.params.getSet();
        List<MediaItem> items = this.params.getItems();
        // Needs a set and at least one item source; otherwise the dialog is closed before any text
        // is set.
        if ((item == null && items == null) || set == null) {
            dialogView.dismiss();
            return;
        }
        Context context = dialogView.getContext();
        // A one-element list is treated as a single item, so the message names its title. For
        // example, a list of size 1 shows that item's title, while a list of size 3 shows a
        // lowercased count label.
        if (item == null && items.size() == 1) {
            item = items.get(0);
        }
        if (item != null) {
            dialogView.setMessage(context.getString(StringRes.SINGLE_ITEM_MESSAGE, new Object[]{item.getTitle()}));
        } else {
            dialogView.setMessage(context.getString(StringRes.MULTI_ITEM_MESSAGE, new Object[]{MediaSetHelper.formatCountLabel(items.size()).toLowerCase()}));
        }
        dialogView.setTitleRes(StringRes.BUTTON_CONFIRM);
        dialogView.setConfirmRes(StringRes.BUTTON_CONFIRM);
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
                MediaSet set = AddToPlaylistAction.this.params.getSet();
                List<MediaItem> items;
                // The list wins over the single item when both are set, while bindDialog prefers
                // the single item.
                if (AddToPlaylistAction.this.params.getItems() != null) {
                    items = AddToPlaylistAction.this.params.getItems();
                } else {
                    items = ListUtils.toSingleList(AddToPlaylistAction.this.params.getItem());
                }
                MediaDataFacade.updateMediaItemsSet(set.getId(), items);
                // For set id 1, each item's played state is set to 0 before the audio controller
                // receives the updated items.
                if (set.getId() == 1) {
                    for (MediaItem item : items) {
                        item.setPlayedState(0);
                    }
                    AudioController.getInstance().updateItems(items);
                }
                // Runs on the background thread; refreshData posts the dismissal to the main
                // thread from here.
                AddToPlaylistAction.this.refreshData();
                ToastUtils.show(context, StringRes.REMOVED_MESSAGE);
                PlaybackRouter.getInstance().setPlaylist(items);
            }
        });
    }
}
