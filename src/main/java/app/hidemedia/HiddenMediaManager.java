/*
 * Moves media files into and out of a hidden state, and also removes, renames and lists them,
 * keeping the media database, play queues and media-change notifier in step. Hidden items are
 * recorded in two stores: JSON files under hideDir (.hide_music for type 0, .hide_video otherwise)
 * and HiddenMediaDao. Listing merges both stores, and unhide or remove clears an item from
 * whichever stores hold it. File moves run as OperationTask jobs on OperationExecutor: onPrepare
 * computes each item's target path, onComplete updates records for each successful item, and a
 * finish listener reports the outcome. Queue updates for type 1 go to PlaybackController; other
 * types go to AudioController.
 */
package app.hidemedia;

import app.datasave.Cancelable;
import operation.OperationListener;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.concurrent.ThreadPools;
import app.database4.HiddenMediaDao;
import app.database4.MediaDataFacade;
import app.download.db.DownloadDao;
import app.filedialog.DefaultDialogLauncher;
import app.filedialog.NamedPathSource;
import app.filedialog.PathSource;
import app.music.util.EditTextUtil;
import app.music.util.SettingsManager;
import app.player.PlaybackRouter;
import app.playback.AudioController;
import app.playback.MediaListUtils;
import app.playback.PlayQueue;
import app.playback.PlaybackController;
import app.resources.StringRes;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.sort.MediaOrderStore;

import org.json.JSONArray;
import org.json.JSONObject;

import util.FileUtils;
import util.IoUtils;
import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.StringUtils;
import util.ToastUtils;
import util.VersionCheck;

import util.AdHelper;
import util.MediaUiUtils;
import util.PrivacyStorage;

import app.file.executor.OperationExecutor;
import media.MediaChangeNotifier;
import app.filetools.MimeTypes;

import task.DocumentFileItem;
import task.ExternalFileItem;
import task.InternalFileItem;
import task.MediaOperationItem;
import fileop.OperationItem;
import task.OperationTask;

public class HiddenMediaManager {
    /**
     * Built once at class load from the external storage root. Both JSON record files live in this
     * folder.
     */
    public static final String hideDir = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    /**
     * Restores hidden items to visible storage. Each item is wrapped by API level:
     * DocumentFileItem on older APIs. On newer APIs it is InternalFileItem when the current file
     * is on external storage or the source path is not, and ExternalFileItem otherwise. The
     * hiddenItems and storedItems lists are shared by the listener callbacks below and refilled
     * for each operation.
     */
    public static void unhideItems(final Context context, List<MediaItem> list, final int type) {
        final List<MediaItem> hiddenItems = new ArrayList();
        final List<MediaItem> storedItems = new ArrayList();
        List<OperationItem<? extends PathSource>> operations = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            MediaItem mediaItem = list.get(i);
            if (!VersionCheck.isNewApi()) {
                operations.add(new DocumentFileItem(mediaItem));
            } else if (PrivacyStorage.isExternalPath(mediaItem.getFilePath()) || !PrivacyStorage.isExternalPath(mediaItem.getSourcePath())) {
                operations.add(new InternalFileItem(mediaItem));
            } else {
                operations.add(new ExternalFileItem(mediaItem));
            }
        }
        final List<MediaItem> items = list;
        OperationTask task = new OperationTask(context, operations);
        task.setCancelable(true);
        task.setLauncher(new DefaultDialogLauncher());
        task.setCallback(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> operation) {
                // Reloaded before every item, so the saveHiddenItems call in onComplete writes a
                // list that already reflects removals made for earlier items in the same task.
                hiddenItems.clear();
                storedItems.clear();
                hiddenItems.addAll(HiddenMediaManager.getHiddenItems(type));
                storedItems.addAll(HiddenMediaManager.loadDatabaseHiddenItems(type, false));
                MediaItem hide = (MediaItem) operation.getData();
                // Items without a recorded source path go to a fresh DCIM path. Otherwise
                // MediaUiUtils.uniqueFilePath derives the target from the original location.
                hide.setTargetPath(hide.getSourcePath() == null ? PrivacyStorage.createDcimFilePath() : MediaUiUtils.uniqueFilePath(hide.getSourcePath()));
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> operation, boolean result) {
                if (result) {
                    NamedPathSource pathSource = (NamedPathSource) operation.getData();
                    // The item is matched by the path it had before the move; getDisplayName is
                    // then used as its new path.
                    MediaItem item = HiddenMediaManager.findItem(items, pathSource.getPath());
                    if (item != null) {
                        // Snapshot taken before any field changes, so the queue calls below
                        // receive the item as it was under its hidden path.
                        MediaItem previous = new MediaItem(item);
                        // An item may be listed in the JSON file, the database, or both. Each
                        // store is cleared only where the item appears.
                        if (hiddenItems.contains(item)) {
                            hiddenItems.remove(item);
                            HiddenMediaManager.saveHiddenItems(hiddenItems, type);
                        }
                        if (storedItems.contains(item)) {
                            HiddenMediaDao.deleteHiddenMedia(item);
                        }
                        item.setFilePath(pathSource.getDisplayName());
                        if (item.isVideo()) {
                            item.setTitle(FileUtils.getTitle(item.getFilePath()));
                        }
                        // Any nonzero state becomes 1; state 0 is kept.
                        if (item.getState() != 0) {
                            item.setState(1);
                        }
                        MediaDataFacade.insertMediaItems(MediaListUtils.singletonList(item));
                        PlayQueue.QueueResult queueResult;
                        if (type == 1) {
                            queueResult = PlaybackController.getInstance().removeMusicList(ListUtils.asList(previous));
                        } else {
                            queueResult = AudioController.getInstance().replaceQueue(ListUtils.asList(previous));
                        }
                        // A null or failed queue result falls back to a general list-changed
                        // notification.
                        if (queueResult == null || !queueResult.isSuccess()) {
                            AudioController.getInstance().notifyMusicListChanged();
                        }
                        // buildContentValues reads the already updated path and title, so it has
                        // to run after the setters above.
                        MediaChangeNotifier.getInstance().insert(item.getFilePath(), HiddenMediaManager.buildContentValues(item));
                        EditTextUtil.scanMediaFile(context, item.getFilePath());
                    }
                }
            }
        });
        task.setFinishListener(new OperationTask.FinishListener() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> list, int count) {
                // count is the number of successful operations. A null list or a count of zero is
                // reported as failure, and the list-changed notification is sent either way.
                if (list == null || count <= 0) {
                    ToastUtils.show(context, StringRes.unhideFailed);
                } else {
                    ToastUtils.show(context, StringRes.unhideSuccess);
                }
                AudioController.getInstance().notifyMusicListChanged();
            }
        });
        OperationExecutor.getInstance().start(task);
    }

    // Appends "_N" before the extension until the path is neither on disk nor in the list.
    private static String makeUniquePath(List<String> list, String path) {
        // A null or empty path is returned unchanged. Example: say FileUtils.getExtension gives
        // ".mp4" for "/a/b.mp4", that file exists, and "/a/b_1.mp4" is in the list. The loop tries
        // "/a/b_1.mp4", then returns "/a/b_2.mp4".
        if (!TextUtils.isEmpty(path)) {
            String extension = FileUtils.getExtension(path, true);
            // base is the path without its extension, so newPath starts out equal to path.
            String base = path.substring(0, path.length() - extension.length());
            String newPath = base + extension;
            int count = 1;
            while (new File(newPath).exists() || list.contains(newPath)) {
                newPath = base + "_" + count + extension;
                count++;
            }
            return newPath;
        }
        return path;
    }

    /**
     * Deletes items in one of two ways. With useTask, an OperationTask of MediaOperationItem
     * operations updates records for each successful item. Without it, the IO executor only
     * updates the database and queues through deleteItems. hidden selects whether successful items
     * are dropped from the hidden records or from the media database.
     */
    public static void removeItems(final Context context, List<MediaItem> list, final int type, final boolean hidden, boolean useTask) {
        if (useTask) {
            List<OperationItem<? extends PathSource>> wrapped = wrapItems(list);
            final List<MediaItem> items = list;
            OperationTask task = new OperationTask(context, wrapped);
            task.setLauncher(new DefaultDialogLauncher());
            task.setCallback(new OperationListener() {
                @Override
                public void onComplete(Context context, OperationItem<? extends PathSource> operation, boolean result) {
                    if (result) {
                        PathSource pathSource = operation.getData();
                        PlayQueue.QueueResult queueResult;
                        MediaItem item = HiddenMediaManager.findItem(items, pathSource.getPath());
                        List list = MediaListUtils.singletonList(item);
                        if (item != null) {
                            // Hidden items are removed from the JSON file and from HiddenMediaDao,
                            // each only where present. Visible items are removed from the media
                            // database instead.
                            if (hidden) {
                                List<MediaItem> hiddenItems = HiddenMediaManager.getHiddenItems(type);
                                List<MediaItem> storedItems = HiddenMediaManager.loadDatabaseHiddenItems(type, false);
                                if (hiddenItems.contains(item)) {
                                    hiddenItems.remove(item);
                                    HiddenMediaManager.saveHiddenItems(hiddenItems, type);
                                }
                                if (storedItems.contains(item)) {
                                    HiddenMediaDao.deleteHiddenMedia(item);
                                }
                            } else {
                                MediaDataFacade.deleteMediaItems(list, true);
                            }
                            // The same queue update and fallback notification that unhideItems
                            // uses, applied to the single deleted item.
                            if (type == 1) {
                                queueResult = PlaybackController.getInstance().removeMusicList(list);
                            } else {
                                queueResult = AudioController.getInstance().replaceQueue(list);
                            }
                            if (queueResult == null || !queueResult.isSuccess()) {
                                AudioController.getInstance().notifyMusicListChanged();
                            }
                        }
                    }
                }

                @Override
                public void onPrepare(Context context, OperationItem<? extends PathSource> operation) {
                }
            });
            // Once any operation succeeds, DeleteCallback runs deleteItems on the IO pool for the
            // whole list, so records are updated again after the per-item work above.
            task.setFinishListener(new DeleteCallback(context, type, list));
            OperationExecutor.getInstance().start(task);
            return;
        }
        // Without a task, only records are updated: deleteItems runs on the IO executor, and the
        // toast is shown from that same thread afterwards.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HiddenMediaManager.deleteItems(context, type, list);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    public void run() {
                    }
                });
                ToastUtils.show(context, StringRes.itemsRemoved);
            }
        });
    }

    /**
     * Removes the items from the media database and from the play queue for their type, then
     * always sends a list-changed notification. Called off the main thread by DeleteRunnable and
     * by removeItems.
     */
    public static void deleteItems(Context context, int type, List<MediaItem> list) {
        MediaDataFacade.deleteMediaItems(list, false);
        if (type == 1) {
            PlaybackController.getInstance().removeMusicList(list);
        } else {
            AudioController.getInstance().replaceQueue(list);
        }
        AudioController.getInstance().notifyMusicListChanged();
        MainThreadExecutor.getInstance().post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Combines the JSON-file entries and then the database entries for type 0, unsorted.
     * removeMissing is passed only to loadDatabaseHiddenItems.
     */
    public static List<MediaItem> loadHiddenMusic(boolean removeMissing) {
        ArrayList<MediaItem> result = new ArrayList();
        result.addAll(getHiddenItems(0));
        result.addAll(loadDatabaseHiddenItems(0, removeMissing));
        return result;
    }

    /**
     * The same merge for type 1, then ordered by the MediaOrderStore obtained with these
     * arguments.
     */
    public static List<MediaItem> loadHiddenVideos(boolean removeMissing) {
        MediaOrderStore orderStore = MediaOrderStore.get(1, -14);
        ArrayList result = new ArrayList();
        result.addAll(getHiddenItems(1));
        result.addAll(loadDatabaseHiddenItems(1, removeMissing));
        orderStore.sort(result);
        return result;
    }

    /**
     * Builds a MediaStore-style row from the item. The title fills both title and _display_name,
     * _data holds the file path, and the mime type is looked up from the path. Videos add width
     * and height; audio adds the album id (under bucket_id), album, artist, year and track.
     */
    private static ContentValues buildContentValues(MediaItem mediaItem) {
        ContentValues contentValues = new ContentValues();
        MimeTypes.MimeType mediaTypeInfo = MimeTypes.getMimeType(mediaItem.getFilePath());
        contentValues.put("title", mediaItem.getTitle());
        contentValues.put("_display_name", mediaItem.getTitle());
        contentValues.put("_data", mediaItem.getFilePath());
        contentValues.put("_size", Long.valueOf(mediaItem.getSize()));
        contentValues.put("duration", Integer.valueOf(mediaItem.getDuration()));
        contentValues.put("datetaken", Long.valueOf(mediaItem.getDateTaken()));
        contentValues.put("mime_type", mediaTypeInfo.mimeType);
        if (mediaItem.isVideo()) {
            contentValues.put("width", Integer.valueOf(mediaItem.getWidth()));
            contentValues.put("height", Integer.valueOf(mediaItem.getHeight()));
        } else if (mediaItem.isAudio()) {
            contentValues.put("bucket_id", Long.valueOf(mediaItem.getAlbumId()));
            contentValues.put("album", mediaItem.getAlbum());
            contentValues.put("artist", mediaItem.getArtist());
            contentValues.put("year", Integer.valueOf(mediaItem.getYear()));
            contentValues.put("track", Integer.valueOf(mediaItem.getTrack()));
        }
        return contentValues;
    }

    /**
     * Returns the database's hidden items of the given type. For type 1, items whose source file's
     * parent folder matches the path of a hidden media set get state 0, the same rule
     * parseHiddenItems applies to file entries.
     */
    public static List<MediaItem> loadDatabaseHiddenItems(int type, boolean removeMissing) {
        List<MediaItem> hiddenMedia = HiddenMediaDao.getHiddenMedia(type);
        ArrayList hiddenFolders = new ArrayList();
        if (type == 1) {
            // Queries media sets with these arguments and keeps the paths of those marked hidden.
            List<MediaSet> queryMediaSets = MediaDataFacade.queryMediaSets(1, 4, false);
            for (int i = 0; i < queryMediaSets.size(); i++) {
                if (queryMediaSets.get(i).isHidden()) {
                    hiddenFolders.add(queryMediaSets.get(i).getPath());
                }
            }
        }
        // The folder check is skipped when no hidden folder was found.
        if (type == 1 && !ListUtils.isEmpty(hiddenFolders)) {
            for (int i = 0; i < hiddenMedia.size(); i++) {
                MediaItem mediaItem = hiddenMedia.get(i);
                if (hiddenFolders.contains(new File(mediaItem.getSourcePath()).getParent())) {
                    mediaItem.setState(0);
                }
            }
        }
        final ArrayList missing = new ArrayList();
        // With removeMissing, the filter accepts items whose file path no longer exists, with
        // missing passed as the second list. The list returned is still hiddenMedia.
        if (removeMissing) {
            ListUtils.filter(hiddenMedia, missing, new ListUtils.ItemFilter<MediaItem>() {
                @Override
                public boolean accept(MediaItem item) {
                    return !FileUtils.exists(item.getFilePath());
                }
            });
        }
        return hiddenMedia;
    }

    /**
     * Reads the type's JSON file from hideDir and turns each object into a hidden MediaItem, with
     * defaults for absent keys. Entries whose file is gone are dropped. Any read or parse failure
     * is logged, and the items parsed up to that point are returned.
     */
    private static ArrayList<MediaItem> parseHiddenItems(int type) {
        ArrayList<MediaItem> items = new ArrayList<>();
        List<String> hiddenFolders = new ArrayList<>();
        if (type == 1) {
            List<MediaSet> queryMediaSets = MediaDataFacade.queryMediaSets(1, 4, false);
            for (int i = 0; i < queryMediaSets.size(); i++) {
                if (queryMediaSets.get(i).isHidden()) {
                    hiddenFolders.add(queryMediaSets.get(i).getPath());
                }
            }
        }
        // Type 0 reads .hide_music and any other type reads .hide_video, the same naming
        // saveHiddenItems writes.
        String fileName = type == 0 ? ".hide_music" : ".hide_video";
        String json = IoUtils.readString(new File(hideDir, fileName));
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = jsonArray.getJSONObject(index);
                MediaItem mediaItem = new MediaItem();
                mediaItem.setId(object.optInt("_id", 0));
                if (mediaItem.getId() <= 0 && mediaItem.getFilePath() != null) {
                    mediaItem.setId(mediaItem.getFilePath().hashCode());
                }
                mediaItem.setId(mediaItem.getId());
                mediaItem.setLocalId(object.optInt("local_id", 0));
                // local_id falls back to the id when it is absent or not positive.
                if (mediaItem.getLocalId() <= 0) {
                    mediaItem.setLocalId(mediaItem.getId());
                }
                mediaItem.setTitle(object.optString("title", "unknown"));
                mediaItem.setArtist(object.optString("artist", "unknown"));
                mediaItem.setFilePath(object.optString("path", "unknown"));
                mediaItem.setSize(object.optLong("size", 0));
                mediaItem.setDuration(object.optInt("duration", 0));
                mediaItem.setAlbum(object.optString("album", "unknown"));
                mediaItem.setAlbumId(object.optLong("albumId", 0));
                mediaItem.setGenres(object.optString("genres", "unknown"));
                mediaItem.setSourcePath(object.optString("source_path", null));
                mediaItem.setOldHidden(object.optBoolean("oldHidden", true));
                mediaItem.setYear(object.optInt("year", 0));
                mediaItem.setAlbumNetPath(object.optString("albumNetPath"));
                mediaItem.setLrcPath(object.optString("lrcPath", null));
                mediaItem.setTrack(object.optInt("track"));
                mediaItem.setDateTaken(object.optLong("dateTaken", 0));
                mediaItem.setWidth(object.optInt("width", 0));
                mediaItem.setHeight(object.optInt("height", 0));
                mediaItem.setRecentPlayTime(object.optLong("recentPlayTime", 0));
                mediaItem.setRememberTime(object.optInt("rememberTime", 0));
                mediaItem.setHidden(true);
                mediaItem.setMediaType(type);
                // An entry without source_path gets a newly created DCIM path, so items returned
                // from here always carry a source path.
                if (mediaItem.getSourcePath() == null) {
                    mediaItem.setSourcePath(PrivacyStorage.createDcimFilePath());
                }
                // The media type starts as the requested type and may change: a video with
                // positive width and height becomes 1, and audio with both album and artist
                // becomes 0.
                if (mediaItem.isVideo() && mediaItem.getWidth() > 0 && mediaItem.getHeight() > 0) {
                    mediaItem.setMediaType(1);
                } else if (mediaItem.isAudio()) {
                    if (!StringUtils.isEmpty(mediaItem.getAlbum())) {
                        if (!StringUtils.isEmpty(mediaItem.getArtist())) {
                            mediaItem.setMediaType(0);
                        }
                    }
                }
                // A video whose source folder is a hidden media set gets state 0.
                if (!hiddenFolders.isEmpty() && mediaItem.isVideo() && mediaItem.getSourcePath() != null && hiddenFolders.contains(new File(mediaItem.getSourcePath()).getParent())) {
                    mediaItem.setState(0);
                }
                // Only entries whose hidden file still exists are returned. The rest stay in the
                // JSON file until a later save writes a list without them.
                if (FileUtils.exists(mediaItem.getFilePath())) {
                    items.add(mediaItem);
                }
            }
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
        return items;
    }

    /**
     * Re-parses the JSON file on every call; nothing is cached.
     */
    public static List<MediaItem> getHiddenItems(int type) {
        return parseHiddenItems(type);
    }

    /**
     * Linear search by exact file path that returns the first match, or null.
     */
    private static MediaItem findItem(List<MediaItem> list, String path) {
        for (MediaItem media : list) {
            if (media.getFilePath().equals(path)) {
                return media;
            }
        }
        return null;
    }

    /**
     * Hides items and returns true when the MediaUiUtils and SettingsManager checks allow it.
     * Otherwise both stored passwords are set to empty strings, ads are re-enabled if enableAds is
     * set, and false is returned with nothing moved.
     */
    public static boolean hideItems(Activity activity, List<MediaItem> list, final int type, boolean enableAds) {
        if (MediaUiUtils.hasRemoteUrls() && (MediaUiUtils.hasBothUrls() || SettingsManager.getInstance().isQuestionSkipped())) {
            final Activity host = activity;
            final List<MediaItem> existingItems = new ArrayList<>();
            final List<String> existingPaths = new ArrayList<>();
            List<OperationItem<? extends PathSource>> operations = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MediaItem mediaItem = list.get(i);
                // Older APIs move files through DocumentFileItem; newer ones always use
                // InternalFileItem.
                if (!VersionCheck.isNewApi()) {
                    operations.add(new DocumentFileItem(mediaItem));
                } else {
                    operations.add(new InternalFileItem(mediaItem));
                }
            }
            final List<MediaItem> items = list;
            OperationTask operationTask = new OperationTask(host, operations).setLauncher(new DefaultDialogLauncher());
            operationTask.setCancelable(true);
            operationTask.setCallback(new OperationListener() {
                @Override
                public void onPrepare(Context context, OperationItem<? extends PathSource> operation) {
                    // Before each item, the existing hidden entries of this type are reloaded and
                    // their source paths collected, so makeUniquePath below avoids a source path
                    // that is already recorded.
                    PrivacyStorage.ensureNoMedia(host);
                    existingItems.clear();
                    existingPaths.clear();
                    existingItems.addAll(type == 0 ? HiddenMediaManager.loadHiddenMusic(false) : HiddenMediaManager.loadHiddenVideos(false));
                    for (MediaItem existing : existingItems) {
                        existingPaths.add(existing.getSourcePath());
                    }
                    MediaItem target = (MediaItem) operation.getData();
                    // The target is a sibling path of the file on older APIs, and a privacy path
                    // under the file's storage root on newer ones.
                    target.setTargetPath(!VersionCheck.isNewApi() ? PrivacyStorage.createSiblingPath(target.getFilePath()) : PrivacyStorage.createPrivacyFilePath(PrivacyStorage.findStorageRoot(context, target.getFilePath())));
                }

                @Override
                public void onComplete(Context context, OperationItem<? extends PathSource> operation, boolean result) {
                    if (result) {
                        NamedPathSource pathSource = (NamedPathSource) operation.getData();
                        MediaItem item = HiddenMediaManager.findItem(items, pathSource.getPath());
                        // The original item gets state 3, and a copy becomes the hidden record.
                        // The copy's source path is the original location, made unique, and its
                        // file path is the new hidden location.
                        item.setState(3);
                        MediaItem hiddenItem = new MediaItem(item);
                        hiddenItem.setFlag(0);
                        hiddenItem.setSourcePath(HiddenMediaManager.makeUniquePath(existingPaths, item.getFilePath()));
                        hiddenItem.setFilePath(pathSource.getDisplayName());
                        hiddenItem.setOldHidden(false);
                        HiddenMediaDao.insertHiddenMedia(hiddenItem);
                        List singletonList = MediaListUtils.singletonList(item);
                        // The original entry is then dropped from the media database and from the
                        // queue. The notifier is told about the new path and the removal of the
                        // old one.
                        MediaDataFacade.deleteMediaItems(singletonList, true);
                        PlayQueue.QueueResult queueResult;
                        if (type == 1) {
                            queueResult = PlaybackController.getInstance().removeMusicList(singletonList);
                        } else {
                            queueResult = AudioController.getInstance().replaceQueue(singletonList);
                        }
                        if (queueResult == null || !queueResult.isSuccess()) {
                            AudioController.getInstance().notifyMusicListChanged();
                        }
                        MediaChangeNotifier.getInstance().addPath(pathSource.getDisplayName());
                        MediaChangeNotifier.getInstance().removePath(pathSource.getPath());
                    }
                }
            });
            operationTask.setFinishListener(new OperationTask.FinishListener() {
                @Override
                public void onFinished(List<OperationItem<? extends PathSource>> list, int count) {
                    // Only a toast here; unlike unhideItems, no list-changed notification is sent
                    // at the end.
                    if (list == null || count <= 0) {
                        ToastUtils.show(host, StringRes.hideFailed);
                    } else {
                        ToastUtils.show(host, StringRes.hideSuccess);
                    }
                }
            });
            OperationExecutor.getInstance().start(operationTask);
            return true;
        }
        SettingsManager.getInstance().setHidePassword("");
        SettingsManager.getInstance().setSafePassword("");
        if (enableAds) {
            AdHelper.setAdsEnabled(true);
        }
        return false;
    }

    /**
     * Renames one file to newPath through a DocumentFileItem task. On success it updates the media
     * database, the notifier, download records and the playback queue.
     */
    public static void renameItem(final Context context, final MediaItem mediaItem, final String newPath, final boolean cancelable) {
        // A one-element array, so the anonymous cancel listener can set a flag that the finish
        // listener reads.
        final boolean[] cancelled = {false};
        final List<OperationItem<? extends PathSource>> operations = new ArrayList<>();
        mediaItem.setTargetPath(newPath);
        operations.add(new DocumentFileItem(mediaItem));
        OperationTask operationTask = new OperationTask(context, operations).setLauncher(new DefaultDialogLauncher());
        operationTask.setCancelable(cancelable);
        operationTask.setCancelListener(new Cancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        });
        operationTask.setCallback(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> operation) {
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> operation, boolean result) {
                if (result) {
                    // The copy carries the new path and title, while mediaItem keeps the old path.
                    // That old path is what DownloadDao.updatePath and requestItem below use.
                    final MediaItem copy = new MediaItem(mediaItem);
                    copy.setFilePath(newPath);
                    copy.setTitle(FileUtils.getTitle(newPath));
                    MediaDataFacade.updateMediaItems(MediaListUtils.singletonList(copy));
                    String path = ((NamedPathSource) operation.getData()).getPath();
                    MediaChangeNotifier.getInstance().rename(path, newPath);
                    DownloadDao.updatePath(mediaItem.getFilePath(), copy.getFilePath());
                    // requestItem gets the original item and a replacer that copies the renamed
                    // fields into the matched media.
                    PlaybackRouter.getInstance().requestItem(mediaItem, new PlayQueue.ItemReplacer<MediaItem>() {
                        @Override
                        public void accept(MediaItem media, MediaItem other) {
                            media.copyFrom(copy);
                        }
                    });
                    // Queue listeners are notified after the replacement, so they see the new
                    // path.
                    PlaybackController.getInstance().notifyQueueChanged();
                    ToastUtils.show(context, StringRes.renameSuccess);
                }
            }
        });
        operationTask.setFinishListener(new OperationTask.FinishListener() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> list, int count) {
                // A count of zero means the single rename did not succeed.
                if (count == 0) {
                    // The retry runs once, from a non-cancelable run, when EditTextUtil.needsAllFilesAccess().
                    if (!EditTextUtil.needsAllFilesAccess() || cancelled[0] || cancelable) {
                        ToastUtils.show(context, StringRes.renameFailed);
                    }
                    else {
                        renameItem(context, mediaItem, newPath, true);
                        // Returning here skips super.onFinished for the failed run; the retry's
                        // own listener calls it.
                        return;
                    }
                }
                super.onFinished(list, count);
            }
        });
        OperationExecutor.getInstance().start(operationTask);
    }

    /**
     * Serializes the given list as the type's JSON file under hideDir. The JSON written holds only
     * these items, so callers pass the full remaining list. A local id that is not positive is
     * stored as 0. A zero id is replaced by the file path's hash code, or by 0 when there is no
     * path. Errors are logged, not thrown.
     */
    public static void saveHiddenItems(List<MediaItem> list, int type) {
        try {
            JSONArray array = new JSONArray();
            for (MediaItem mediaItem : list) {
                JSONObject object = new JSONObject();
                object.put("local_id", mediaItem.getLocalId() <= 0 ? 0 : mediaItem.getLocalId());
                if (mediaItem.getId() != 0) {
                    object.put("_id", mediaItem.getId());
                } else {
                    object.put("_id", mediaItem.getFilePath() != null ? mediaItem.getFilePath().hashCode() : 0);
                }
                object.put("title", mediaItem.getTitle());
                object.put("artist", mediaItem.getArtist());
                object.put("path", mediaItem.getFilePath());
                object.put("source_path", mediaItem.getSourcePath());
                object.put("oldHidden", mediaItem.isOldHidden());
                object.put("size", mediaItem.getSize());
                object.put("duration", mediaItem.getDuration());
                object.put("album", mediaItem.getAlbum());
                object.put("albumId", mediaItem.getAlbumId());
                object.put("genres", mediaItem.getGenres());
                object.put("year", mediaItem.getYear());
                object.put("albumNetPath", mediaItem.getAlbumNetPath());
                object.put("lrcPath", mediaItem.getLrcPath());
                object.put("track", mediaItem.getTrack());
                object.put("recentPlayTime", mediaItem.getRecentPlayTime());
                object.put("rememberTime", mediaItem.getRememberTime());
                object.put("dateTaken", mediaItem.getDateTaken());
                object.put("width", mediaItem.getWidth());
                object.put("height", mediaItem.getHeight());
                array.put(object);
            }
            // Uses the same per-type file naming that parseHiddenItems reads.
            String fileName = type == 0 ? ".hide_music" : ".hide_video";
            File file = new File(hideDir, fileName);
            FileUtils.createFile(file.getAbsolutePath(), false);
            IoUtils.writeString(array.toString(), file, false);
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
    }

    /**
     * Wraps each item in a MediaOperationItem, keeping list order, for the task in removeItems.
     */
    private static List<OperationItem<? extends PathSource>> wrapItems(List<MediaItem> list) {
        ArrayList operations = new ArrayList();
        for (MediaItem mediaItem : list) {
            operations.add(new MediaOperationItem(mediaItem));
        }
        return operations;
    }
}
