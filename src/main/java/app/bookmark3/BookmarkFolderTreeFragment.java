/*
 * Lets the user pick a target folder from the whole folder tree, in one of two modes. In move mode
 * a tapped folder becomes the new parent of every listed bookmark, their levels are rewritten in
 * the database and the history page passed in is refreshed. In picker mode, entered from a
 * new-folder screen, a tap only hands the chosen folder back to that screen. Folders are gathered
 * in getAsyncData and shown by onAsyncDataLoaded under a synthetic root row, and every accepted
 * tap closes the fragment.
 */
package app.bookmark3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import app.adapter3.BookmarkSimpleAdapter;
import app.bookmark4.BookmarkManager;
import app.browser.util.FragmentUtils;
import app.storage2.BrowserDatabase;
import app.tabs.TabHistoryFragment;
import app.tabs.ThemeAwareFragment;
import app.ui.callback.ItemEventListener;
import theme.ThemeManager;
import ui.holder.BookmarkFolderHolder;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;
import util.ToastUtils;

public class BookmarkFolderTreeFragment extends ThemeAwareFragment implements ItemEventListener, View.OnClickListener {
    public Toolbar toolbar;
    private TextView titleView;

    private BookmarkSimpleAdapter adapter;
    private final TabHistoryFragment callback;
    private BookmarkNewFolderFragment newFolderFragment;
    /**
     * Empty in move mode; the picker constructor sets it to the new-folder class's simple name,
     * and initViews and onItemClick compare with that name to tell the modes apart.
     */
    private String tag = "";
    private final List<BookmarkItem> bookmarks;

    public BookmarkFolderTreeFragment(TabHistoryFragment callback, List<BookmarkItem> bookmarkItems) {
        this.callback = callback;
        // The caller's list is copied, so later changes to it do not reach this fragment; a null
        // list leaves the copy empty.
        bookmarks = new ArrayList<>();
        if (null != bookmarkItems) {
            bookmarks.addAll(bookmarkItems);
        }
    }

    public BookmarkFolderTreeFragment(TabHistoryFragment callback, BookmarkNewFolderFragment newFolderFragment, List<BookmarkItem> bookmarkItems) {
        this.callback = callback;
        this.newFolderFragment = newFolderFragment;
        // Unlike the other constructor, this keeps the caller's own list, the same list the
        // new-folder screen later moves into its new folder.
        this.bookmarks = bookmarkItems;
        tag = "BookmarkNewFolderFragment";
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.fragment_bookmark_folder_tree;
    }

    @Override
    protected void initViews(View view, @NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        super.initViews(view, inflater, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        titleView = view.findViewById(R.id.toolbar_title);

        LinearLayout linear_bottom = view.findViewById(R.id.bookmark_linear_bottom);
        linear_bottom.setOnClickListener(this);
        if(BookmarkNewFolderFragment.class.getSimpleName().equals(tag)){
            view.findViewById(R.id.select_all).setVisibility(View.GONE);
            linear_bottom.setVisibility(View.GONE);
            titleView.setText(R.string.move_to);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new BookmarkSimpleAdapter(activity);
        adapter.setIconProvider(this);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    protected Object getAsyncData() {
        List<BookmarkItem> list = new ArrayList<>();
        // Starts at the root id -1 and passes the bookmarks being moved as the exclusion list, so
        // they are left out of the collected folders.
        BrowserDatabase.getInstance().collectChildBookmarksExcluding(list,-1,bookmarks);
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onAsyncDataLoaded(Object data) {
        List<BookmarkItem> bookmarkItems = (List<BookmarkItem>) data;
        if (data != null) {
            // The synthetic root has id -1 and level -1, so choosing it in onItemClick gives moved
            // items level -1 + 1 = 0. When data is null no root is added and the adapter receives
            // null.
            BookmarkItem favorites = new BookmarkItem();
            favorites.setId(-1);
            favorites.setFolderLevel(-1);
            favorites.setTitle(activity.getString(R.string.bookmark_root));
            bookmarkItems.add(0,favorites);
        }

        if (adapter != null) {
            adapter.setItems(bookmarkItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarTint());
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View v, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        if (!(holder instanceof BookmarkFolderHolder)) return;

        // 移动到文件夹
        BookmarkFolderHolder bookmarkFolderHolder = (BookmarkFolderHolder) holder;
        int id = bookmarkFolderHolder.bookmarkItem.getId();
        int folderLevel = bookmarkFolderHolder.bookmarkItem.getFolderLevel();
        // Move mode also needs a non-empty list; with an empty list, outside picker mode, the else
        // branch finds no new-folder screen and the tap only closes the fragment.
        if(!BookmarkNewFolderFragment.class.getSimpleName().equals(tag) && bookmarks != null && !bookmarks.isEmpty()){
            // The move is refused as a whole if any moved item of type 1 has the same title as
            // a type-1 child of the target.
            List<BookmarkItem> childBookmarksByType = BrowserDatabase.getInstance().getChildBookmarksByType(id, 1);
            for (BookmarkItem item : bookmarks) {
                for (BookmarkItem bookmarkItem : childBookmarksByType) {
                    if(item.getType() == 1 && item.getTitle().equals(bookmarkItem.getTitle())){
                        ToastUtils.showShortToast(activity,R.string.add_bookmark_same_name_tips);
                        return;
                    }
                }
            }
            for (BookmarkItem item : bookmarks) {
                // Items are written one by one, and updateChildrenLevel follows each so a moved
                // folder's descendants are based on its new level; moving into a level-2 folder
                // gives the item level 3.
                item.setParentId(id);
                item.setFolderLevel(folderLevel+1);
                BrowserDatabase.getInstance().updateBookmark(item);
                BrowserDatabase.getInstance().updateChildrenLevel(item);
            }
            if(!ListUtils.isEmpty(bookmarks)){
                // Only the first moved item is passed to the widget notification.
                BookmarkManager.getInstance().notifyWidgetFolderMoved(bookmarks.get(0));
            }

            if(null != callback){
                callback.refresh();
            }
        }else{
            if(null != newFolderFragment ){
                newFolderFragment.setParentFolder(bookmarkFolderHolder.bookmarkItem);
            }
        }
        // Reached in both modes; a move refused for a duplicate name returns earlier and leaves
        // this fragment open.
        FragmentUtils.removeFragment((AppCompatActivity) activity,this, R.anim.fragment_enter, R.anim.fragment_exit);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View v, int position) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bookmark_linear_bottom:
                // Opens the new-folder screen with the same bookmarks, so the folder made there
                // receives the items this fragment was asked to move.
                FragmentUtils.replaceFragment((AppCompatActivity) activity,new BookmarkNewFolderFragment(callback,bookmarks),
                        BookmarkNewFolderFragment.class.getSimpleName(), R.anim.fragment_enter, R.anim.fragment_exit);
                break;
        }
    }
}
