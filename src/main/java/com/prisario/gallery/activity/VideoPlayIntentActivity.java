/*
 * Plays a video opened through an intent's data URI instead of relying on the shared player's
 * current entry. initPlayer replaces the base start-up: it reads the URI,
 * loadDataInBackgroundThread resolves it to the album's entries and the opened item's index, and
 * onDataLoaded sets that list as the player's playlist and starts playback. A URI that resolves to
 * no image becomes a one-entry list holding the URI string. The event handlers follow the base
 * class but drop the last-position seek and first-preparation tracking, and the menu offers only
 * the shared item.
 */
package com.prisario.gallery.activity;

import actionmenu.MenuItem2;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.concurrent.ThreadPools;
import app.gallery.album.AlbumHelper;
import app.gallery.image.DefaultHolder;
import app.gallery.image.ImageHolder;
import events.SubtitleDownloadEvent;
import app.gallery.image.SubtitleOffsetEvent;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.res.StringIds2;
import app.subtitle.SubtitleLoader;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

import events.PlayModeEvent;
import events.PlayCompleteEvent;
import events.PositionEvent;
import events.PlayingEvent;
import events.PreparedEvent;
import events.SubtitleChangeEvent;
import events.VideoChangeEvent;

import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayIntentActivity extends VideoPlayActivity {

    /**
     * URI from the current intent, read on the background load thread.
     */
    private Uri dataUri;
    /**
     * Index of the opened item in the loaded list; set on the background thread and read in
     * onDataLoaded, and left at 0 for the one-entry fallback.
     */
    private int selectedIndex = 0;

    /**
     * First match by path; with no match the result is 0, so playback starts at the first entry.
     * Example: paths a, b, c with value b give 1; value d gives 0.
     */
    private int indexOfEntity(ImageEntity value, List<ImageEntity> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            ImageEntity item = list.get(i);
            if (item.getPath().equals(value.getPath())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Unlike the base initPlayer, it returns right after finish on a missing entry, pushes the
     * current play state to the UI, and starts playing instead of pausing.
     */
    private void startPlayback() {
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        if (currentEntity == null || TextUtils.isEmpty(currentEntity.getPath())) {
            finish();
            return;
        }
        onMediaPlayStateChanged(PlayingEvent.of(PlayerManager.getInstance().isPlaying()));
        onSubtitleSettingChanged(DefaultHolder.create());
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
        PlayerManager.getInstance().play();
    }

    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createFromResId(StringIds2.menu_shared));
        return items;
    }

    /**
     * With no data URI a toast shows and the activity ends; with a null intent nothing happens.
     */
    @Override
    protected void initPlayer() {
        Intent intent = getIntent();
        if (intent != null) {
            dataUri = intent.getData();
            if (dataUri == null) {
                ToastUtils.showRes(this, StringIds2.open_failed);
                AndroidUtil.end(this);
                return;
            }
            loadData();
        }
    }

    /**
     * A resolved image is saved to the database when absent, then every image of its bucket is
     * loaded using AppFlags.repeatMode and the opened one located by path. An unresolved URI gives
     * an entry of type 3 with the URI string as path.
     */
    @Override
    protected Object loadDataInBackgroundThread(Object arg) {
        List<ImageEntity> imageList = new ArrayList<>();
        ImageEntity image = AlbumHelper.getImageByUri(this, dataUri);
        if (image == null) {
            ImageEntity vo = new ImageEntity();
            vo.setPath(dataUri.toString());
            vo.setType(3);
            imageList.add(vo);
            return imageList;
        }
        if (ImageDatabase.getInstance().getImageByPath(image.getPath()) == null) {
            ImageDatabase.getInstance().saveImage(image);
        }
        GroupEntity entity = new GroupEntity();
        entity.setBucketId(image.getBucketId());
        imageList.addAll(ImageDatabase.getInstance().getGroupImages(entity, AppFlags.repeatMode));
        selectedIndex = indexOfEntity(image, imageList);
        return imageList;
    }

    /**
     * The bounds check skips an empty list; the opened entry becomes current with the whole list
     * as playlist, then playback starts.
     */
    @Override
    protected void onDataLoaded(Object arg, Object data) {
        List<ImageEntity> list = (List<ImageEntity>) data;
        if (0 <= selectedIndex && selectedIndex < list.size()) {
            ImageEntity entity = list.get(selectedIndex);
            PlayerManager.getInstance().setPlaylist(list, entity, 0);
            startPlayback();
        }
    }

    @Subscribe
    @Override
    public void onMediaDisplayChanged(PlayModeEvent event) {
        if (event.getMode().getType() != 1) {
            finish();
        }
    }

    @Subscribe
    @Override
    public void onMediaPlayStateChanged(PlayingEvent event) {
        subtitleView.setPlaying(event.isPlaying());
        if (event.isPlaying()) {
            hideAdsLayout();
        }
    }

    /**
     * No seek to a last position here: each prepare only resets the scale to factor 1 and shows
     * the texture.
     */
    @Subscribe
    @Override
    public void onMediaPrepared(PreparedEvent event) {
        if (event.isPrepared()) {
            applyScale(scaleMode, true, false);
            textureView.setAlpha(1.0f);
        }
    }

    /**
     * setIntent makes initPlayer read the new URI, so opening another video reloads the playlist
     * in the same activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initPlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        if (event.getPath() == null) {
            ToastUtils.showText(this, getString(StringIds2.subtitle_download_failed, event.getSubtitle().getName()));
        } else {
            ToastUtils.showText(this, getString(StringIds2.subtitle_download_succeeded, event.getSubtitle().getName()));
        }
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
    }

    /**
     * Same as the base handler, but the database write runs on the IO executor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onSubtitleLoadResult(ImageHolder event) {
        subtitleView.setSubtitle(event.getImage(), event.getDetail());
        if (event.getImage() != null && event.getImage().isSubtitleSupported() && event.getDetail() != null) {
            ImageEntity entity = event.getImage();
            entity.setSubtitlePath(event.getDetail().getName());
            ThreadPools.getIoExecutor().execute(() -> HideDbManager.getInstance().updateSubtitle(entity));
        }
        subtitleDragLayout.setEnabled(VideoSettings.getInstance().isSubtitleEnabled() && event.getDetail() != null);
    }

    @Subscribe
    @Override
    public void onSubtitleOffset(SubtitleOffsetEvent event) {
        subtitleView.setCurrentTime(PlayerManager.getInstance().getPosition());
    }

    @Subscribe
    @Override
    public void onSubtitleSettingChanged(DefaultHolder event) {
        subtitleView.setStyle(VideoSettings.getInstance().getSubtitleColor(), VideoSettings.getInstance().getSubtitleBackground());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VideoSettings.getInstance().getSubtitleSize());
        subtitleDragLayout.setAlignment(VideoSettings.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(VideoSettings.getInstance().isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        subtitleView.setOutline(VideoSettings.getInstance().getOutlineColor(), VideoSettings.getInstance().getOutlineWidth());
        subtitleView.setEdge(VideoSettings.getInstance().getEdgeColor(), VideoSettings.getInstance().getEdgeWidth());
        subtitleView.setOffset(VideoSettings.getInstance().getOffsetX(), VideoSettings.getInstance().getOffsetY());
        subtitleDragLayout.setEnabled(VideoSettings.getInstance().isSubtitleEnabled());
    }

    /**
     * Ignored until startPlayback sets currentEntity, so events before the playlist loads change
     * nothing; a new path resets scale and hides the texture.
     */
    @Subscribe
    @Override
    public void onVideoChanged(VideoChangeEvent event) {
        if (currentEntity != null) {
            ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
            if (!currentEntity.getPath().equals(entity.getPath())) {
                scaleMode = 0;
                textureView.setAlpha(0f);
            }
            currentEntity = entity;
            if (subtitleDragLayout != null && subtitleView != null) {
                subtitleDragLayout.setVideo(currentEntity);
                SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
            }
        }
    }

    @Subscribe
    @Override
    public void onVideoPlayComplete(PlayCompleteEvent event) {
        if (AppPreferences.getInstance().isAutoPlayVideo()) {
            finish();
        }
    }

    @Subscribe
    @Override
    public void onVideoProgressChanged(PositionEvent event) {
        subtitleView.setCurrentTime(event.getPosition());
    }

    @Subscribe
    @Override
    public void onVideoSubtitleChange(SubtitleChangeEvent event) {
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setVideo(currentEntity);
            SubtitleLoader.loadSubtitle(currentEntity, subtitleView);
        }
    }
}
