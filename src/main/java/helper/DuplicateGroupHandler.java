package helper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Collections;
import java.util.List;

/**
 * Puts the files of one duplicate group in order: the oldest copy first (it stands for the group
 * and is the one kept), then by path.
 */
public class DuplicateGroupHandler {

    public void process(List<MediaItem> items) {
        Collections.sort(items, (a, b) -> a.getDate() != b.getDate() ? Long.compare(a.getDate(), b.getDate())
                : String.valueOf(a.getPath()).compareTo(String.valueOf(b.getPath())));
    }
}
