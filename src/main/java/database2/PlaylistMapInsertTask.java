/*
 * Adds media items to one or more playlists by writing rows into playlist_map, each with a sort
 * value that orders the playlist. execute removes duplicate items and reads a preference to choose
 * between appending and prepending. For each playlist it then loads the media ids already present
 * and hands off to insertAscending or insertDescending. Those methods skip the existing ids and
 * number new rows outward from the table's current maximum or minimum sort. The whole run is
 * requested as one transaction, and the result is true if any playlist gained a row.
 */
package database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.database4.DBOperation;
import app.music.util.MusicPreferences;
import app.playback.MediaListUtils;

import app.util.CursorUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlaylistMapInsertTask implements DBOperation<Boolean> {

    private List<MediaItem> mediaItems;
    private List<MediaSet> mediaSets;

    public PlaylistMapInsertTask(List<MediaItem> mediaItems, List<MediaSet> mediaSets) {
        this.mediaItems = mediaItems;
        this.mediaSets = mediaSets;
    }

    @Override
    public boolean isTransactional() {
        return true;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {

        // Duplicates are dropped first so one call never inserts the same item twice into a
        // playlist; existingItems only guards against rows that are already stored.
        List<MediaItem> deduplicatedItems = MediaListUtils.distinct(this.mediaItems);
        // 获取歌单添加到头部还是尾部
        boolean addToEnd = MusicPreferences.getInstance().getPlaylistAddPosition() == 1;

        Cursor cursor = null;
        boolean changed = false;
        try {
            // Reused for each playlist and cleared on every pass; it holds items built from the
            // stored m_id alone, so contains() depends on MediaItem equality matching those
            // against the incoming items.
            HashSet<MediaItem> existingItems = new HashSet<>();

            MediaSet mediaSet;

            for (Iterator<MediaSet> iterator = mediaSets.iterator(); iterator.hasNext(); ) {
                mediaSet = iterator.next();
                cursor = database.rawQuery("select m_id from playlist_map where p_id = " + mediaSet.getId(), null);

                existingItems.clear();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        existingItems.add(new MediaItem(cursor.getInt(0)));
                    }
                    cursor.close();
                }

                if (addToEnd) {
                    // The call comes before "|| changed" so it always runs; with the operands
                    // swapped, the short-circuit would skip inserting into every playlist after
                    // the first change.
                    changed = insertAscending(database, deduplicatedItems, existingItems, mediaSet.getId()) || changed;
                } else {
                    changed = insertDescending(database, deduplicatedItems, existingItems, mediaSet.getId()) || changed;
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return changed;
    }

    private boolean insertAscending(SQLiteDatabase database, List<MediaItem> mediaItems, HashSet<MediaItem> existingItems, int playlistId) {
        Cursor cursor = null;
        boolean changed = false;
        try {
            // 获取最大sort
            cursor = database.rawQuery("select max(sort) from playlist_map", null);
            // New rows count up from the current maximum: with a maximum of 7 and three new items,
            // they get sort 8, 9 and 10 in list order.
            int maxSort = 1;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxSort = cursor.getInt(0);
                }
                cursor.close();
            }
            for (MediaItem mediaItem : mediaItems) {
                if (!existingItems.contains(mediaItem)) {
                    database.execSQL("insert into playlist_map (m_id, p_id, sort) values (?,?,?)", new String[]{String.valueOf(mediaItem.getId()), String.valueOf(playlistId), String.valueOf(++maxSort)});
                    changed = true;
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return changed;
    }

    private boolean insertDescending(SQLiteDatabase database, List<MediaItem> mediaItems, HashSet<MediaItem> existingItems, int playlistId) {
        Cursor cursor = null;
        boolean changed = false;
        try {
            // 获取最小sort
            cursor = database.rawQuery("select min(sort) from playlist_map", null);
            int minSort = 1;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    minSort = cursor.getInt(0);
                }
                cursor.close();
            }
            // Walks the list backwards while counting down, so the list keeps its order at the
            // head: with a minimum of 1 and items A, B, C, the sorts are C 0, B -1, A -2, which
            // reads A, B, C in ascending sort.
            for (int i = mediaItems.size() - 1; i >= 0; i--) {
                MediaItem mediaItem = mediaItems.get(i);
                if (!existingItems.contains(mediaItem)) {
                    database.execSQL("insert into playlist_map (m_id, p_id, sort) values (?,?,?)", new String[]{String.valueOf(mediaItem.getId()), String.valueOf(playlistId), String.valueOf(--minSort)});
                    changed = true;
                }
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return changed;
    }
}
