package qc;

import com.prisario.mediaplayer.entity.VideoBookmark;

import java.util.Collections;
import java.util.List;

/**
 * Puts a video's bookmarks in playback order (by position in the video).
 */
public class BookmarkSorter {
    private final List<VideoBookmark> bookmarks;

    public BookmarkSorter(List<VideoBookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void sort() {
        Collections.sort(bookmarks, (a, b) -> Long.compare(a.getBookTime(), b.getBookTime()));
    }
}
