/*
 * Keeps bookmarks in two lists, items and orderedItems, that insertAfterParent grows at the same
 * index so their positions stay aligned, plus a comparator that ranks bookmarks by order value.
 * The getters expose both lists, so a caller that edits only one of them makes every later insert
 * fail.
 */
package app.bookmark;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BookmarkList {
    private final List<BookmarkItem> items = new ArrayList<>();
    private final List<BookmarkItem> orderedItems = new ArrayList<>();
    /**
     * Nulls sort before any bookmark; two non-null items compare by the difference of their order
     * values, so order 2 against order 5 gives -3.
     */
    private final Comparator<BookmarkItem> orderComparator = new Comparator<BookmarkItem>() {
        public int compare(BookmarkItem bookmarkItem, BookmarkItem bookmarkItem2) {
            if (bookmarkItem2 == null) {
                if (bookmarkItem == null) {
                    return 0;
                }
                return 1;
            } else if (bookmarkItem == null) {
                return -1;
            } else {
                return bookmarkItem.getOrder() - bookmarkItem2.getOrder();
            }
        }
    };

    public List<BookmarkItem> getItems() {
        return this.items;
    }

    public List<BookmarkItem> getOrderedItems() {
        return this.orderedItems;
    }

    public Comparator<BookmarkItem> getComparator() {
        return this.orderComparator;
    }

    public int insertAfterParent(BookmarkItem bookmarkItem) {
        if (bookmarkItem == null) {
            return -1;
        }
        // Both lists are written at the same index below, so a size mismatch means their positions
        // no longer correspond.
        if (this.items.size() != this.orderedItems.size()) {
            return -1;
        }
        // A parent id of -1 marks a top-level item; otherwise only the first item whose id matches
        // is used.
        if (bookmarkItem.getParentId() != -1) {
            int parentIndex = -1;
            for (int index = 0; index < this.items.size(); index++) {
                if (this.items.get(index).getId() == bookmarkItem.getParentId()) {
                    parentIndex = index;
                    break;
                }
            }
            // A parent that is not found returns -1.
            if (parentIndex >= 0) {
                int insertIndex = parentIndex + 1;
                this.items.add(insertIndex, bookmarkItem);
                this.orderedItems.add(insertIndex, bookmarkItem);
                return insertIndex;
            }
            return -1;
        }
        if (this.items.isEmpty()) {
            return -1;
        }
        // A top-level item goes to index 1, after the first entry; with items [A, B] it lands
        // between them and 1 is returned.
        this.items.add(1, bookmarkItem);
        this.orderedItems.add(1, bookmarkItem);
        return 1;
    }
}
