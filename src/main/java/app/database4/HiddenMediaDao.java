/*
 * Static wrappers that run hidden-media tasks against the separate hidden database and turn each
 * DBResult into a plain answer.
 */
package app.database4;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.hide.HiddenMediaDeleter;
import app.media.hidden.HiddenItemQuery;
import app.drarevia.HiddenMediaQuery;
import app.mediadb.HiddenCheckQuery;

import java.util.ArrayList;
import java.util.List;

public class HiddenMediaDao {

    public static Boolean deleteHiddenMedia(MediaItem item) {
        DBResult<Boolean> result = HideDBManager.getInstance().execute(new HiddenMediaDeleter(item));
        // A null value, as left by a failed operation, counts as false.
        return result.getValue() != null && result.getValue();
    }

    public static boolean insertHiddenMedia(MediaItem item) {
        // The insert is done by running HiddenItemQuery, and its Boolean result is unwrapped the
        // same way.
        DBResult<Boolean> result = HideDBManager.getInstance().execute(new HiddenItemQuery(item));
        return result.getValue() != null && result.getValue();
    }

    public static List<MediaItem> getHiddenMedia(int type) {
        DBResult<List<MediaItem>> result = HideDBManager.getInstance().execute(new HiddenMediaQuery(type));
        // Never returns null: a failed query gives a fresh empty list.
        return null != result.getValue() ? result.getValue() : new ArrayList<MediaItem>();
    }

    public static Boolean updateHiddenMedia(MediaItem item) {
        DBResult<Boolean> result = HideDBManager.getInstance().execute(new HiddenCheckQuery(item));
        return result.getValue() != null && result.getValue();
    }
}
