/*
 * Holds a single BookmarkItem, set through the static of factory and read back with
 * getBookmarkItem.
 */
package app.bookmark2;

import com.android.webviewlib.entity.BookmarkItem;

public class BookmarkWrapper {
    private BookmarkItem bookmarkItem;

    public static BookmarkWrapper of(BookmarkItem item) {
        BookmarkWrapper w = new BookmarkWrapper();
        w.bookmarkItem = item;
        return w;
    }

    public BookmarkItem getBookmarkItem() {
        return bookmarkItem;
    }
}
