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

    /**
     * Puts current right after the playing item. With an empty queue the list is played from
     * current instead.
     */
    public static void playNext(Activity activity, List<MediaItem> items, MediaItem current) {
        insert(activity, items, current, true);
    }

    /**
     * Appends current to the end of the queue. With an empty queue the list is played from
     * current instead.
     */
    public static void addToQueue(Activity activity, List<MediaItem> items, MediaItem current) {
        insert(activity, items, current, false);
    }

    private static void insert(Activity activity, List<MediaItem> items, MediaItem current, boolean next) {
        PlaybackController controller = PlaybackController.getInstance();
        List<MediaItem> queue = controller.getQueueCopy(false);
        if (queue.isEmpty()) {
            addToPlaylist(activity, items, current);
            return;
        }
        MediaItem playing = controller.getCurrentItem();
        if (current.equals(playing)) {
            return;
        }
        queue.remove(current);
        int cursor = queue.indexOf(playing);
        queue.add(next ? cursor + 1 : queue.size(), current);
        controller.setMusicQueue(queue, cursor, false, true);
    }
}
