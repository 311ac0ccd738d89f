/*
 * Shows a list of bookmarks and bookmark folders, with a header bar, an overflow menu, a long
 * action popup for each row, and a multi-select mode, building on BaseBookmarkFragment, which
 * holds the adapter, selection list, select-mode flag and views that this class reads. Folder
 * navigation is a stack, TabHistoryFragment.history, whose top id is the folder being shown; -1 or
 * an empty top means the top level, which changes both the menu and the title. Row actions either
 * post EventBus events and record access time or change the database. Deletes run on
 * BackgroundExecutor, then call registerBus back on the UI thread and post a refresh event.
 */
package app.bookmark3;

import app.dialogs.BookmarkDialogHelper;
import app.dialogs.ChoicePopup;
import app.dialogs.OptionPopup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.util.BackgroundExecutor;
import app.util.FileOpener;

import app.browser.util.BookmarkFileLauncher;
import app.browser.util.BrowserDialogs;
import app.browser.util.FragmentUtils;
import app.browser.util.ListSorter;

import app.browser.ui.BackNavigationHandler;
import app.browser.ui.NavigationHandler;
import app.browser.ui.WebViewManager;

import app.data2.ActionEvent;
import app.data2.DeleteItemEvent;
import app.data2.OpenFileEvent;
import app.data2.PageLoadEvent;
import app.data2.PageUpdateEvent;
import app.data2.UpdateItemEvent;

import app.tabs.TabHistoryFragment;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeManager;

import app.adapter3.BookmarkAdapter;

import ui.holder.BookmarkViewHolder;

import app.storage2.BrowserDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.ToastUtils;
import util.ColorUtils;
import util.ListUtils;
import util.ViewUtils;
import com.prisario.browser.R;
import android.view.Gravity;

public class BookmarkFragment extends BaseBookmarkFragment implements OptionPopup.ItemActionListener {

    public static final String TAG = "e";
    /**
     * The order here is the order of the sort chooser, so chooser index 0 to 3 is passed unchanged
     * to ListSorter.setSortType.
     */
    private static final int[] SORT_OPTIONS = {R.string.string7f120646, R.string.string7f120076, R.string.string7f120565, R.string.string7f1201e8};
    /**
     * Formats the current time as year, month and day joined by underscores, for the name of the
     * HTML file that is created.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
    private TextView selectAllText;
    private ViewFlipper viewFlipper;
    private TextView titleView2;
    private ImageView moreButton2;
    private TextView countView;

    /**
     * Builds the overflow menu's string-resource ids each time it opens, so it always matches the
     * current folder depth, item count and select mode.
     */
    private int[] getMenuItems() {
        // In select mode, the two file entries are offered only at the top level; below it, the
        // array is empty. onSelectionChanged hides the more button while select mode is on.
        if (isSelectMode()) {
            if (TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek().intValue() == -1) {
                return new int[]{R.string.string7f120541, R.string.string7f1202e0};
            }
            return new int[0];
        }
        // The raw list is copied into an int[] at the end, because OptionPopup takes an array.
        ArrayList menuItems = new ArrayList();
        int itemCount = mAdapter.getItemCount();
        menuItems.add(Integer.valueOf(R.string.string7f120048));
        // The file-open and file-create entries appear only when the history top is null or -1,
        // that is, at the top level.
        if (TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek().intValue() == -1) {
            menuItems.add(Integer.valueOf(R.string.string7f120541));
            menuItems.add(Integer.valueOf(R.string.string7f1202e0));
        }
        // The sort entry is added last, and only when there are items. onClick relies on that
        // position to show it as checked.
        if (itemCount != 0) {
            menuItems.add(Integer.valueOf(R.string.string7f1209f6));
        }
        int[] result = new int[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            result[i] = ((Integer) menuItems.get(i)).intValue();
        }
        return result;
    }

    /**
     * Returns the base string followed by the first number from i upward that no item title uses.
     * For example, with titles base+"1" and base+"2" and i = 1, the first item matches, the call
     * recurses with 2, then 3, and base+"3" is returned.
     */
    public String generateUniqueName(int i) {
        String name = activity.getString(R.string.string7f1200ee) + i;
        for (BookmarkItem bookmarkItem : mAdapter.getItems()) {
            if (name.equals(bookmarkItem.getTitle())) {
                i++;
                name = generateUniqueName(i);
            }
        }
        return name;
    }

    /**
     * Returns false only when actionMode is a BackNavigationHandler whose onBackPressed returns
     * false. A null or other handler gives true.
     */
    public boolean canNavigateBack() {
        NavigationHandler baseActionMode = actionMode;
        if (!(baseActionMode instanceof BackNavigationHandler) || ((BackNavigationHandler) baseActionMode).onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_0164;
    }

    @Override
    public void onItemAction(int id, int index) {
        if (id == R.string.string7f120902) {
            int itemCount = mAdapter.getItemCount();
            // With no items, nothing happens. With exactly one item, that item is preselected
            // before select mode starts.
            if (itemCount != 0) {
                if (itemCount == 1) {
                    selectedItems.addAll(mAdapter.getItems());
                }
                enterSelectMode();
                return;
            }
        } else if (id == R.string.string7f120048) {
            BookmarkDialogHelper.newInstanceWithOptions(true, false).show(getChildFragmentManager(), BookmarkDialogHelper.class.getSimpleName());
            return;
        } else if (id == R.string.string7f120541) {
            BookmarkFileLauncher.openDocument(activity, "text/*", 720);
            return;
        } else if (id == R.string.string7f1202e0) {
            // Asks the launcher to create an HTML document named Bookmark_ plus today's date in
            // the dateFormat pattern.
            BookmarkFileLauncher.createDocument(activity, "Bookmark_" + dateFormat.format(Long.valueOf(System.currentTimeMillis())), "text/html", 710);
            return;
        } else if (id == R.string.string7f1209f6) {
            int sortType = ListSorter.getInstance().getSortType();
            List sortLabels = new ArrayList();
            sortLabels.add(Integer.valueOf(R.string.string7f120646));
            sortLabels.add(Integer.valueOf(R.string.string7f120076));
            sortLabels.add(Integer.valueOf(R.string.string7f120565));
            sortLabels.add(Integer.valueOf(R.string.string7f1201e8));
            // The popup is built from SORT_OPTIONS, and the current sort type is preselected, so
            // the index shown matches ListSorter's stored type.
            final ChoicePopup choicePopup = new ChoicePopup(activity, SORT_OPTIONS, true);
            choicePopup.setSelectedIndex(sortType);
            choicePopup.setTextSize(14);
            choicePopup.setIconSize(20);
            choicePopup.setListener(new ChoicePopup.SelectListener() {
                @Override
                public void onSelect(int i) {
                    // Each index 0 to 3 stores the same number as the sort type, then calls
                    // registerBus, as is done after deletions and folder changes. Any other index
                    // is ignored.
                    if (i == 0) {
                        ListSorter.getInstance().setSortType(0);
                        registerBus();
                    } else if (i == 1) {
                        ListSorter.getInstance().setSortType(1);
                        registerBus();
                    } else if (i == 2) {
                        ListSorter.getInstance().setSortType(2);
                        registerBus();
                    } else if (i == 3) {
                        ListSorter.getInstance().setSortType(3);
                        registerBus();
                    }
                }
            });
            // Places the chooser under the more button: its screen y plus its height. Without the
            // button, no chooser is shown.
            ImageView imageView = moreButton2;
            if (imageView != null) {
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                // Gravity.TOP | Gravity.END
                choicePopup.showAt(moreButton2, Gravity.TOP | Gravity.END, 0, location[1] + moreButton2.getHeight());
                return;
            }
        } else if (id == R.string.string7f120293 && !selectedItems.isEmpty()) {
            showEditDialog(selectedItems.get(0));
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int titleTextColor = ThemeManager.getInstance().getTitleTextColor();
        TextView textView = selectAllText;
        // The AND keeps the title color's RGB and caps its alpha at 0x4d. For example, 0xff202020
        // becomes 0x4d202020. The result is a translucent partner color for the state list.
        textView.setTextColor(ColorUtils.createColorStateList(titleTextColor, 0x4dffffff & titleTextColor));
    }

    @Override
    protected void updateEmptyView() {
        boolean isEmpty;
        BookmarkAdapter bookmarkAdapter = mAdapter;
        int visibility = 0;
        // A null adapter counts as not empty, so the empty view is hidden until items are known to
        // be zero.
        if (bookmarkAdapter == null || bookmarkAdapter.getItemCount() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        View view = mEmptyView;
        if (!isEmpty) {
            // 0 and 8 are View.VISIBLE and View.GONE: the empty view shows only when there are no
            // items. Select-all is disabled in the same case.
            visibility = 8;
        }
        view.setVisibility(visibility);
        ViewUtils.setViewEnabled(selectAllText, !isEmpty);
    }

    @Override
    public void enterSelectMode() {
        BookmarkAdapter bookmarkAdapter = mAdapter;
        // Select mode is entered only when items exist, so the selection UI never opens over an
        // empty list.
        if (bookmarkAdapter != null && bookmarkAdapter.getItemCount() != 0) {
            selectMode = true;
            onSelectModeChanged(true);
            onSelectionChanged();
            updateSelectionState();
            setAnchorVisible(true);
            refreshAdapter();
        }
    }

    @Override
    public void updateActionMode() {
        super.updateActionMode();
        onSelectionChanged();
    }

    @Override
    public View getActionModeAnchor() {
        return rootView;
    }

    @Override
    protected void setupExtraViews() {
        super.setupExtraViews();
        View anchor = getActionModeAnchor();
        if (anchor != null) {
            actionMode = new BackNavigationHandler(this, anchor, rootView);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof BookmarkViewHolder) {
            final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
            // The row's more icon opens a popup. Folders (type 1) get three actions; other
            // bookmarks get eight.
            if (view.getId() == R.id.item_more) {
                if (bookmarkHolder.bookmark.getType() == 1) {
                    int[] folderActions = {R.string.string7f120868, R.string.string7f12060b, R.string.string7f120231};
                    final OptionPopup folderPopup = new OptionPopup(activity, folderActions, true);
                    folderPopup.setDismissListener(new OptionPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    folderPopup.setItemListener(new OptionPopup.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int i) {
                            // Folder popup indexes: 0 shows properties, 1 opens the folder tree to
                            // move this folder, and 2 asks for confirmation and then deletes it.
                            if (i == 0) {
                                showPropertiesDialog(bookmarkHolder.bookmark);
                            } else if (i != 1) {
                                if (i == 2) {
                                    BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                                        @Override
                                        public void onNegative() {
                                        }

                                        @Override
                                        public void onPositive() {
                                            // The database delete runs off the UI thread.
                                            // registerBus is posted back to the UI thread because
                                            // it touches the fragment, and the refresh event lets
                                            // other listeners reload.
                                            BackgroundExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BrowserDatabase.getInstance().deleteFolder(bookmarkHolder.bookmark);
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            registerBus();
                                                        }
                                                    });
                                                    BaseBookmarkFragment.postRefreshEvent();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    }, getString(R.string.string7f1201c6));
                                }
                            } else {
                                List<BookmarkItem> moveItems = new ArrayList<>();
                                moveItems.add(bookmarkHolder.bookmark);
                                FragmentUtils.replaceFragment((AppCompatActivity) activity, new BookmarkFolderTreeFragment(BookmarkFragment.this, moveItems), "BookmarkFolderTreeFragment", R.anim.anim7f010062, R.anim.anim7f010063);
                            }
                        }
                    });
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The popup's y is the tapped view's own top on screen, so it opens level with
                    // the row.
                    folderPopup.showAt(view, Gravity.TOP | Gravity.END, 0, location[1]);
                    return;
                }
                final OptionPopup itemPopup = new OptionPopup(activity, new int[]{R.string.string7f1206aa, R.string.string7f1206ab, R.string.string7f1206ad, R.string.string7f1201d6, R.string.string7f120868, R.string.string7f12060b, R.string.string7f120231, R.string.string7f12004e}, true);
                itemPopup.setDismissListener(new OptionPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                itemPopup.setItemListener(new OptionPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // Bookmark popup indexes 0 to 7 follow the array above. Cases 0 to 2 post
                        // an event carrying the URL and record the access time; cases 1 and 2 then
                        // close the activity.
                        switch (i) {
                            case 0:
                                EventBus.getDefault().post(new UpdateItemEvent(bookmarkHolder.bookmark.getUrl()));
                                bookmarkHolder.bookmark.setAccessTime(System.currentTimeMillis());
                                BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmark);
                                return;

                            case 1:
                                EventBus.getDefault().post(new OpenFileEvent(bookmarkHolder.bookmark.getUrl()));
                                bookmarkHolder.bookmark.setAccessTime(System.currentTimeMillis());
                                BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmark);
                                closeActivity();
                                return;
                            case 2:
                                EventBus.getDefault().post(new DeleteItemEvent(bookmarkHolder.bookmark.getUrl()));
                                bookmarkHolder.bookmark.setAccessTime(System.currentTimeMillis());
                                BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmark);
                                closeActivity();
                                return;
                            // Copies the URL, confirms with a toast, and leaves select mode if it
                            // was on.
                            case 3:
                                FileOpener.copyToClipboard(activity, bookmarkHolder.bookmark.getUrl());
                                ToastUtils.show(activity, R.string.string7f1205ed);
                                exitSelectMode();
                                return;
                            case 4:
                                showEditDialog(bookmarkHolder.bookmark);
                                return;
                            case 5:
                                // Moving uses the same folder-tree screen as for folders, with a
                                // one-item list.
                                List<BookmarkItem> moveItems = new ArrayList<>();
                                moveItems.add(bookmarkHolder.bookmark);
                                FragmentUtils.replaceFragment((AppCompatActivity) activity, new BookmarkFolderTreeFragment(BookmarkFragment.this, moveItems), "BookmarkFolderTreeFragment", R.anim.anim7f010062, R.anim.anim7f010063);
                                return;
                            case 6:
                                // Asks for confirmation, then deletes on the background thread
                                // with the same reload and refresh steps as the folder delete.
                                BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onPositive() {
                                        BackgroundExecutor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                BrowserDatabase.getInstance().deleteBookmark(bookmarkHolder.bookmark);
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        registerBus();
                                                    }
                                                });
                                                BaseBookmarkFragment.postRefreshEvent();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                }, getString(R.string.string7f1201c6));
                                return;
                            case 7:
                                selectBookmark(bookmarkHolder.bookmark);
                                return;
                            default:
                                return;
                        }
                    }
                });
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                itemPopup.showAt(view, Gravity.TOP | Gravity.END, 0, location[1]);
            } else if (bookmarkHolder.bookmark.getType() == 1) {
                // In select mode a folder tap only toggles its selection. Otherwise an active
                // action mode is updated before navigation.
                if (selectMode) {
                    toggleItemSelection(bookmarkHolder);
                    return;
                } else if (isActionModeActive()) {
                    updateActionMode();
                }
                // The pushed id becomes the history top that getMenuItems and onBeforeBack read as
                // the current folder. The title is set before registerBus runs.
                TabHistoryFragment.history.push(bookmarkHolder.bookmark.getId());
                onFolderOpened(bookmarkHolder.bookmark.getTitle());
                registerBus();
                bookmarkHolder.bookmark.setAccessTime(System.currentTimeMillis());
                BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmark);
            } else {
                // In select mode a bookmark tap only toggles selection. Otherwise the URL opens in
                // the current page, the access time is saved, and the activity closes.
                if (selectMode) {
                    toggleItemSelection(bookmarkHolder);
                    return;
                }
                BookmarkItem bookmarkItem = bookmarkHolder.bookmark;
                WebViewManager.getInstance().openUrl(bookmarkItem.getUrl(), false);
                bookmarkHolder.bookmark.setAccessTime(System.currentTimeMillis());
                BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmark);
                if (isActionModeActive()) {
                    updateActionMode();
                }
                closeActivity();
            }
        }
    }

    @Override
    protected void bindHeaderViews(View view) {
        titleView2 = view.findViewById(R.id.titleView2);
        moreButton2 = view.findViewById(R.id.moreButton2);
        moreButton2.setOnClickListener(this);
        view.findViewById(R.id.id7f0a0aed).setOnClickListener(this);
        viewFlipper = view.findViewById(R.id.viewFlipper);
        view.findViewById(R.id.id7f0a0b18).setOnClickListener(this);
        selectAllText = view.findViewById(R.id.selectAllText);
        selectAllText.setOnClickListener(this);
        viewFlipper.findViewById(R.id.id7f0a0137).setOnClickListener(this);
        countView = viewFlipper.findViewById(R.id.countView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.id7f0a0aed) {
            activity.onBackPressed();
        } else if (id == R.id.id7f0a0137) {
            exitSelectMode();
        } else if (id == R.id.moreButton2) {
            final int[] menuItems = getMenuItems();
            OptionPopup menuPopup = new OptionPopup(activity, menuItems, true);
            menuPopup.setActionListener(this);
            // The sort entry is always last when present, so only that entry is marked checked.
            // For a menu of four entries, only index 3 is true.
            if (menuItems[menuItems.length - 1] == R.string.string7f1209f6) {
                boolean[] checkedStates = new boolean[menuItems.length];
                Arrays.fill(checkedStates, false);
                checkedStates[menuItems.length - 1] = true;
                menuPopup.setCheckedStates(checkedStates);
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup opens just below the tapped button.
            menuPopup.showAt(view, Gravity.TOP | Gravity.END, 0, location[1] + view.getHeight());
        } else if (id == R.id.id7f0a0b18) {
            // The add dialog is prefilled with the first free default name, counting from 1.
            BrowserDialogs.showAddBookmarkDialog(activity, this, generateUniqueName(1));
        } else if (id == R.id.selectAllText) {
            if (!selectMode) {
                enterSelectMode();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @Subscribe
    public void onEvent(PageLoadEvent pageLoadEvent) {
        super.onEvent(pageLoadEvent);
    }

    @Override
    @Subscribe
    public void onEvent(PageUpdateEvent pageUpdateEvent) {
        super.onEvent(pageUpdateEvent);
    }

    @Override
    @Subscribe
    public void onEvent(ActionEvent actionEvent) {
        super.onEvent(actionEvent);
    }

    @Override
    protected void updateSelectionState() {
        int count = ListUtils.size(selectedItems);
        onSelectedCountChanged(count);
        boolean hasSelection = false;
        boolean allChecked = false;
        // When the list is empty and nothing is selected, 0 == 0 still sets allSelected. Move and
        // delete stay disabled because the count is 0.
        if (mAdapter != null && count == mAdapter.getItemCount()) {
            allChecked = true;
        }
        allSelected = allChecked;
        titleView.setText(allChecked ? R.string.string7f12024c : R.string.string7f120904);
        if (count != 0) {
            hasSelection = true;
        }
        moveButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyView(moveButton, hasSelection);
        deleteButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyView(deleteButton, hasSelection);
    }

    @Override
    protected void setAnchorVisible(boolean visible) {
        // Child 1 of the flipper is the selection header and child 0 is the normal one.
        viewFlipper.setDisplayedChild(visible ? 1 : 0);
    }

    @Override
    protected void onSelectionChanged() {
        moreButton2.setVisibility(isSelectMode() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSelectedCountChanged(int i) {
        // For 3 selected items this shows " (3)"; for 0 it shows nothing.
        countView.setText(i > 0 ? " (" + i + ")" : "");
    }

    @Override
    protected void onBeforeBack() {
        // Runs with the history top already set to the folder Back is returning to. -1 gives the
        // fixed top-level title; otherwise the folder's title is looked up by id.
        if (TabHistoryFragment.history.peek().intValue() == -1) {
            titleView2.setText(R.string.string7f1200ec);
            return;
        }
        List<BookmarkItem> bookmarkById = BrowserDatabase.getInstance().getBookmarkById(TabHistoryFragment.history.peek().intValue());
        // The title is set only when exactly one row matches the id; otherwise the previous title
        // stays.
        if (bookmarkById.size() == 1) {
            titleView2.setText(bookmarkById.get(0).getTitle());
        }
    }

    @Override
    protected void onFolderOpened(String title) {
        TextView textView = titleView2;
        // Guarded, because titleView2 exists only after bindHeaderViews.
        if (textView != null) {
            textView.setText(title);
        }
    }
}
