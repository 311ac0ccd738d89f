package app.music.util;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.playback.PlaybackController;

import java.util.List;

/**
 * Queue actions on a list of media items.
 */
public class PlaylistActions {

    /**
     * The list becomes the video queue with the cursor on current (the first item when current is
     * not in it), and the player opens on it.
     */
    public static void addToPlaylist(Activity activity, List<MediaItem> items, MediaItem current) {
        int index = Math.max(0, items.indexOf(current));
        PlaybackController.getInstance().setMusicList(items, index, true);
        VideoPlayActivity.launch(activity, true, false);
    }
}
