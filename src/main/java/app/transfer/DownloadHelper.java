/*
 * Static helpers for URL downloads and media items. startDownload checks that a URL uses http,
 * looks up any earlier record of it on the IO executor, and then either shows a dialog or rewrites
 * the record and opens the download screen. Other helpers send a HEAD request to read a URL's
 * size, use MediaMetadataRetriever to grab a video frame or a duration, pick a numbered free file
 * name, pass finished files to the media scanner, and play a remote URL with an optional history
 * entry. Background work runs on ThreadPools executors, and view updates are posted back through
 * MainThreadExecutor.
 */
package app.transfer;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import app.event.WatchChangedEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.ActivityDownload;
import com.prisario.video.entity.DownloadFile;

import app.player.MediaNativeUtil;

import app.resources.StringRes;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import mediadialog.DialogHelper;

import app.dialog4.DownloadPromptDialog;
import app.dialog4.UrlMediaDialog;

import util.MainThreadExecutor;
import util.ListUtils;
import util.ToastUtils;
import util.FileUtils;
import util.Logger;

import app.database4.MediaDataFacade;
import app.download.db.DownloadDao;
import app.concurrent.ThreadPools;
import app.music.util.AudioFileChecker;
import app.music.util.HistoryHost;
import app.playback.AudioController;
import app.playback.MediaListUtils;
import app.watchlist.WatchDao;

import app.model.Item;

public class DownloadHelper {

    /**
     * A path counts as blocked when the same path with ".tmp" appended exists but cannot be
     * written; if no .tmp file exists the result is false.
     */
    public static boolean isTempLocked(String filePath) {
        File tempFile = new File(filePath + ".tmp");
        return tempFile.exists() && !tempFile.canWrite();
    }

    /**
     * A URL that is not http only shows a toast. All DAO work runs on the IO executor, and both
     * dialogs are posted back through MainThreadExecutor before the task returns.
     */
    public static void startDownload(BaseActivity activity, String url) {
        if (!DialogHelper.isHttpUrl(url)) {
            ToastUtils.show(activity, StringRes.invalid_url);
            return;
        }
        final DownloadFile downloadFile = new DownloadFile();
        downloadFile.setUrl(url);
        downloadFile.setFileName(DownloadHelper.toHttps(downloadFile.getUrl()));
        String suffix = url.substring(url.lastIndexOf("/"));
        downloadFile.setSavePath(AudioFileChecker.getDownloadDir() + suffix);
        downloadFile.setDownloadDate(System.currentTimeMillis());
        // New records start in state 1, which getStatusText maps to the waiting text.
        downloadFile.setDownloadState(1);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DownloadFile temp = DownloadDao.getFileByUrl(url);
                if (temp != null) {
                    // A stored record for this URL in any state other than 3 stops here with the
                    // prompt dialog, and nothing is deleted or inserted.
                    if (temp.getDownloadState() != 3) {
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DownloadPromptDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                            }
                        });
                        return;
                    }
                    // This applies to a state-3 record whose file still exists. If its media row
                    // has type 1 and is deleted or has visibility 0, UrlMediaDialog opens for that
                    // path instead. Every other case falls through, and the download is recreated.
                    if (FileUtils.exists(temp.getSavePath())) {
                        MediaItem mediaItem = MediaDataFacade.getMediaItemByPath(temp.getSavePath());
                        if (mediaItem != null && mediaItem.getMediaType() == 1 && (mediaItem.isDeleted() || mediaItem.getVisibility() == 0)) {
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    UrlMediaDialog.newInstance(temp.getSavePath()).show(activity.getSupportFragmentManager(), null);
                                }
                            });
                            return;
                        }
                    }
                }
                // Removes what DownloadDao holds for this record before the same object is
                // inserted again below.
                DownloadDao.deleteFiles(ListUtils.asList(downloadFile));
                String path = FileUtils.resolvePath(downloadFile.getSavePath(), null);
                // If the .tmp file for the resolved path is locked, a numbered name from
                // makeUniqueFileName is used instead.
                if (DownloadHelper.isTempLocked(path)) {
                    path = DownloadHelper.makeUniqueFileName(path);
                }
                downloadFile.setSavePath(path);
                // The download screen opens only when the insert reports success.
                if (DownloadDao.insertFiles(ListUtils.asList(downloadFile))) {
                    ActivityDownload.start(activity, true, true);
                }
            }
        });
    }

    public static String toHttps(String url) {
        if (isHttpUrl(url)) {
            return url.replaceFirst("(?i)^http://", "https://")
                    .replaceFirst("(?i)^http:", "https:");
        }
        return url;
    }

    /**
     * State 4 maps to the paused text and 5 to the failed text. State 1, and every state other
     * than 4 and 5, maps to the waiting text.
     */
    public static int getStatusText(int state) {
        if (state == 1) {
            return StringRes.download_waiting;
        }
        if (state == 4) {
            return StringRes.download_paused;
        }
        if (state != 5) {
            return StringRes.download_waiting;
        }
        return StringRes.download_failed;
    }

    /**
     * The size is written into mediaItem later, from the IO thread, so right after this returns
     * the item may still hold its earlier size.
     */
    public static void fetchFileLength(final String url, final MediaItem mediaItem) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long myLength = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.connect();
                    // getContentLengthLong exists from API 24 (N). Older devices use the int
                    // version, which returns -1 when the length is unknown or larger than
                    // Integer.MAX_VALUE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        myLength = connection.getContentLengthLong();
                    } else {
                        myLength = connection.getContentLength();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after a failure too, so any exception leaves the item with -1.
                mediaItem.setSize(myLength);
            }
        });
    }

    /**
     * Reads the frame at time 0 on the IO executor and posts a small copy to imageView. If no
     * frame comes back or anything throws, the view keeps its current image.
     */
    public static void loadVideoThumbnail(final String path, final ImageView imageView) {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path, new HashMap<String, String>());
                    final Bitmap origin = retriever.getFrameAtTime(0);
                    if (origin != null) {
                        // Scales to 108 by 72 with filtering, then copies to RGB_565, which uses 2
                        // bytes per pixel, as an immutable bitmap.
                        final Bitmap zoomedBitmap = Bitmap.createScaledBitmap(origin, 108, 72, true).copy(Bitmap.Config.RGB_565, false);
                        // Only the scaled copy goes to the view, so the full-size frame is
                        // recycled right away.
                        origin.recycle();
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(zoomedBitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // release runs on success and on failure alike; its own exceptions are only
                    // printed.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Puts a counter before the extension and returns the first path that does not exist. With an
     * extension of ".mp3", "/d/song.mp3" tries "/d/song1.mp3", then "/d/song2.mp3", and so on. A
     * path that ends in the separator comes back unchanged.
     */
    public static String makeUniqueFileName(String filePath) {
        if (filePath.endsWith(File.separator)) {
            return filePath;
        }
        String ext = FileUtils.getExtension(filePath, true);
        String name = filePath.substring(0, filePath.length() - ext.length());
        int i = 1;
        String path;
        File file;
        // Being a do-while, the loop never returns the unnumbered path, even when that path is
        // free.
        do {
            path = name + i + ext;
            file = new File(path);
            i++;
        } while (file.exists());
        return path;
    }

    /**
     * Opens the item's source through MediaNativeUtil and parses the duration as an int. A null or
     * non-numeric value, or any failure to open the source, returns -1.
     */
    public static int getMediaDuration(MediaItem mediaItem) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            MediaNativeUtil.setDataSource(mediaMetadataRetriever, mediaItem);
            // key 9 is METADATA_KEY_DURATION
            return Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
        } catch (Exception e) {
            Logger.logException("getMediaFileDutation", e);
            return -1;
        } finally {
            // The retriever is null only if its constructor threw; otherwise it is released
            // whether parsing succeeded or not.
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores one history entry with the item's path, title and the current time, then dispatches
     * WatchChangedEvent through AudioController. addMediaFromUrl calls this on the single-thread
     * executor.
     */
    private static void saveHistory(MediaItem mediaItem) {
        Item item = new Item();
        item.setPath(mediaItem.getPath());
        item.setTitle(mediaItem.getTitle());
        item.setTime(System.currentTimeMillis());

        WatchDao.insertItems(ListUtils.asList(item));
        AudioController.getInstance().dispatchCustomEvent(new WatchChangedEvent());
    }

    /**
     * True only for the http scheme in any letter case; https, a missing scheme or any other URI
     * gives false.
     */
    public static boolean isHttpUrl(String url) {
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Asks the media scanner to index one file with a wildcard audio or video MIME type. When the
     * scan returns a content URI, its numeric id is put into the item and the item is saved again.
     * A null URI leaves the item unchanged.
     */
    public static void scanMediaFile(Context context, MediaItem mediaItem) {
        String path = mediaItem.getPath();
        String type = mediaItem.isAudio() ? "audio/*" : "video/*";
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{type}, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String scanPath, Uri uri) {
                if (uri != null) {
                    long id = ContentUris.parseId(uri);
                    // The id parsed from the URI is a long and is narrowed to int here.
                    mediaItem.setId((int) id);
                    MediaDataFacade.updateMediaItems(ListUtils.asList(mediaItem));
                }
            }
        });
    }

    /**
     * Builds an in-memory MediaItem for a remote URL and hands it straight to HistoryHost.play,
     * while fetchFileLength fills in its size later on another thread. With needSave set, a
     * history entry is also written on the single-thread executor. A URL that is not http only
     * shows the invalid-URL toast.
     */
    public static void addMediaFromUrl(final Context context, final String url, boolean needSave) {
        if (DialogHelper.isHttpUrl(url)) {
            final MediaItem item = new MediaItem();
            item.setSourceId(-7);
            item.setStorageType(2);
            item.setPath(url);
            item.setType(1);
            item.setPlayTime(System.currentTimeMillis());
            DownloadHelper.fetchFileLength(url, item);
            item.setTitle(FileUtils.getFileTitle(url));

            List<MediaItem> resultList = MediaListUtils.singletonList(item);
            // An empty list from MediaListUtils shows the no-playable-media toast and skips
            // playback; the history entry is still saved when needSave is set.
            if (resultList.isEmpty()) {
                ToastUtils.show(context, StringRes.no_playable_media);
            } else {
                HistoryHost.play(context, item);
            }
            if (needSave) {
                ThreadPools.getSingleExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveHistory(item);
                    }
                });
            }
        } else {
            ToastUtils.show(context, StringRes.invalid_url);
        }
    }
}
