package app.music.util;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.playback.MediaListUtils;
import app.playback.PlaybackController;

/**
 * Plays one item from the URL screen and the watch history: the video queue becomes that item
 * alone and the video player opens on it.
 */
public class HistoryHost {

    public static void play(Context context, MediaItem item) {
        PlaybackController.getInstance().setMusicList(MediaListUtils.singletonList(item), 0, true);
        VideoPlayActivity.launch(context, true, false);
    }
}
