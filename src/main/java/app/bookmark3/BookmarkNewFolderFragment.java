/*
 * Creates a bookmark folder and moves a given list of bookmarks into it. The default parent is the
 * folder on top of the history stack, or a synthetic root when that id does not match exactly one
 * row. Tapping the parent row opens the folder tree in picker mode, and the tree calls
 * setParentFolder with the chosen folder. On confirm the folder is inserted, looked up again by
 * the timestamp string stored as its URL, the bookmarks are reparented under it, the history page
 * is refreshed and this screen and the tree screen that opened it are closed.
 */
package app.bookmark3;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import app.browser.util.FragmentUtils;
import app.storage2.BrowserDatabase;
import app.tabs.TabHistoryFragment;
import app.tabs.ThemeAwareFragment;
import theme.ThemeManager;

import java.util.List;

import util.KeyboardUtils;
import util.ToastUtils;

public class BookmarkNewFolderFragment extends ThemeAwareFragment implements View.OnClickListener {
    public Toolbar toolbar;
    private TextView titleView;

    private EditText nameEdit;
    private AppCompatImageView confirmButton;
    private TextView parentFolderView;
    /**
     * Set by initViews, either to a database row or to a root item with id -1 and level -1, and
     * replaced later by setParentFolder.
     */
    private BookmarkItem parentFolder;
    private final TabHistoryFragment callback;
    private final List<BookmarkItem> bookmarks;

    public BookmarkNewFolderFragment(TabHistoryFragment callback,List<BookmarkItem> bookmarkItems) {
        this.callback = callback;
        this.bookmarks = bookmarkItems;
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.fragment_bookmark_new_folder;
    }

    @Override
    protected void initViews(View view, @NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        super.initViews(view, inflater, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(nameEdit, activity);
                activity.onBackPressed();
            }
        });

        titleView = view.findViewById(R.id.toolbar_title);
        nameEdit = view.findViewById(R.id.bookmark_folder_name);
        confirmButton = view.findViewById(R.id.new_folder_confirm);
        confirmButton.setOnClickListener(this);

        parentFolderView = view.findViewById(R.id.parent_folder);
        parentFolderView.setOnClickListener(this);

        // 获取父类
        List<BookmarkItem> forecastBookmark = BrowserDatabase.getInstance().getBookmarkById(TabHistoryFragment.history.peek().intValue());
        // Any result count other than one, including none, falls back to the root item, under
        // which a new folder gets level 0.
        if (forecastBookmark.size() != 1) {
            parentFolder = new BookmarkItem();
            parentFolder.setId(-1);
            parentFolder.setFolderLevel(-1);
            parentFolder.setTitle(activity.getString(R.string.bookmark_root));
            parentFolderView.setText(R.string.bookmark_root);
        } else {
            parentFolder = forecastBookmark.get(0);
            parentFolderView.setText(forecastBookmark.get(0).getTitle());
        }

    }

    @Override
    protected Object getAsyncData() {
        return super.getAsyncData();
    }

    @Override
    protected void onAsyncDataLoaded(Object data) {
        super.onAsyncDataLoaded(data);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarTint());

        if (ThemeManager.getInstance().loadNightMode()) {
            // Night mode tints the confirm icon with a fixed color; otherwise the icon takes the
            // same tint as the toolbar title.
            this.confirmButton.setColorFilter(-11775396, PorterDuff.Mode.SRC_IN);
        } else {
            this.confirmButton.setColorFilter(ThemeManager.getInstance().getToolbarTint(), PorterDuff.Mode.SRC_IN);
        }
    }

    // 设置选中文件夹为父类
    public void setParentFolder(BookmarkItem bookmarkItem) {
        // A null folder is ignored and the previous parent stays. parentFolderView must already
        // exist, so this works only after initViews has run.
        if (null != bookmarkItem) {
            parentFolder = bookmarkItem;
            parentFolderView.setText(bookmarkItem.getTitle());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_folder:
                KeyboardUtils.hideKeyboard(nameEdit, activity);
                // Passing this fragment puts the tree in picker mode, where a tap calls
                // setParentFolder instead of moving bookmarks. Its tag joins both class names, so
                // the lookup by the tree's plain name further down does not match it.
                FragmentUtils.replaceFragment((AppCompatActivity) activity,
                        new BookmarkFolderTreeFragment(callback, this, bookmarks),
                        BookmarkFolderTreeFragment.class.getSimpleName() + BookmarkNewFolderFragment.class.getSimpleName(),
                        R.anim.fragment_enter, R.anim.fragment_exit);
                break;
            case R.id.new_folder_confirm:
                KeyboardUtils.hideKeyboard(nameEdit, activity);
                String folderName = nameEdit.getText().toString();
                // A name of only spaces is rejected, but a name that passes is stored untrimmed,
                // so " Work " keeps its spaces.
                if (TextUtils.isEmpty(folderName.trim())) {
                    ToastUtils.showLongToast(activity, R.string.bookmark_title_is_empty);
                    return;
                }
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(folderName);
                // The current time in milliseconds, as a string, is stored as the URL;
                // getBookmarksByUrl below uses this string to find the row and learn the id the
                // database gave it.
                bookmarkItem.setUrl(String.valueOf(System.currentTimeMillis()));
                bookmarkItem.setOrder(1);
                bookmarkItem.setParentId(parentFolder.getId());
                bookmarkItem.setLastVisitTime(System.currentTimeMillis());
                // One level below the parent: under the root item (-1) the folder gets level 0,
                // under a level-1 folder level 2.
                bookmarkItem.setFolderLevel(parentFolder.getFolderLevel() + 1);
                // Whatever addBookmarkFolder returns is shown directly as the toast.
                ToastUtils.showLongToast(activity, BrowserDatabase.getInstance().addBookmarkFolder(bookmarkItem));
                List<BookmarkItem> forecastBookmarkId = BrowserDatabase.getInstance().getBookmarksByUrl(bookmarkItem.getUrl());
                // If the lookup finds nothing, no bookmark moves and neither screen is closed.
                if(forecastBookmarkId.size() != 0){
                    for (BookmarkItem item : bookmarks) {
                        // Each bookmark takes the new folder's id as parent and its level plus
                        // one; updateChildrenLevel then carries the new level down to the
                        // bookmark's descendants.
                        item.setParentId(forecastBookmarkId.get(0).getId());
                        item.setFolderLevel(forecastBookmarkId.get(0).getFolderLevel()+1);
                        BrowserDatabase.getInstance().updateBookmark(item);
                        BrowserDatabase.getInstance().updateChildrenLevel(item);
                    }
                    if(null != this.callback ){
                        this.callback.refresh();
                    }
                    FragmentUtils.removeFragment((AppCompatActivity) activity, this, R.anim.fragment_enter, R.anim.fragment_exit);
                    // Finds only a tree added under the plain class name, which is the move-mode
                    // tree that opened this screen; a picker tree carries the longer joined tag.
                    BookmarkFolderTreeFragment treeFragment = (BookmarkFolderTreeFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(BookmarkFolderTreeFragment.class.getSimpleName());
                    if (treeFragment != null) {
                        FragmentUtils.removeFragment((AppCompatActivity) activity,
                                treeFragment, R.anim.fragment_enter, R.anim.fragment_exit);
                    }
                }

                break;
        }
    }
}
