/*
 * Shows bookmarks in a RecyclerView, with pinned entries first and unpinned ones after, and lets a
 * row move only within items of the same order value. setBookmarks and sort rebuild displayedItems
 * from the two source lists. Each bind hands the row the current selection mode, the selected
 * items and the highlight text. A successful move renumbers every item's position and saves the
 * new order from a background task. No method here calls a notify method, so the RecyclerView
 * shows these changes only once the owner notifies it.
 */
package app.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.util.ItemMoveHandler;
import app.browser.util.ListSorter;
import app.storage2.BrowserDatabase;
import app.ui.callback.ItemEventListener;
import app.util.BackgroundExecutor;
import com.android.webviewlib.entity.BookmarkItem;
import ui.holder.BookmarkViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.prisario.browser.R;

/**
 * 通用书签适配器
 */

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> implements ItemMoveHandler {

    private final Activity activity;
    /**
     * Passed to each holder when it is created, so a listener set later reaches only holders
     * created afterwards.
     */
    private ItemEventListener iconProvider;// 图标提供器
    /**
     * setBookmarks and sort fill this list in place, so it must be non-null and mutable; a list
     * given to setDisplayedItems is cleared and refilled by those calls.
     */
    private List<BookmarkItem> displayedItems; // 当前显示的列表
    private String highlightText;//高亮
    private int pinnedCount;// 置顶书签的数量
    private List<BookmarkItem> unpinnedBookmarks;//非置顶书签
    private List<BookmarkItem> pinnedBookmarks;//置顶书签
    private int unpinnedCount;//非置顶书签的数量
    private boolean editable = false;// 是否可编辑模式

    private ArrayList<BookmarkItem> tags = null;//标签集合
    private final LayoutInflater inflater;

    public BookmarkAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.displayedItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.displayedItems == null ? 0 : this.displayedItems.size();
    }

    public List<BookmarkItem> getItems() {
        return this.displayedItems;
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        // Every bind passes the same tags list reference, so changes made to that list show on the
        // next rebind of a row.
        holder.setSelectionMode(editable);
        holder.setSelectedItems(tags);
        holder.bind(displayedItems.get(position), highlightText);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked: "theme" refreshes the theme without rebinding the
        // item, and any other payload list falls through to the full two-argument bind.
        if (!payloads.isEmpty() && "theme".equals(payloads.get(0))) {
            holder.refreshTheme();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_bookmark, parent, false);
        return new BookmarkViewHolder(this.activity, item, iconProvider);
    }

    /**
     * 设置当前列表
     *
     * @param items 列表
     */
    public void setDisplayedItems(List<BookmarkItem> items) {
        this.displayedItems = items;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && fromPosition < getItemCount()
                && toPosition >= 0 && toPosition < getItemCount()) {
            final BookmarkItem item1 = displayedItems.get(fromPosition);
            final BookmarkItem item2 = displayedItems.get(toPosition);
            // Items may swap only when their getOrder values match, so a row never crosses into a
            // run of items with a different order value.
            if (item1.getOrder() != item2.getOrder()) {
                return false;
            } else {
                Collections.swap(displayedItems, fromPosition, toPosition);
                ListSorter.getInstance().setSortMode(3);
                // Positions count down from the list size: with three items the first gets 3, the
                // second 2 and the last 1.
                for (int i = 0; i < displayedItems.size(); i++) {
                    displayedItems.get(i).setPosition(displayedItems.size() - i);
                }
                // The write runs off the calling thread on a copy of displayedItems taken at swap
                // time.
                final List<BookmarkItem> snapshot = new ArrayList<>(displayedItems);
                BackgroundExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        BrowserDatabase.getInstance().updateBookmarkSort(snapshot);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 设置书签项
     *
     * @param pinned    置顶的书签列表
     * @param unpinned 非置顶的书签列表
     */
    public void setBookmarks(List<BookmarkItem> pinned, List<BookmarkItem> unpinned) {
        // Clears the current list in place, then appends pinned and unpinned bookmarks in that
        // order; both lists are kept by reference for later sort calls.
        displayedItems.clear();
        this.pinnedBookmarks = pinned;
        this.unpinnedBookmarks = unpinned;
        // pinnedCount and unpinnedCount are set only inside these non-empty branches, so a null or
        // empty list leaves the earlier count in place.
        if (pinnedBookmarks != null && !pinnedBookmarks.isEmpty()) {
            this.pinnedCount = pinnedBookmarks.size();
            displayedItems.addAll(pinnedBookmarks);
        }
        if (unpinnedBookmarks != null && !unpinnedBookmarks.isEmpty()) {
            this.unpinnedCount = unpinnedBookmarks.size();
            displayedItems.addAll(unpinnedBookmarks);
        }
    }

    /**
     * 设置书签是否可编辑
     *
     * @param value 可编辑
     */
    public void setEditable(boolean value) {
        this.editable = value;
    }

    /**
     * 设置图标提供器
     */
    public void setIconProvider(ItemEventListener listener) {
        this.iconProvider = listener;
    }

    /**
     * 设置当前文本
     */
    public void setHighlightText(String text) {
        this.highlightText = text;
    }

    /**
     * 设置选择的标签
     *
     * @param tags 标签
     */
    public void setTags(ArrayList<BookmarkItem> tags) {
        this.tags = tags;
    }

    /**
     * 排序列表项
     */
    public void sort() {
        // Sorts each source list in place with the same comparator, then rebuilds displayedItems
        // so that all pinned entries still come before unpinned ones. Before setBookmarks has run,
        // both lists are null and the display list ends up empty.
        Comparator<BookmarkItem> comparator = ListSorter.getInstance().getComparator();
        displayedItems.clear();
        if (pinnedBookmarks != null && !pinnedBookmarks.isEmpty()) {
            ListSorter.sort(pinnedBookmarks, comparator);
            displayedItems.addAll(pinnedBookmarks);
        }
        if (unpinnedBookmarks != null && !unpinnedBookmarks.isEmpty()) {
            ListSorter.sort(unpinnedBookmarks, comparator);
            displayedItems.addAll(unpinnedBookmarks);
        }
    }

    /**
     * setData and the three setters after it only forward to setBookmarks, setEditable, setTags
     * and setIconProvider.
     */
    public void setData(List<BookmarkItem> pinned, List<BookmarkItem> unpinned) {
        setBookmarks(pinned, unpinned);
    }

    public void setSelectMode(boolean value) {
        setEditable(value);
    }

    public void setSelectedItems(ArrayList<BookmarkItem> selected) {
        setTags(selected);
    }

    public void setItemListener(ItemEventListener listener) {
        setIconProvider(listener);
    }

    /** Drops the search highlight. */
    public void resetFilter() {
        setHighlightText(null);
    }
}
