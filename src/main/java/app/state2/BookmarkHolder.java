/*
 * Pairs a video bookmark with an integer position. Both are fixed at creation and exposed only
 * through getters.
 */
package app.state2;

import com.prisario.mediaplayer.entity.VideoBookmark;

/**
 * 一个带序号的书签容器
 */
public class BookmarkHolder {
    private int position;
    private VideoBookmark bookmark;

    private BookmarkHolder(int position, VideoBookmark bookmark) {
        this.position = position;
        this.bookmark = bookmark;
    }

    /**
     * The index argument is stored as the position.
     */
    public static BookmarkHolder create(int index, VideoBookmark bookmark) {
        return new BookmarkHolder(index, bookmark);
    }

    public int getPosition() {
        return position;
    }

    public VideoBookmark getBookmark() {
        return bookmark;
    }
}
