/*
 * Shows an action sheet for one media item inside a set. The sheet is titled with the item's
 * category and has share and info buttons in its header for items that are not network items. The
 * item, the set and the list arrive through the constructor, and the set and item are also put in
 * the arguments so that readArguments can restore them. buildItems lists delete, info and add-to
 * for network items, and rename and add-to for the rest. onItemClick dismisses the sheet, then
 * picks an action by the entry's title resource and opens dialogs, changes playback, or runs
 * storage and database work.
 */
package app.sheet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.res.DrawableRes;
import app.resources.ViewIds;
import app.resources.StringRes;

import app.concurrent.ThreadPools;
import app.database4.MediaDataFacade;
import mediadialog.DialogHelper;
import app.dialog2.MediaInfoDialog;
import app.dialog5.ModeDialogFragment;
import app.gift.select.GiftResolver;
import app.music.util.AudioFileChecker;
import app.music.util.ModeChooserDialog;
import app.music.util.PlaylistActions;
import app.playback.MediaListUtils;
import app.playback.PlaybackController;
import app.playback.action.ActionParams;
import app.wall.AppWallManager;
import app.wall2.GiftDisplayDialog;

import config.Config;

import selection.PlayFilter;

import util.ActionHelper;
import util.FileUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import util.MediaUiUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaItemSheet extends TintedItemSheet implements View.OnClickListener {
    /**
     * Set by the constructor or by readArguments; setupHeader, getHeaderTitle and buildItems all
     * dereference it, so it must be non-null before the content view is created.
     */
    private MediaItem mediaItem;
    /**
     * Held only in memory, so it is null after the sheet is recreated.
     */
    private List<MediaItem> items;
    private MediaSet mediaSet;

    /** Used when the system recreates the sheet; the set and the item come back in readArguments. */
    public MediaItemSheet() {
    }

    /**
     * The set and item go both into fields and into the arguments: the fields serve the first
     * creation and the arguments serve recreation.
     */
    public MediaItemSheet(MediaSet mediaSet, MediaItem mediaItem, List<MediaItem> items) {
        this.mediaSet = mediaSet;
        this.items = items;
        this.mediaItem = mediaItem;
        Bundle args = new Bundle();
        args.putParcelable("mediaSet", mediaSet);
        args.putParcelable("mediaItem", mediaItem);
        setArguments(args);
    }

    @Override
    public void readArguments(Bundle args) {
        // Only a recreated sheet lacks its item. The list is not kept (it may be too large for the
        // saved state); only play-next and add-to-queue use it, and the sheet lists neither.
        if (mediaItem == null) {
            mediaSet = args.getParcelable("mediaSet");
            mediaItem = args.getParcelable("mediaItem");
        }
    }

    @Override
    protected void setupHeader(LayoutInflater inflater, LinearLayout header) {
        // Must run first, because the share and info buttons are looked up in header only after
        // TintedItemSheet has added its title bar to it.
        super.setupHeader(inflater, header);
        // Network items hide both buttons; the click listener is still attached to each of them.
        header.findViewById(ViewIds.shareButton).setVisibility(mediaItem.isNetwork() ? View.GONE : View.VISIBLE);
        header.findViewById(ViewIds.shareButton).setOnClickListener(this);
        header.findViewById(ViewIds.infoButton).setVisibility(mediaItem.isNetwork() ? View.GONE : View.VISIBLE);
        header.findViewById(ViewIds.infoButton).setOnClickListener(this);
    }

    @Override
    protected String getHeaderTitle() {
        // A null or empty category leaves the inflated title text as it is, because
        // TintedItemSheet skips empty titles.
        return mediaItem.getCategory();
    }

    @Override
    protected List<ItemEntry> buildItems() {
        // Rows appear on screen in the order they are added here.
        ArrayList<ItemEntry> items = new ArrayList<>();
        if (mediaItem.isNetwork()) {
            items.add(ItemEntry.create(StringRes.delete, DrawableRes.icDelete));
            items.add(ItemEntry.create(StringRes.info, DrawableRes.icInfo));
            items.add(ItemEntry.create(StringRes.addTo, DrawableRes.icAddTo));
        } else {
            items.add(ItemEntry.create(StringRes.rename, DrawableRes.icRename));
            items.add(ItemEntry.create(StringRes.addTo, DrawableRes.icAddTo));
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.shareButton) {
            // The sheet is dismissed before the next screen opens so that it does not stay on top
            // of it.
            dismiss();
            MediaUiUtils.shareMediaItem(hostActivity, mediaItem);
        } else if (id == ViewIds.infoButton) {
            dismiss();
            MediaInfoDialog.newInstance(mediaItem).show(hostActivity.getSupportFragmentManager(), null);
        }
    }

    private boolean isUnassignedSet() {
        // A media id of -1 marks the unassigned set; the delete confirmation receives this flag.
        return mediaSet.getMediaId() == -1;
    }

    /**
     * Opens the video in the video maker app when it is installed, falling back to its
     * editor activity and then to launching the app by package. Otherwise shows the
     * app's gift dialog or opens its link.
     */
    private void launchVideoEditor(Activity activity) {
        // The target app's entry is resolved through the app wall's gift controller, and its
        // installed and direct-download flags decide which path follows.
        GiftEntity gift = AppWallManager.getInstance().getGiftController().selectGift(new GiftResolver("videomaker", "photo.video.maker.music.slideshow"));
        if (gift.isInstalled()) {

            Intent intent = new Intent();
            intent.setAction("com.prisario.videomaker.edit.action");

            // The file path is sent as an extra so that the target app can open the same file.
            intent.putExtra("videomaker_extra_path", mediaItem.getFilePath());
            intent.setPackage(gift.getPackageName());
            try {

                // Returning on success skips both fallbacks.
                hostActivity.startActivity(intent);
                return;
            } catch (Exception ignored) {
            }

            try {
                // Second attempt: an explicit component with the action cleared, so the named
                // activity is started directly.
                intent.setComponent(new ComponentName("photo.video.maker.music.slideshow", "com.prisario.videoeditor.activity.EditorActivity"));
                intent.setAction(null);
                hostActivity.startActivity(intent);
            } catch (Exception ignored) {
                // Last resort: start the package's own launch intent without the file.
                Intent launch = hostActivity.getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
                hostActivity.startActivity(launch);
            }
        } else if (!gift.isDirectDownload()) {
            // Not installed and not a direct download: the gift dialog is shown with no follow-up
            // action.
            GiftDisplayDialog.showGift(activity, gift, null);
        } else {
            // Not installed and a direct download: the download URL is opened instead.
            ActionHelper.openUrl(hostActivity, gift.getDownloadUrl());
        }
    }

    /**
     * Runs the runnable at once when there is no gift, when the gift is a direct download, or when
     * Config.giftDialogEnabled is false; otherwise the gift dialog is shown and the runnable is
     * handed to it.
     */
    private void runAfterAdCheck(Activity activity, Runnable runnable) {
        GiftEntity giftEntity = AppWallManager.getInstance().getGiftController().selectGift(new GiftResolver("videomaker", "photo.video.maker.music.slideshow"));
        if (giftEntity == null || giftEntity.isDirectDownload() || !Config.giftDialogEnabled) {
            if (runnable != null) runnable.run();
        } else {
            GiftDisplayDialog.showGift(activity, giftEntity, runnable);
        }
    }

    @Override
    protected void onItemClick(ItemEntry entry) {
        // Every branch below runs after the sheet is dismissed.
        dismiss();
        if (entry.getTitleRes() == StringRes.playNext) {
            // The play tag for this set and item is recorded before the queue changes.
            PlaybackController.getInstance().setLastTag(ModeChooserDialog.createPlayTag(mediaSet, mediaItem));
            PlaylistActions.playNext(hostActivity, items, mediaItem);
        } else if (entry.getTitleRes() == StringRes.setRingtone) {
        } else if (entry.getTitleRes() == StringRes.convertToMp3) {
            String music = AudioFileChecker.getOutputDirectory();
            // The output path is the directory string joined to the file name with no separator
            // added between them.
            String path = music + FileUtils.getFileName(mediaItem.getPath(), false);
            AudioFileChecker.extractAudio(mediaItem.getPath(), path, "_MP3.mp3");
        } else if (entry.getTitleRes() == StringRes.addToQueue) {
            PlaybackController.getInstance().setLastTag(ModeChooserDialog.createPlayTag(mediaSet, mediaItem));
            PlaylistActions.addToQueue(hostActivity, items, mediaItem);
        } else if (entry.getTitleRes() == StringRes.rename) {
            DialogHelper.showRenameVideoDialog(hostActivity, mediaItem);
        } else if (entry.getTitleRes() == StringRes.trimVideo) {
            // This branch only pauses playback if something is playing, and it does so after the
            // gift check.
            runAfterAdCheck(hostActivity, new Runnable() {
                @Override
                public void run() {
                    if (PlaybackController.getInstance().isPlaying()) {
                        PlaybackController.getInstance().pausePlayback();
                    }
                }
            });
        } else if (entry.getTitleRes() == StringRes.deleteFile) {
            // isUnassignedSet tells the delete dialog whether the item belongs to the unassigned
            // set.
            DialogHelper.confirmDeleteWithMode(hostActivity, mediaItem, 1, isUnassignedSet());
        } else if (entry.getTitleRes() == StringRes.delete) {
            DialogHelper.confirmDeleteItem(hostActivity, mediaItem, 1);
        } else if (entry.getTitleRes() == StringRes.setPrivate) {
        } else if (entry.getTitleRes() == StringRes.addTo) {
            // The add-to dialog gets an ActionParams that carries only this item.
            ModeDialogFragment.newInstance(1, new ActionParams().setItem(mediaItem))
                    .show(hostActivity.getSupportFragmentManager(), null);
        } else if (entry.getTitleRes() == StringRes.removeFromSet) {
            // The database update runs on the IO executor, and the toasts and the event post below
            // also run on that thread.
            ThreadPools.getIoExecutor()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            if (MediaDataFacade.updateMediaItemsSet(mediaSet.getMediaId(),
                                    MediaListUtils.singletonList(
                                            mediaItem))) {
                                ToastUtils.show(hostActivity, StringRes.operationSucceeded);
                                // A PlayFilter for this set's id is posted so that its subscribers
                                // can react to the changed set.
                                EventBus.getDefault()
                                        .post(PlayFilter.of(1, mediaSet.getMediaId()));
                            } else {
                                ToastUtils.show(hostActivity, StringRes.operationFailed);
                            }
                        }
                    });
        } else if (entry.getTitleRes() == StringRes.videoEditor) {
            launchVideoEditor(hostActivity);
        } else if (entry.getTitleRes() == StringRes.share) {
            MediaUiUtils.shareMediaItem(hostActivity, mediaItem);
        } else if (entry.getTitleRes() == StringRes.info) {
            MediaInfoDialog.newInstance(mediaItem).show(hostActivity.getSupportFragmentManager(), null);
        }
    }
}
