/*
 * Confirm dialog that acts on a single item, on all items of a set, or on a list of items.
 * bindDialog picks the message and whether confirm is enabled. onConfirm resolves the target list,
 * then either erases it through HiddenMediaManager or runs PlayOrAddTask on the background
 * executor. That task deletes the items from the database, then posts PlayOrAddFinishTask to the
 * main thread. The finish task dismisses dialogs, shows a toast and updates the video or audio
 * queue.
 */
package app.playback.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.playback.AudioController;
import app.playback.PlaybackController;
import app.hidemedia.HiddenMediaManager;
import app.database4.AsyncExecutor;
import app.database4.MediaDataFacade;
import app.resources.StringRes;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import dialog.DialogView;

import java.util.List;

public class PlayOrAddItemsAction extends MenuAction {

    /**
     * Static nested class that holds the owner, items, activity and media type, so the background
     * step and the main-thread step share them without an implicit outer reference.
     */
    static class PlayOrAddTask implements Runnable {
        final PlayOrAddItemsAction owner;
        final List<MediaItem> items;
        final Activity activity;
        final int mediaType;

        PlayOrAddTask(PlayOrAddItemsAction owner, List<MediaItem> items, Activity activity, int mediaType) {
            this.owner = owner;
            this.items = items;
            this.activity = activity;
            this.mediaType = mediaType;
        }

        @Override
        public void run() {
            // Runs off the main thread, so all UI work is deferred to the posted finish task.
            MediaDataFacade.deleteMediaItems(this.items, false);
            MainThreadExecutor.getInstance().post(new PlayOrAddFinishTask(this));
        }

        static class PlayOrAddFinishTask implements Runnable {
            final PlayOrAddTask task;

            PlayOrAddFinishTask(PlayOrAddTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                this.task.owner.refreshData();
                ToastUtils.show(this.task.activity, StringRes.DONE_MESSAGE);
                // When the activity is a VideoPlayActivity, it is finished and the method returns
                // early, skipping the queue updates and the list-changed notice.
                if (this.task.activity instanceof VideoPlayActivity) {
                    this.task.activity.finish();
                    return;
                } else if (this.task.mediaType == 1) {
                    PlaybackController.getInstance().removeMusicList(this.task.items);
                } else {
                    AudioController.getInstance().replaceQueue(this.task.items);
                }
                AudioController.getInstance().notifyMusicListChanged();
            }
        }
    }

    public PlayOrAddItemsAction(ActionParams actionParams) {
        super(actionParams);
    }

    @Override
    public void bindDialog(DialogView dialogView) {
        int stringRes;
        int mediaType = 0;
        Context context = dialogView.getContext();
        int buttonString;
        if (this.params.getItem() != null) {
            // Confirm is disabled when the single item is a favourite.
            dialogView.setConfirmEnabled(!this.params.getItem().isFavourite());
            buttonString = StringRes.ITEM_MESSAGE_FORMAT;
            dialogView.setMessage(context.getString(buttonString, this.params.getItem().getTitle()));
        } else if (this.params.getSet() != null) {
            // Set id -14 disables confirm. Set kind 0 uses the folder message; any other kind uses
            // the playlist message.
            dialogView.setConfirmEnabled(this.params.getSet().getId() != -14);
            if (this.params.getSet().getKind() == 0) {
                stringRes = StringRes.FOLDER_TITLE;
            } else {
                stringRes = StringRes.PLAYLIST_TITLE;
            }
            dialogView.setMessage(context.getString(stringRes, this.params.getSet().getName()));
        } else {
            // This branch assumes the items list is non-null. An empty list keeps confirm enabled
            // and mediaType at 0, which gives the no-items message. Otherwise the first item's
            // type and favourite flag decide; for example, a favourite first item disables
            // confirm.
            List<MediaItem> mediaItems = this.params.getItems();
            dialogView.setConfirmEnabled(true);
            if (!mediaItems.isEmpty()) {
                mediaType = mediaItems.get(0).getMediaType();
                dialogView.setConfirmEnabled(true ^ mediaItems.get(0).isFavourite());
            }
            if (mediaType == 0) {
                buttonString = StringRes.NO_ITEMS_TITLE;
            } else {
                buttonString = StringRes.ITEMS_TITLE;
            }
            dialogView.setMessageRes(buttonString);
        }
        // The same OK string serves as both title and confirm label, overwriting whatever
        // buttonString held earlier.
        buttonString = StringRes.BUTTON_OK;
        dialogView.setTitleRes(buttonString);
        dialogView.setConfirmRes(buttonString);
    }

    @Override
    public void onCancel(DialogView dialogView) {
    }

    @Override
    public void onConfirm(DialogView dialogView) {
        dialogView.dismiss();
        // When a list of sets is present, nothing happens. Otherwise the item, set and items
        // fields are used, in that priority.
        if (this.params.getSets() == null) {
            List<MediaItem> items;
            int mediaType;
            if (this.params.getItem() != null) {
                items = ListUtils.toSingleList(this.params.getItem());
            } else if (this.params.getSet() != null) {
                // For a set, its items are loaded from the database on the calling thread, using
                // the set's own kind.
                items = MediaDataFacade.queryMediaItems(this.params.getSet().getKind(), this.params.getSet(), false);
            } else {
                items = this.params.getItems();
            }
            // Without a check box, or with it selected, the items are erased instead of processed in the background.
            boolean erase = !dialogView.hasCheckBox() || dialogView.getCheckBox().isSelected();
            // The first item's media type stands for the whole list; an empty list counts as type
            // 0.
            if (items.isEmpty()) {
                mediaType = 0;
            } else {
                mediaType = items.get(0).getMediaType();
            }
            if (erase) {
                // Only a non-empty type 1 list goes straight to HiddenMediaManager with type 1.
                // Every other list goes to handleEmpty, which picks the type from isVideo.
                if (items.isEmpty() || mediaType != 1) {
                    handleEmpty(dialogView.getContext(), items);
                } else {
                    HiddenMediaManager.removeItems(dialogView.getContext(), items, 1, items.get(0).isFavourite(), true);
                }
            } else {
                playOrAddInBackground(dialogView.getContext(), items, mediaType);
            }
        }
    }

    /**
     * The erase branch for lists that are not media type 1: the items are removed the same way,
     * on the queue their kind belongs to (1 video, otherwise audio). An empty list has nothing to
     * remove.
     */
    private void handleEmpty(final Activity activity, List<MediaItem> list) {
        if (!list.isEmpty()) {
            HiddenMediaManager.removeItems(activity, list, list.get(0).isVideo() ? 1 : 0, list.get(0).isFavourite(), true);
        }
    }

    /**
     * Shows the start toast before queueing the task, so feedback appears before the database work
     * begins.
     */
    private void playOrAddInBackground(Activity activity, List<MediaItem> list, int mediaType) {
        showMessage(activity);
        AsyncExecutor.execute(new PlayOrAddTask(this, list, activity, mediaType));
    }
}
