package app.playback;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * List helpers for media items. Two items are the same media when both are null, or when they
 * are equal (MediaItem.equals) and have the same id.
 */
public class MediaListUtils {

    public static boolean isSameMedia(MediaItem a, MediaItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getId() == b.getId() && a.equals(b);
    }

    public static <T> List<T> singletonList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * Drops later copies of the same media (same id and path), keeping the order of the first
     * occurrences.
     */
    public static List<MediaItem> distinct(List<MediaItem> items) {
        List<MediaItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (MediaItem item : items) {
            if (seen.add(item.getId() + ":" + item.getPath())) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> int indexOfOr(List<T> items, T item, int fallback) {
        int index = items == null ? -1 : items.indexOf(item);
        return index >= 0 ? index : fallback;
    }
}
