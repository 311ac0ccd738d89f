/*
 * Binds a plain list of bookmarks to folder-style rows, and each view is themed through
 * ThemeManager as soon as it is inflated. The list is held by reference and setItems does not
 * notify, so the owner refreshes the view after changing it.
 */
package app.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.ui.callback.ItemEventListener;
import theme.ThemeManager;
import ui.holder.BookmarkFolderHolder;

import java.util.List;
import com.prisario.browser.R;

/**
 * 通用书签适配器
 */

public class BookmarkSimpleAdapter extends RecyclerView.Adapter<BookmarkFolderHolder> {

    private final Activity activity;
    private ItemEventListener iconProvider;// 图标提供器
    private List<BookmarkItem> items;//书签列表

    private final LayoutInflater inflater;

    public BookmarkSimpleAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before setItems, shows as zero rows.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(BookmarkFolderHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public BookmarkFolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_bookmark_simple, parent, false);
        ThemeManager.getInstance().applyViewTheme(item);
        // The icon provider is read at creation time, so every holder gets it only if it is set
        // before the first layout.
        return new BookmarkFolderHolder(this.activity, item, iconProvider);
    }

    /**
     * 设置书签列表
     *
     * @param items 书签列表
     */
    public void setItems(List<BookmarkItem> items) {
        this.items = items;
    }

    /**
     * 设置图标提供器
     */
    public void setIconProvider(ItemEventListener listener) {
        this.iconProvider = listener;
    }
}
