/*
 * Static facade over the music database: each method builds one task or query, runs it through the
 * shared DBManager, and converts the DBResult into a boolean, a possibly null item, or a list.
 * Boolean calls treat a null value, which is what a failed operation leaves, as false. Query
 * methods can reorder their results using stored sort orders, and the bookmark helpers first
 * resolve a video path to its library item before touching bookmark rows.
 */
package app.database4;

import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.VideoBookmark;

import app.dbtask.ClearMediaSetTask;
import app.dbtask.DeleteBookmarkTask;
import app.dbtask.DeleteMediaItemsTask;
import app.dbtask.DeletePlaylistsTask;
import app.dbtask.UpdateMediaTask;
import database2.BookmarkInsertTask;
import database2.MediaInsertTask;
import database2.PlaylistMapInsertTask;
import app.media.query.MediaItemByPathQuery;
import app.media.query.MediaListQuery;
import app.media.query.VideoBookmarkListQuery;
import app.media.MediaSetQuery;
import media.query.MediaSetVideoQuery;
import media.query.TrashVideoQuery;
import app.database.InsertFavoritesTask;
import app.database.UpdateBookmarkTask;
import app.database.UpdateLrcMarginTask;
import app.database.UpdateLrcTask;
import app.database.UpdateMediaItemsTask;
import app.database.UpdateMediaStateTask;
import app.database.UpdateShowTask;
import app.sort.MediaOrderStore;
import app.sort.SetOrderStore;
import qc.BookmarkSorter;
import util.ListUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MediaDataFacade {

    public static boolean addItemToSet(int item, int set) {
        // Item -1 and set ids below 1 are rejected; otherwise the single id is wrapped into a
        // one-item list and a one-set list and passed down the chain to addItemsToSets.
        if (item == -1 || set < 1) {
            return false;
        }
        List<MediaItem> mediaList = new ArrayList<>();
        mediaList.add(new MediaItem(item));
        return addItemsToSetId(mediaList, set);
    }

    public static boolean addItemsToSetId(List<MediaItem> list, int set) {
        return addItemsToSet(list, new MediaSet(set));
    }

    public static boolean addItemsToSet(List<MediaItem> list, MediaSet set) {
        return addItemsToSets(list, ListUtils.asList(set));
    }

    public static boolean addItemsToSets(List<MediaItem> items, List<MediaSet> sets) {
        // Nothing is written when either side is empty.
        if (ListUtils.size(items) == 0 || ListUtils.size(sets) == 0) {
            return false;
        }
        // The whole batch of items and sets goes to one PlaylistMapInsertTask in a single execute
        // call.
        DBResult<Boolean> result = DBManager.getInstance().execute(new PlaylistMapInsertTask(items, sets));
        return result.getValue() != null && result.getValue();
    }

    public static boolean clearMediaSet(MediaSet set) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new ClearMediaSetTask(set));
        return result.getValue() != null && result.getValue();
    }

    public static void deleteMediaItems(List<MediaItem> list, boolean keepInStorage) {
        // The keepInStorage flag is passed straight to the task, and the outcome is not reported
        // back.
        DBManager.getInstance().execute(new DeleteMediaItemsTask(list, keepInStorage));
    }

    public static void deleteMediaSets(List<MediaSet> sets) {
        DBManager.getInstance().execute(new DeletePlaylistsTask(sets));
    }

    public static void deleteVideoBookmark(VideoBookmark bookmark) {
        DBManager.getInstance().execute(new DeleteBookmarkTask(bookmark));
    }

    public static <T> DBResult<T> execute(DBOperation<T> operation) {
        // Lets callers run their own DBOperation with the same reference counting and error
        // handling.
        return DBManager.getInstance().execute(operation);
    }

    public static boolean insertVideoBookmark(VideoBookmark bookmark) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new BookmarkInsertTask(bookmark));
        return result.getValue() != null && result.getValue();
    }

    public static boolean insertMediaItems(List<MediaItem> list) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new MediaInsertTask(list));
        return result.getValue() != null && result.getValue();
    }

    public static List<MediaItem> getTrashVideos(int type) {
        DBResult<List<MediaItem>> result = DBManager.getInstance().execute(new TrashVideoQuery());
        // Returns an empty list rather than null when the query yields null, including on failure.
        return null != result.getValue() ? result.getValue() : new ArrayList<MediaItem>();
    }

    public static MediaItem getMediaItemByPath(String path) {
        DBResult<MediaItem> result = DBManager.getInstance().execute(new MediaItemByPathQuery(path));
        // May be null; the bookmark helpers below rely on that to detect paths that are not in the
        // library.
        return result.getValue();
    }

    public static List<VideoBookmark> getVideoBookmarks(int videoItemId) {
        DBResult<List<VideoBookmark>> result = DBManager.getInstance().execute(new VideoBookmarkListQuery(videoItemId));
        if (result.getValue() != null) {
            // The list is sorted in place before returning, so callers get it in BookmarkSorter's
            // order.
            new BookmarkSorter(result.getValue()).sort();
        }
        return null != result.getValue() ? result.getValue() : new ArrayList<VideoBookmark>();
    }

    public static List<MediaItem> queryMediaItems(int mode, MediaSet set, boolean sort) {
        // Mutates the passed set: its media type is set to mode before isVideoSet chooses the
        // video-specific or the general query.
        set.setMediaType(mode);
        DBResult<List<MediaItem>> result = DBManager.getInstance().execute(set.isVideoSet() ? new MediaSetVideoQuery(set) : new MediaSetQuery(set));
        if (sort) {
            // The stored order is looked up by mode and set id; without one, the list keeps the
            // query's order.
            MediaOrderStore order = MediaOrderStore.get(mode, set.getId());
            if (order != null && result.getValue() != null) {
                order.sort(result.getValue());
            }
        }
        return null != result.getValue() ? result.getValue() : new ArrayList<MediaItem>();
    }

    public static List<MediaSet> queryMediaSets(int type, int mode, boolean sort) {
        DBResult<List<MediaSet>> result = DBManager.getInstance().execute(new MediaListQuery(type, mode));
        if (sort) {
            // Orders are stored by type and mode, and sorting happens in place on the returned
            // list.
            SetOrderStore order = SetOrderStore.get(type, mode);
            if (order != null && result.getValue() != null) {
                // Logs the sort name only when Logger.DEBUG is set.
                if (Logger.DEBUG) {
                    Log.e("MediaDB", "queryMediaSets sort:" + order.getSortName());
                }
                order.sort(result.getValue());
            }
        }
        return null != result.getValue() ? result.getValue() : new ArrayList<MediaSet>();
    }

    public static boolean updateMediaItemsSet(int type, List<MediaItem> list) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new UpdateMediaTask(type, list));
        return result.getValue() != null && result.getValue();
    }

    public static void updateMediaItems(List<MediaItem> list) {
        DBManager.getInstance().execute(new UpdateMediaItemsTask(list));
    }

    public static boolean updateLyrics(int id, String lrc) {
        // Uses the same task class as updateLyricOffsetAndPosition, with the constructor that
        // takes the lyric string.
        DBResult<Boolean> result = DBManager.getInstance().execute(new UpdateLrcTask(id, lrc));
        return result.getValue() != null && result.getValue();
    }

    public static boolean updateLyricOffsetAndPosition(int id, int lrcOffset, int lrcPosition) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new UpdateLrcTask(id, lrcOffset, lrcPosition));
        return result.getValue() != null && result.getValue();
    }

    public static boolean updateLyricMarginAndPosition(int id, int lrcMargin, int lrcPosition) {
        DBResult<Boolean> result = DBManager.getInstance().execute(new UpdateLrcMarginTask(id, lrcMargin, lrcPosition));
        return result.getValue() != null && result.getValue();
    }

    public static void updateMediaShowStates(List<MediaItem> list) {
        // Null or empty lists skip the database entirely.
        if (list != null && !list.isEmpty()) {
            DBManager.getInstance().execute(new UpdateMediaStateTask(list));
        }
    }

    public static boolean replaceFavorites(List<MediaItem> list) {
        DBResult<Integer> result = DBManager.getInstance().execute(new InsertFavoritesTask(list));
        // The task reports a count, and any nonzero value means success.
        return result.getValue() != null && result.getValue() != 0;
    }

    public static boolean setFolderVisible(boolean visible, String folderPath) {
        // Visibility is applied by folder path through UpdateShowTask; a null result reads as
        // false.
        DBResult<Boolean> result = DBManager.getInstance().execute(new UpdateShowTask(visible, folderPath));
        return result.getValue() != null && result.getValue();
    }

    public static void updateVideoBookmark(VideoBookmark bookmark) {
        DBManager.getInstance().execute(new UpdateBookmarkTask(bookmark));
    }

    /** Name the video player uses. */
    public static List<VideoBookmark> getBookmarks(int videoItemId) {
        // Delegates, so the results are sorted and never null, as in getVideoBookmarks.
        return getVideoBookmarks(videoItemId);
    }

    /**
     * Inserts a bookmark taken on the video at its path; the row is keyed by that item's id.
     */
    public static boolean insertBookmark(VideoBookmark bookmark) {
        // The lookup and the insert run as two separate execute calls, not as one transaction.
        MediaItem item = getMediaItemByPath(bookmark.getPath());
        if (item == null) {
            return false;
        }
        // Overwrites the bookmark's media id in place, so the caller's object changes even if the
        // insert then fails.
        bookmark.setMediaId(item.getId());
        return insertVideoBookmark(bookmark);
    }

    /**
     * The bookmarks of the video at path, sorted; empty when the path is not in the library.
     */
    public static List<VideoBookmark> queryBookmarks(String path) {
        MediaItem item = getMediaItemByPath(path);
        // Two lookups are made: first the path to an item id, then the bookmarks for that id.
        return item == null ? new ArrayList<VideoBookmark>() : getVideoBookmarks(item.getId());
    }
}
