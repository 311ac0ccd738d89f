package app.music.util;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * Play tags of the queue actions: the tag is the name of the set the queued item came from and
 * is shown as the playlist name (PlaylistOverlay).
 */
public class ModeChooserDialog {

    public static String createPlayTag(MediaSet mediaSet, MediaItem mediaItem) {
        return mediaSet != null && mediaSet.getName() != null ? mediaSet.getName() : "";
    }
}
