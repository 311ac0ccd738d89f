package store;

import com.prisario.mediaplayer.entity.MediaItem;

import app.database4.MediaDataFacade;
import subtitle.SubtitleLoader;

/**
 * Links a subtitle file to a video: the path goes into the item and its row of the media
 * database, and the subtitle views showing that video load it again.
 */
public class SubtitlePathStore {

    public static void save(MediaItem item, String path) {
        item.setSubtitlePath(path);
        MediaDataFacade.updateLyrics(item.getId(), path);
        SubtitleLoader.reloadSubtitle(item);
    }
}
