package media.query;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.query.MediaItemListQuery;

/**
 * The videos of one set: set -1 is every shown video; a folder set (-6) the videos of that folder
 * (the set's name is the folder path); -2 the videos played, latest first; -3 all videos, newest
 * first; a positive id the videos of that playlist in its order.
 */
public class MediaSetVideoQuery extends MediaItemListQuery {
    private static final String VIDEOS = "select * from mediatbl where type = 1 and show = 1"
            + " and folder_path not in (select folder_path from hide_folder)";
    private final MediaSet set;

    public MediaSetVideoQuery(MediaSet set) {
        this.set = set;
    }

    @Override
    protected String getSql() {
        int id = set.getId();
        if (id == -6) {
            return VIDEOS + " and folder_path = ?";
        } else if (id == -2) {
            return VIDEOS + " and play_time > 0 order by play_time desc";
        } else if (id == -3) {
            return VIDEOS + " order by date desc";
        } else if (id > 0) {
            return "select video.* from playlist_map map join (" + VIDEOS + ") as video on video._id = map.m_id"
                    + " where map.p_id = ? order by map.sort asc";
        }
        return VIDEOS;
    }

    @Override
    protected String[] getArgs() {
        int id = set.getId();
        if (id == -6) {
            return new String[]{set.getName()};
        } else if (id > 0) {
            return new String[]{String.valueOf(id)};
        }
        return null;
    }
}
