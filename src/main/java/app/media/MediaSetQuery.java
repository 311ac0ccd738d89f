/*
 * Builds the SQL and bind arguments for one MediaSet once, in the constructor, and hands them to
 * the inherited cursor reader through getSql and getArgs. The set's id picks the query. Listed
 * negative ids select built-in views such as all music, recent or most-played rows, or rows
 * matching an album, artist, genre or folder. Positive ids, and -9 and -12, are treated as a
 * playlist id. Other ids of 0 or below leave both the query and the arguments null.
 */
package app.media;

import com.prisario.mediaplayer.entity.MediaSet;

import app.database4.PlaylistLimit;

public class MediaSetQuery extends MediaItemCursorReader {
    /**
     * The %s slot sits after "show = 1" and takes either nothing or a clause starting with "and".
     * The left join against playlist 1 yields a p_id column that is 1 for music in that playlist
     * and null otherwise. The trailing space lets callers append an order by clause directly.
     */
    private static final String QUERY_ALL_SQL = "select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track, list.p_id as p_id from (select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track,count from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list on music.[_id] = list.[m_id] ";

    private String query;
    /**
     * Stays null for queries with no placeholders; every branch that uses "?" sets exactly as many
     * arguments as it has placeholders.
     */
    private String[] queryArgs;
    private final MediaSet mediaSet;

    public MediaSetQuery(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
        buildQuery();
    }

    private void buildQuery() {
        if (mediaSet.getId() == -1) {
            query = String.format(QUERY_ALL_SQL, "");
        } else if (mediaSet.getId() == -18) {
            // Reads musictbl rows with show 4, newest state_time first, joined against playlist 1
            // the same way as the template.
            query = "select music.*, list.p_id as p_id from (select * from musictbl where type = 0 and show = 4) as music left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list on music.[_id] = list.[m_id] order by state_time desc";
        } else if (mediaSet.getId() == -2) {
            // The extra condition comes from PlaylistLimit.withTimeLimit with the given prefix and
            // fallback, and the finished SQL then passes through applyFilter; results are ordered
            // by play_time descending, then by title.
            String condition = PlaylistLimit.withTimeLimit("and play_time > ", "and play_time > 0");
            query = PlaylistLimit.applyFilter(String.format(QUERY_ALL_SQL, condition) + "order by play_time desc, title");
        } else if (mediaSet.getId() == -3) {
            String condition = PlaylistLimit.withTimeLimit("and date > ", "");
            query = PlaylistLimit.applyFilter(String.format(QUERY_ALL_SQL, condition));
        } else if (mediaSet.getId() == -11) {
            String condition = PlaylistLimit.withTimeLimit("and count > 0 and play_time > ", "and count > 0");
            // Only rows with a positive count qualify, and they are ranked by count, then by
            // play_time, both descending.
            query = PlaylistLimit.applyFilter(String.format(QUERY_ALL_SQL, condition) + "order by count desc, play_time desc");
        } else if (mediaSet.getId() == -5) {
            // With no artist the album name alone filters; otherwise album and artist must both
            // match, in that argument order.
            if (mediaSet.getArtist() == null) {
                query = String.format(QUERY_ALL_SQL, "and album = ?");
                queryArgs = new String[]{mediaSet.getName()};
                return;
            }
            query = String.format(QUERY_ALL_SQL, "and album = ? and artist = ?");
            queryArgs = new String[]{mediaSet.getName(), mediaSet.getArtist()};
        } else if (mediaSet.getId() == -4) {
            query = String.format(QUERY_ALL_SQL, "and artist = ?");
            queryArgs = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() == -8) {
            query = String.format(QUERY_ALL_SQL, "and genres = ?");
            queryArgs = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() == -6) {
            query = String.format(QUERY_ALL_SQL, "and folder_path = ?");
            queryArgs = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() <= 0 && mediaSet.getId() != -9 && mediaSet.getId() != -12) {
            // Other built-in sets have no query
        } else {
            // Starts from playlist_map rows for the given playlist, attaches visible music, and
            // drops map rows whose music is missing, hidden or in a hidden folder through the
            // "music._id is not null" check. Output keeps the playlist's sort order; for id 5 the
            // argument is "5".
            query = "select music.*, list.p_id as p_id from playlist_map map left join "
                    + String.format("(select _id,o_id,duration,size,title,path,play_time,date,type,state_time,start_time,show,album_id,album,album_pic,artist,year,genres,ringtone,lrc,lrc_offset,lrc_position,folder_path,track from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music",
                    "")
                    + " on music.[_id] = map.[m_id] left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list  on music.[_id] = list.[m_id] where map.[p_id] = ? and music._id is not null order by map.sort asc";
            queryArgs = new String[]{String.valueOf(mediaSet.getId())};
        }
    }

    @Override
    public String[] getArgs() {
        return queryArgs;
    }

    @Override
    public String getSql() {
        return query;
    }
}
