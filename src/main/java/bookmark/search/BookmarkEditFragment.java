/*
 * Form for adding a bookmark for the current web page, or for editing the one saved under its URL,
 * with a folder picker and an option to also pin the page to the home page. It shares state with
 * its host BookmarkDialogHelper and the folder list through statics.
 * BookmarkDialogHelper.editingItem holds the item being edited, while
 * BookmarkManager.selectedFolder and BookmarkDialogHelper.folderChanged record a folder picked
 * through EventBus. initViews sets editingItem before any branch reads it. Clicks validate the
 * form, run database work on BackgroundExecutor and close the host dialog without waiting.
 */
package bookmark.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.entity.HomePageItem;

import app.bookmark2.BookmarkWrapper;
import app.browser.ui.HomeSource;
import app.browser.ui.WebViewManager;
import app.browser.util.BrowserUtils2;
import app.browser.util.ThemeDrawables;
import app.dialogs.BookmarkDialogHelper;

import app.tabs.TabHistoryFragment;
import app.tabs.ThemeAwareFragment;

import app.bookmark4.BookmarkManager;

import app.util.BackgroundExecutor;

import toast.SnackbarBuilder;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.ToastUtils;

import app.storage2.BrowserDatabase;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeManager;

public class BookmarkEditFragment extends ThemeAwareFragment implements View.OnClickListener {
    private EditText titleEdit, urlEdit;
    private TextView folderView;
    private AppCompatCheckBox homeCheckBox;
    /**
     * Folder on top of the tab history stack. It is set only in full mode when not editing, and
     * used as the default parent of a new bookmark.
     */
    private BookmarkItem parentItem;

    /**
     * Full mode from the arguments: fields start empty, the home-page row is always shown and the
     * folder defaults to parentItem.
     */
    private boolean showAllFunctions = false;

    /**
     * allFunctions turns on full mode; editBookmark makes initViews load the bookmark saved under
     * the current page URL into editingItem.
     */
    public static BookmarkEditFragment newInstance(boolean allFunctions, boolean editBookmark) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_all_functions", allFunctions);
        bundle.putBoolean("edit_mode", editBookmark);
        BookmarkEditFragment fragment = new BookmarkEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_bookmark;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

        boolean editBookmark = false;
        // Without arguments, both modes stay off.
        if (getArguments() != null) {
            showAllFunctions = getArguments().getBoolean("show_all_functions", false);
            editBookmark = getArguments().getBoolean("edit_mode", false);
        }

        folderView = rootView.findViewById(R.id.select_folder);
        folderView.setOnClickListener(this);
        TextView bookmarkCancel = rootView.findViewById(R.id.add_bookmark_cancel);
        bookmarkCancel.setOnClickListener(this);
        BrowserUtils2.setDimTextStyle(bookmarkCancel);

        String currentUrl = WebViewManager.getInstance().getUrl();

        TextView title = rootView.findViewById(R.id.bookmark_dialog_title);
        if (editBookmark) {
            // The lookup may return null when the page has no bookmark, and the branches below
            // then treat the form as a new bookmark. Outside edit mode editingItem is not reset
            // here, so its existing value still decides those branches.
            BookmarkDialogHelper.editingItem = BookmarkManager.getInstance().getBookmarkByUrl(currentUrl);
            title.setText(R.string.edit_bookmark);
        } else {
            title.setText(R.string.add_bookmark);
        }

        titleEdit = rootView.findViewById(R.id.add_bookmark_name);
        urlEdit = rootView.findViewById(R.id.add_bookmark_url);

        // Folder label: editing shows the edited item's parent, full mode the folder on top of the
        // tab history, and otherwise the shared selectedFolder; each falls back to the root label
        // when no folder is found. Editing also turns the cancel button into delete.
        if (BookmarkDialogHelper.editingItem != null) {
            BookmarkItem bookmarkById = BookmarkManager.getInstance().getBookmarkById(BookmarkDialogHelper.editingItem.getParentId());
            folderView.setText(bookmarkById == null ? activity.getString(R.string.root_bookmark) : bookmarkById.getTitle());
            bookmarkCancel.setText(R.string.delete);
        } else if (showAllFunctions) {
            parentItem = BookmarkManager.getInstance()
                    .getBookmarkById(TabHistoryFragment.history == null ? -1 : TabHistoryFragment.history.peek());
            folderView.setText(parentItem == null ? activity.getString(R.string.root_bookmark) : parentItem.getTitle());
            bookmarkCancel.setText(R.string.cancel);
        } else {
            folderView.setText(BookmarkManager.selectedFolder == null ? activity.getString(R.string.root_bookmark) : BookmarkManager.selectedFolder.getTitle());
            bookmarkCancel.setText(R.string.cancel);
        }

        View divider = rootView.findViewById(R.id.add_home_layout);

        // Rounded 10 dp background with alpha 0x08, about 3 percent white at night and 3 percent
        // black by day; the same instance backs three views.
        Drawable drawableDivider = DrawableUtils.createRoundedDrawable(DensityUtils.dpToPx(activity, 10.0F), ThemeManager.getInstance().loadNightMode() ? 0x08ffffff : 0x08000000);
        rootView.findViewById(R.id.select_folder_layout).setBackground(drawableDivider);
        rootView.findViewById(R.id.sp_folder).setBackground(drawableDivider);
        divider.setBackground(drawableDivider);

        TextView bookmarkNext = rootView.findViewById(R.id.add_bookmark_next);
        bookmarkNext.setOnClickListener(this);
        BrowserUtils2.setBrightTextStyle(bookmarkNext);

        // Fields are prefilled from the page only when the page is not blank and not in full mode;
        // otherwise they stay empty.
        if (WebViewManager.getInstance().isBlankPage() || showAllFunctions) {
            // The home-page row is hidden only for a blank page outside full mode.
            divider.setVisibility(showAllFunctions ? View.VISIBLE : View.GONE);
        } else {
            // Editing prefills the stored title but the current page URL, so saving an edit writes
            // the page URL into the item.
            titleEdit.setText(BookmarkDialogHelper.editingItem != null ? BookmarkDialogHelper.editingItem.getTitle() : WebViewManager.getInstance().getTitle());
            urlEdit.setText(currentUrl);
            divider.setVisibility(View.VISIBLE);
        }

        homeCheckBox = rootView.findViewById(R.id.add_bookmark_check);
        ThemeDrawables.tintCheckBox(activity, homeCheckBox, R.drawable.glide_ic_checked, R.drawable.glide_ic_check);
        rootView.findViewById(R.id.add_phone).setOnClickListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Folder choice switches the host BookmarkDialogHelper to page 1. It looks in the activity
        // first, then in each top-level fragment, and stops at the first match.
        if (id == R.id.select_folder) {
            if (activity instanceof AppCompatActivity) {
                Fragment fragment = BookmarkDialogHelper.findInActivity((AppCompatActivity) activity);
                if (fragment instanceof BookmarkDialogHelper) {
                    ((BookmarkDialogHelper) fragment).setCurrentPage(1);
                } else {
                    for (Fragment sub : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                        fragment = BookmarkDialogHelper.findInParent(sub);
                        if (fragment instanceof BookmarkDialogHelper) {
                            ((BookmarkDialogHelper) fragment).setCurrentPage(1);
                            return;
                        }
                    }
                }
            }
        } else if (id == R.id.add_phone) {
            // Tapping the whole row toggles the checkbox.
            homeCheckBox.setChecked(!homeCheckBox.isChecked());

        } else if (id == R.id.add_bookmark_cancel) {

            // Here the button reads delete, and the bookmark is removed by the current page URL on
            // a background thread; in every other case the button only closes the form.
            if (!showAllFunctions && BookmarkDialogHelper.editingItem != null) {
                String url = WebViewManager.getInstance().getUrl();
                BackgroundExecutor.execute(() -> saveFolder(url));
            }
            dismissPicker();
        } else if (id == R.id.add_bookmark_next) {
            // Title and URL must both be non-empty; otherwise a toast asks for the empty one and
            // the form stays open.
            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                ToastUtils.show(activity, R.string.please_enter_title);
                return;
            }
            String url = urlEdit.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show(activity, R.string.please_enter_url);
                return;
            }

            // The new item is built here but used only when not editing; edits update editingItem
            // instead.
            BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.setTitle(title);
            bookmarkItem.setUrl(url);
            bookmarkItem.setCreateTime(System.currentTimeMillis());
            bookmarkItem.setUpdateTime(System.currentTimeMillis());

            // The form closes at once, and the background save reports its outcome by toast.
            BackgroundExecutor.execute(() -> saveBookmark(title, url, bookmarkItem));
            dismissPicker();
        }
    }

    /**
     * Same lookup as folder selection, but every matching helper found among the top-level
     * fragments is dismissed rather than only the first.
     */
    private void dismissPicker() {
        if (activity instanceof AppCompatActivity) {
            Fragment fragment = BookmarkDialogHelper.findInActivity((AppCompatActivity) activity);
            if (fragment instanceof BookmarkDialogHelper) {
                ((BookmarkDialogHelper) fragment).dismiss();
            } else {
                for (Fragment sub : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                    fragment = BookmarkDialogHelper.findInParent(sub);
                    if (fragment instanceof BookmarkDialogHelper) {
                        ((BookmarkDialogHelper) fragment).dismiss();
                    }
                }
            }
        }
    }

    /**
     * Runs on BackgroundExecutor. An empty URL does nothing; otherwise the bookmark for that URL
     * is deleted, a refresh event is posted and success is shown.
     */
    private void saveFolder(String url) {
        if (!TextUtils.isEmpty(url)) {
            BrowserDatabase.getInstance().deleteBookmarkByUrl(url);
            BookmarkDialogHelper.postRefreshEvent();
            ToastUtils.show(activity, R.string.success);
        }
    }

    /**
     * The snackbar lasts 5000 ms, and its edit action opens HomeItemEditActivity for a result with
     * request code 204.
     */
    private void showSnackbar() {
        SnackbarBuilder.make(activity, activity.getString(R.string.home_page_at_most), activity.getString(R.string.edit))
                .setDuration(5000L)
                .setActionListener(editClickListener)
                .show();
    }

    private final SnackbarBuilder.ActionCallback editClickListener = new SnackbarBuilder.ActionCallback() {
        @Override
        public void onClick(View v) {
            activity.startActivityForResult(new Intent(activity, HomeItemEditActivity.class), 204);
        }
    };

    /**
     * Runs on BackgroundExecutor. With a selected folder, an edit moves the item only when the
     * pick changed and differs from its current parent. A new item goes to that folder, except in
     * full mode without a folder change, where it goes to parentItem. Without a selected folder, a
     * changed pick means root.
     */
    private void saveBookmark(String title, String url, BookmarkItem bookmarkItem) {
        if (BookmarkManager.selectedFolder != null) {
            // An item sits one level below its folder: a folder at level 2 gives the item level 3.
            int maxTag = BookmarkManager.selectedFolder.getLevel();
            if (BookmarkDialogHelper.editingItem != null) {
                BookmarkDialogHelper.editingItem.setTitle(title);
                BookmarkDialogHelper.editingItem.setUrl(url);
                if (BookmarkDialogHelper.folderChanged && BookmarkManager.selectedFolder.getId() != BookmarkDialogHelper.editingItem.getParentId()) {
                    BookmarkDialogHelper.editingItem.setParentId(BookmarkManager.selectedFolder.getId());
                    BookmarkDialogHelper.editingItem.setLevel(maxTag + 1);
                }
                BrowserDatabase.getInstance().updateBookmark(BookmarkDialogHelper.editingItem);
                ToastUtils.show(activity, R.string.bookmark_delete);
            } else {
                if (showAllFunctions) {
                    if (BookmarkDialogHelper.folderChanged) {
                        bookmarkItem.setParentId(BookmarkManager.selectedFolder.getId());
                        bookmarkItem.setLevel(maxTag + 1);
                    } else if (parentItem != null) {
                        bookmarkItem.setParentId(parentItem.getId());
                        bookmarkItem.setLevel(parentItem.getLevel() + 1);
                    }
                    // When neither a folder change nor parentItem applies, no parent or level is
                    // set and the item keeps its defaults; the insert result is passed straight to
                    // the toast.
                    ToastUtils.show(activity, BrowserDatabase.getInstance().insertBookmark(bookmarkItem));
                } else {
                    bookmarkItem.setParentId(BookmarkManager.selectedFolder.getId());
                    bookmarkItem.setLevel(maxTag + 1);
                    ToastUtils.show(activity, BrowserDatabase.getInstance().insertBookmark(bookmarkItem));
                }
            }

            // Reset only in this branch, so the next save ignores this pick unless another event
            // arrives.
            BookmarkDialogHelper.folderChanged = false;
        } else if (BookmarkDialogHelper.editingItem != null) {
            BookmarkDialogHelper.editingItem.setTitle(title);
            BookmarkDialogHelper.editingItem.setUrl(url);
            if (BookmarkDialogHelper.folderChanged) {
                // Root is stored as parent -1 at level 0.
                BookmarkDialogHelper.editingItem.setParentId(-1);
                BookmarkDialogHelper.editingItem.setLevel(0);
            }
            BrowserDatabase.getInstance().updateBookmark(BookmarkDialogHelper.editingItem);
            ToastUtils.show(activity, R.string.bookmark_delete);
        } else {
            if (showAllFunctions && parentItem != null) {
                bookmarkItem.setParentId(parentItem.getId());
                bookmarkItem.setLevel(parentItem.getLevel() + 1);
            }
            ToastUtils.show(activity, BrowserDatabase.getInstance().insertBookmark(bookmarkItem));
        }

        // A refresh event is posted for every save, before the optional home-page step.
        BookmarkDialogHelper.postRefreshEvent();
        if (homeCheckBox.isChecked()) {
            // With 14 or more home items, the insert is skipped and the snackbar is posted to
            // MainThreadExecutor. With 13, the insert goes ahead and makes 14.
            if (app.browser.storage.BrowserDatabase.getInstance().getHomePageCount() >= 14) {
                MainThreadExecutor.getInstance().post(() -> showSnackbar());
            } else {
                HomePageItem homeItem = new HomePageItem();
                homeItem.setTitle(title);
                homeItem.setUrl(url);
                boolean success = app.browser.storage.BrowserDatabase.getInstance().insertHomePage(homeItem);
                if (success) {
                    // The home view is refreshed only when the web view manager's callback and its
                    // home view both exist.
                    HomeSource homeSource = WebViewManager.getInstance().getCallback();
                    if (homeSource != null && homeSource.getHomeView() != null) {
                        MainThreadExecutor.getInstance().post(() -> homeSource.getHomeView().refresh());
                    }
                    ToastUtils.show(activity, R.string.add_home_page_success);
                } else {
                    ToastUtils.show(activity, R.string.add_home_page_fail);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate and again for each new view, but unregisters in onDestroyView, so
        // the registration checks guard against double register and unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEventSelectedBookmarkFolderChanged(BookmarkWrapper event) {
        if (activity.isDestroyed()) return;
        BookmarkManager.selectedFolder = event.getBookmarkItem();
        BookmarkDialogHelper.folderChanged = true;
        if (folderView != null) {
            folderView.setText(BookmarkManager.selectedFolder == null ? activity.getString(R.string.root_bookmark) : BookmarkManager.selectedFolder.getTitle());
        }
    }
}
