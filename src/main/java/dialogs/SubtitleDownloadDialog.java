/*
 * Shows the progress dialog for a subtitle search or download and turns the outcome into user
 * feedback. The dialog delegates its view and its cancel rules to a SubtitleDownloadPresenter
 * stored in footer, and forwards both SubtitleListener callbacks to it. The presenter ignores
 * results for other requests, closes this dialog through its overridden onShow and closes
 * CommonBaseDialog dialogs. A search result opens a subtitle list or shows a message, while a
 * finished download is registered with the media store, attached to the video entity, saved to the
 * matching database on a background executor, and finally announced on the UI thread through the
 * player, EventBus and a toast.
 */
package dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import concurrent.ThreadPools;

import app.data.ImageDatabase;

import app.database3.HideDbManager;

import events.SubtitleDownloadEvent;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;

import app.dialog3.CommonBaseDialog;

import videoplayer.PlayerManager;

import app.res.LayoutIds;
import app.res.StringIds;

import subtitle.SubtitleListener;

import ui.BaseDialog;
import ui.DialogPart;

import util.CompareUtils;
import util.ListUtils;
import util.NetworkUtils;
import util.ToastUtils;

import java.util.ArrayList;

public class SubtitleDownloadDialog extends BaseDialog implements SubtitleListener {

    /**
     * The overridden onShow makes the presenter dismiss this dialog, and the dialog passes itself
     * as listener so a list dialog opened from search results reports back through it.
     */
    protected SubtitleDownloadDialog(Context context, SubtitleRequest request, SubtitleInfo subtitleInfo) {
        super(context);
        footer = new SubtitleDownloadPresenter(context, request, subtitleInfo, this) {
            @Override
            public void onShow() {
                SubtitleDownloadDialog.this.dismiss();
            }
        };
    }

    @Override
    public void onSubtitleSearchResult(SubtitleRequest request, ArrayList<SubtitleInfo> results) {
        // The instanceof check guards the cast, so with any other footer type the result is
        // dropped.
        if (footer instanceof SubtitleDownloadPresenter) {
            ((SubtitleDownloadPresenter) footer).onSubtitleSearchResult(request, results);
        }
    }

    @Override
    public void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo subtitleInfo, String subFilePath) {
        if (footer instanceof SubtitleDownloadPresenter) {
            ((SubtitleDownloadPresenter) footer).onSubtitleDownloaded(request, subtitleInfo, subFilePath);
        }
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    /**
     * Back presses close the dialog only when a SubtitleInfo was given, that is while downloading;
     * during a search it cannot be cancelled.
     */
    @Override
    protected boolean isCancelable() {
        return footer.isEnabled();
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        // Outside touches follow the same rule as back presses.
        return footer.isEnabled();
    }

    public static class SubtitleDownloadPresenter extends DialogPart {

        private final SubtitleRequest request;
        private final SubtitleInfo info;
        /**
         * Cached at construction; isEnabled returns it.
         */
        private final boolean hasInfo;
        private final SubtitleListener listener;

        public SubtitleDownloadPresenter(Context context, SubtitleRequest request, SubtitleInfo info, SubtitleListener listener) {
            super(context);
            this.request = request;
            this.info = info;
            this.hasInfo = info != null;
            this.listener = listener;
        }

        /**
         * Runs on the UI thread after the database write: refreshes the player's entity, posts the
         * download event and a DataEvent, then shows a success toast with the subtitle title.
         */
        private void finishDownload(ImageEntity imageEntity, SubtitleRequest request, SubtitleInfo subtitleInfo, String subFilePath) {
            PlayerManager.getInstance().updateEntityInfo(imageEntity);
            EventBus.getDefault().post(new SubtitleDownloadEvent(request, subtitleInfo, subFilePath));
            EventBus.getDefault().post(DataEvent.of(0));
            ToastUtils.showText(context, context.getString(StringIds.subtitle_download_success, subtitleInfo.getTitle()));
        }

        /**
         * Runs on the background executor; an entity in the privacy area is written to the hidden
         * database and any other to the image database, then work moves to the UI thread.
         */
        private void saveSubtitleFile(ImageEntity imageEntity, SubtitleRequest request, SubtitleInfo subtitleInfo, String subFilePath) {
            if (imageEntity.isInPrivacy()) {
                HideDbManager.getInstance().updateSubtitle(imageEntity);
            } else {
                ImageDatabase.getInstance().updateSubtitle(imageEntity);
            }
            ((BaseActivity) context).runOnUiThread(() -> finishDownload(imageEntity, request, subtitleInfo, subFilePath));
        }

        @Override
        public void onShow() {
        }

        @Override
        public View createView() {
            return LayoutInflater.from(context).inflate(LayoutIds.dialog_subtitle_download, null);
        }

        @Override
        public boolean isEnabled() {
            return hasInfo;
        }

        public void hideLoading() {
            CommonBaseDialog.dismissAll();
        }

        /**
         * Results for any other request are ignored; a matching one closes this dialog and the
         * loading dialogs before anything else, and a null path is reported as a failed download.
         */
        public void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo subtitleInfo, String subFilePath) {
            if (!CompareUtils.isEqual(this.request, request)) {
                return;
            }
            onShow();
            hideLoading();
            if (subFilePath == null) {
                ToastUtils.showText(context, context.getString(StringIds.subtitle_download_failed, subtitleInfo.getTitle()));
                return;
            }
            // Register the downloaded subtitle file with the media store
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.TITLE, subtitleInfo.getTitle());
            // The time is stored in whole seconds, so 12,345 ms becomes 12 through integer
            // division.
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put("media_type", 0);
            values.put(MediaStore.Video.VideoColumns.DATA, subFilePath);

            Uri uri = null;
            // An insert failure is swallowed; the scan broadcast is still sent, with a null uri.
            try {
                uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            } catch (Exception e) {
                //ignore
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);

            // The entity is changed here on the calling thread before the background save, and
            // offset and position start again at 0 for the new file.
            ImageEntity imageEntity = request.getImageEntity();
            imageEntity.setSubtitlePath(subFilePath);
            imageEntity.setSubtitleOffset(0);
            imageEntity.setSubtitlePosition(0);

            ThreadPools.getPrimaryExecutor().execute(() -> saveSubtitleFile(imageEntity, request, subtitleInfo, subFilePath));
        }

        public void onSubtitleSearchResult(SubtitleRequest request, ArrayList<SubtitleInfo> result) {
            // Only a search, where no SubtitleInfo was given, handles search results, and only for
            // the matching request.
            if (info != null || !CompareUtils.isEqual(this.request, request)) {
                return;
            }
            onShow();
            hideLoading();
            if (ListUtils.getSize(result) > 0) {
                DetailDialog.showSubtitleListDialog(context, request, result, listener);
            } else {
                // An empty result is reported as not found when online and as a network error when
                // offline.
                if (NetworkUtils.isConnected(context)) {
                    ToastUtils.show(context, StringIds.subtitle_not_found);
                } else {
                    ToastUtils.show(context, StringIds.subtitle_network_error);
                }
                // In picture-in-picture mode playback is started again after an empty search.
                if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).isInPipMode()) {
                    PlayerManager.getInstance().playCurrent();
                }
            }
        }
    }
}
