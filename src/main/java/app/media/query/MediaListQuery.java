/*
 * Builds one SQL string per list kind (audio playlists, hidden folders, genres, albums, folders
 * and artists, or video playlists and folders) and copies the extra cursor columns of each result
 * row into a MediaSet. The constructor picks the audio or video builder from sourceType and stores
 * the SQL, which getSql returns unchanged. readExtra branches on the same sourceId values, so each
 * column index it reads must match the SELECT order of the query built for that id. When sourceId
 * matches no branch, the query stays null.
 */
package app.media.query;

import android.database.Cursor;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaSet;

import app.music.util.EditTextUtil;

import app.resources.StringRes;

import app.startup.DefaultConfig;

import util.AppContext;

import util.FileUtils;

public class MediaListQuery extends MediaSetListQuery {
    /**
     * Set once during construction; getSql returns null for source ids that no builder handles.
     */
    private String query;
    /**
     * Only the playlist queries (-16) use this: when false, audio drops playlists with _id up to 1
     * and video drops those with _id up to 3.
     */
    private final boolean includeDefault;

    public MediaListQuery(int type, int id) {
        // Public callers always get the default playlists included.
        this(type, id, true);
    }

    protected MediaListQuery(int type, int id, boolean includeDefault) {
        super(type, id);
        this.includeDefault = includeDefault;
        // Only 0 selects audio; every other sourceType value is handled as video.
        if (sourceType == 0) {
            buildAudioQuery();
        } else {
            buildVideoQuery();
        }
    }

    private void buildAudioQuery() {
        if (sourceId == -16) {
            // Playlists; the default ones are left out unless includeDefault is set
            query = "select list.[name], count(map.[p_id]), music.[album_id], album.[s_pic], list.[_id], list.[sort], list.setup_time from "
                    + (includeDefault ? "(select * from playlist where type = 0) as list"
                    : "(select * from playlist where type = 0 and _id > 1) as list")
                    + " left join (select * from playlist_map where m_id in (select _id from (select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music)) as map on list.[_id] = map.[p_id] left join mediatbl as music on music.[_id] = map.[m_id]  left join album_picture album on list.name = album.s_name and list._id  = album.s_id  group by list.[_id]";
        } else if (sourceId == -17) {
            // The left join keeps a hidden folder that has no visible audio, giving it a count of
            // 0; pictures are looked up with the folder id -6.
            query = "select h.folder_path, count(m.folder_path), max(m.album_id), a.s_pic from hide_folder h left join mediatbl m on m.folder_path = h.folder_path and m.type = 0 and m.show = 1 left join album_picture a on m.folder_path = a.s_name and a.s_id = -6 group by h.folder_path";
        } else if (sourceId == -8) {
            query = "select genres, count(genres), max(album_id), a.s_pic from (select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.genres = a.s_name and a.s_id = -8 group by genres";
        } else if (sourceId == -5) {
            query = "select album, count(album), max(album_id), a.s_pic, max(date), max(year) from (select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.album = a.s_name and a.s_id = -5 group by album";
        } else if (sourceId == -6) {
            query = "select folder_path, count(folder_path), max(album_id), a.s_pic from (select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.folder_path = a.s_name and a.s_id = -6 group by folder_path";
        } else if (sourceId == -4) {
            // The inner query groups by artist and album, so the outer sum(c_id) is the song count
            // and count(album) the album count; an artist with albums of 4, 2 and 5 songs gives 11
            // songs and album_count 3.
            query = "select artist, sum(c_id), max(a_id), a.s_pic, count(album) album_count from (select artist, album, count(music._id) c_id, max(album_id) a_id from (select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music group by artist, album) as artisttbl left join album_picture a on artisttbl.artist = a.s_name and a.s_id = -4 group by artist";
        }
    }

    private void buildVideoQuery() {
        if (sourceId == -16) {
            // Default video playlists are those with _id up to 3, so they are removed only when
            // includeDefault is false.
            String listTable = includeDefault ? "(select *from playlist where type = 1) as list"
                    : "(select * from playlist where type = 1 and _id > 3) as list";
            // The current minimum size is concatenated into the SQL, so only videos larger than it
            // are counted.
            String videoTable = "(select * from mediatbl where type = 1 and show = 1 and size > " + EditTextUtil.getMinSize() + ") as video";
            String mapTable = "(select * from playlist_map where m_id in (select _id from " + videoTable + ")) as map";
            // Video rows have no album art, so album_id is a constant 0 and the fourth column is a
            // file path.
            query = "select list.[name], count(map.[p_id]), 0 as album_id, path, list.[_id], list.[sort], list.setup_time from "
                    + listTable + " left join " + mapTable
                    + " on list.[_id] = map.[p_id] left join mediatbl as video on video.[_id] = map.[m_id]  group by list.[_id]";
        } else if (sourceId == -6) {
            // Columns 4 and 5 (latest date and total size) are read by readExtra only when
            // sourceType is 1.
            query = "select folder_path, count(folder_path), 0 as album_id, path ,max(date),sum(size)from mediatbl  where type = 1 and show = 1 and size > "
                    + EditTextUtil.getMinSize() + " group by folder_path";
        } else if (sourceId == 4) {
            // Includes hidden videos; sum(show) tells whether a folder is fully hidden
            query = "select folder_path, count(folder_path), 0 as album_id, path, sum(show)  from mediatbl  where type = 1 and  show <= 1 and size > "
                    + EditTextUtil.getMinSize() + " group by folder_path";
        }
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    protected void readExtra(Cursor cursor, MediaSet mediaSet) {
        // Playlist rows carry the id, sort and setup time in columns 4 to 6.
        if (sourceId == -16) {
            mediaSet.setId(cursor.getInt(4));
            mediaSet.setSort(cursor.getInt(5));
            mediaSet.setDate(cursor.getLong(6));
            // Ids 1 and 3 are shown under a localized default name rather than the stored one.
            if (mediaSet.getId() == 1 || mediaSet.getId() == 3) {
                mediaSet.setName(AppContext.getInstance().getContext().getString(DefaultConfig.defaultTab));
            }
        } else if (sourceId == -4) {
            mediaSet.setAlbumCount(cursor.getInt(4));
        } else if (sourceId == -6 || sourceId == -17) {
            // The audio folder and hidden-folder queries select just four columns, so the date and
            // size reads are limited to video.
            if (sourceType == 1) {
                mediaSet.setDate(cursor.getLong(4));
                mediaSet.setSize(cursor.getLong(5));
            }
            if (mediaSet.isRoot()) {
                mediaSet.setTitle(AppContext.getInstance().getContext().getString(StringRes.rootFolder));
            } else {
                // The title comes from FileUtils.getFileName applied to the folder path held in
                // the name.
                mediaSet.setTitle(FileUtils.getFileName(mediaSet.getName()));
            }
        } else if (sourceId == -5) {
            mediaSet.setDate(cursor.getLong(4));
            mediaSet.setYear(cursor.getInt(5));

        } else if (sourceId == 4) {
            // Reuses the folder source id -6 for rows from the query that includes hidden videos.
            mediaSet.setId(-6);
            mediaSet.setTitle(FileUtils.getFileName(mediaSet.getName()));
            // sum(show) is 0 only when every video in the folder has show 0; two videos with show
            // 0 and 1 sum to 1, so the folder is not hidden.
            mediaSet.setHidden(cursor.getInt(4) == 0);
        }
        // This is a substring test, so a path containing the primary storage root anywhere is not
        // marked as being on the SD card.
        if (mediaSet.getPath() != null) {
            // Anything outside the primary external storage is treated as being on the SD card
            if (!mediaSet.getPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                mediaSet.setOnSdCard(true);
            }
        }
    }
}
