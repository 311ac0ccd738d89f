/*
 * Reads and writes the sort type under a single preference key and maps it to a comparator for
 * BookmarkItem. Each call builds the comparator from the type stored at that moment, so a later
 * setSortType does not change a comparator already returned. sort() wraps Collections.sort with
 * null and size checks. setSortMode and getBookmarkComparator just call setSortType and
 * getComparator.
 */
package app.browser.util;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The bookmark sort order chosen in the bookmark screens, kept in AppPreferences:
 * 0 by title, 1 newest added first, 2 most recently visited first, 3 the user's own order
 * (position, highest first, as the drag-reorder writes it).
 */
public class ListSorter {

    private static final ListSorter instance = new ListSorter();

    public static ListSorter getInstance() {
        return instance;
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // A null list, a null comparator, or a list of 0 or 1 items is left as it is.
        if (list != null && comparator != null && list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }

    public int getSortType() {
        // Falls back to 3, the user's own order, while nothing has been stored.
        return AppPreferences.getInstance().getInt("key_bookmark_sort_type", 3);
    }

    public void setSortType(int type) {
        // Any int is stored; a value outside 0 to 2 reaches the default branch of getComparator.
        AppPreferences.getInstance().putInt("key_bookmark_sort_type", type);
    }

    public void setSortMode(int type) {
        setSortType(type);
    }

    public Comparator<BookmarkItem> getBookmarkComparator() {
        return getComparator();
    }

    public Comparator<BookmarkItem> getComparator() {
        switch (getSortType()) {
            case 0:
                return new Comparator<BookmarkItem>() {
                    @Override
                    public int compare(BookmarkItem a, BookmarkItem b) {
                        // String.valueOf turns a null title into the text "null", so it sorts
                        // among the n's instead of throwing.
                        return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
                    }
                };
            case 1:
                return new Comparator<BookmarkItem>() {
                    @Override
                    public int compare(BookmarkItem a, BookmarkItem b) {
                        // Comparing b to a gives descending order: a bookmark added at 200 sorts
                        // ahead of one added at 100.
                        return Long.compare(b.getDateAdded(), a.getDateAdded());
                    }
                };
            case 2:
                return new Comparator<BookmarkItem>() {
                    @Override
                    public int compare(BookmarkItem a, BookmarkItem b) {
                        return Long.compare(b.getLastVisitTime(), a.getLastVisitTime());
                    }
                };
            default:
                return new Comparator<BookmarkItem>() {
                    @Override
                    public int compare(BookmarkItem a, BookmarkItem b) {
                        // Descending order: position 5 sorts before position 2.
                        return Integer.compare(b.getPosition(), a.getPosition());
                    }
                };
        }
    }
}
