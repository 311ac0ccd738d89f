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

public class BookmarkFragment extends BaseBookmarkFragment implements OptionPopup.ItemActionListener {

    public static final String TAG = "e";
    private static final int[] SORT_OPTIONS = {2131887686, 2131886198, 2131887461, 2131886568};
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
    private TextView selectAllText;
    private ViewFlipper viewFlipper;
    private TextView titleView2;
    private ImageView moreButton2;
    private TextView countView;

    private int[] getMenuItems() {
        if (isSelectMode()) {
            if (TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek().intValue() == -1) {
                return new int[]{2131887425, 2131886816};
            }
            return new int[0];
        }
        ArrayList menuItems = new ArrayList();
        int itemCount = mAdapter.getItemCount();
        menuItems.add(Integer.valueOf(2131886152));
        if (TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek().intValue() == -1) {
            menuItems.add(Integer.valueOf(2131887425));
            menuItems.add(Integer.valueOf(2131886816));
        }
        if (itemCount != 0) {
            menuItems.add(Integer.valueOf(2131888630));
        }
        int[] result = new int[menuItems.size()];
        for (int i = 0; i < menuItems.size(); i++) {
            result[i] = ((Integer) menuItems.get(i)).intValue();
        }
        return result;
    }

    public String generateUniqueName(int i) {
        String name = activity.getString(2131886318) + i;
        for (BookmarkItem bookmarkItem : mAdapter.getItems()) {
            if (name.equals(bookmarkItem.getTitle())) {
                i++;
                name = generateUniqueName(i);
            }
        }
        return name;
    }

    public boolean canNavigateBack() {
        NavigationHandler baseActionMode = actionMode;
        if (!(baseActionMode instanceof BackNavigationHandler) || ((BackNavigationHandler) baseActionMode).onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 2131558756;
    }

    @Override
    public void onItemAction(int id, int index) {
        if (id == 2131888386) {
            int itemCount = mAdapter.getItemCount();
            if (itemCount != 0) {
                if (itemCount == 1) {
                    selectedItems.addAll(mAdapter.getItems());
                }
                enterSelectMode();
                return;
            }
        } else if (id == 2131886152) {
            BookmarkDialogHelper.newInstanceWithOptions(true, false).show(getChildFragmentManager(), BookmarkDialogHelper.class.getSimpleName());
            return;
        } else if (id == 2131887425) {
            BookmarkFileLauncher.openDocument(activity, "text/*", 720);
            return;
        } else if (id == 2131886816) {
            BookmarkFileLauncher.createDocument(activity, "Bookmark_" + dateFormat.format(Long.valueOf(System.currentTimeMillis())), "text/html", 710);
            return;
        } else if (id == 2131888630) {
            int sortType = ListSorter.getInstance().getSortType();
            List sortLabels = new ArrayList();
            sortLabels.add(Integer.valueOf(2131887686));
            sortLabels.add(Integer.valueOf(2131886198));
            sortLabels.add(Integer.valueOf(2131887461));
            sortLabels.add(Integer.valueOf(2131886568));
            final ChoicePopup choicePopup = new ChoicePopup(activity, SORT_OPTIONS, true);
            choicePopup.setSelectedIndex(sortType);
            choicePopup.setTextSize(14);
            choicePopup.setIconSize(20);
            choicePopup.setListener(new ChoicePopup.SelectListener() {
                @Override
                public void onSelect(int i) {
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
            ImageView imageView = moreButton2;
            if (imageView != null) {
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                // Gravity.TOP | Gravity.END
                choicePopup.showAt(moreButton2, 8388661, 0, location[1] + moreButton2.getHeight());
                return;
            }
        } else if (id == 2131886739 && !selectedItems.isEmpty()) {
            showEditDialog(selectedItems.get(0));
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int titleTextColor = ThemeManager.getInstance().getTitleTextColor();
        TextView textView = selectAllText;
        textView.setTextColor(ColorUtils.createColorStateList(titleTextColor, 0x4dffffff & titleTextColor));
    }

    @Override
    protected void updateEmptyView() {
        boolean isEmpty;
        BookmarkAdapter bookmarkAdapter = mAdapter;
        int visibility = 0;
        if (bookmarkAdapter == null || bookmarkAdapter.getItemCount() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        View view = mEmptyView;
        if (!isEmpty) {
            visibility = 8;
        }
        view.setVisibility(visibility);
        ViewUtils.setViewEnabled(selectAllText, !isEmpty);
    }

    @Override
    public void enterSelectMode() {
        BookmarkAdapter bookmarkAdapter = mAdapter;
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
            if (view.getId() == 2131363134) {
                if (bookmarkHolder.bookmark.getType() == 1) {
                    int[] folderActions = {2131888232, 2131887627, 2131886641};
                    final OptionPopup folderPopup = new OptionPopup(activity, folderActions, true);
                    folderPopup.setDismissListener(new OptionPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    folderPopup.setItemListener(new OptionPopup.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int i) {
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
                                    }, getString(2131886534));
                                }
                            } else {
                                List<BookmarkItem> moveItems = new ArrayList<>();
                                moveItems.add(bookmarkHolder.bookmark);
                                FragmentUtils.replaceFragment((AppCompatActivity) activity, new BookmarkFolderTreeFragment(BookmarkFragment.this, moveItems), "BookmarkFolderTreeFragment", 2130772066, 2130772067);
                            }
                        }
                    });
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    folderPopup.showAt(view, 8388661, 0, location[1]);
                    return;
                }
                final OptionPopup itemPopup = new OptionPopup(activity, new int[]{2131887786, 2131887787, 2131887789, 2131886550, 2131888232, 2131887627, 2131886641, 2131886158}, true);
                itemPopup.setDismissListener(new OptionPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                itemPopup.setItemListener(new OptionPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int i) {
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
                            case 3:
                                FileOpener.copyToClipboard(activity, bookmarkHolder.bookmark.getUrl());
                                ToastUtils.show(activity, 2131887597);
                                exitSelectMode();
                                return;
                            case 4:
                                showEditDialog(bookmarkHolder.bookmark);
                                return;
                            case 5:
                                List<BookmarkItem> moveItems = new ArrayList<>();
                                moveItems.add(bookmarkHolder.bookmark);
                                FragmentUtils.replaceFragment((AppCompatActivity) activity, new BookmarkFolderTreeFragment(BookmarkFragment.this, moveItems), "BookmarkFolderTreeFragment", 2130772066, 2130772067);
                                return;
                            case 6:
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
                                }, getString(2131886534));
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
                itemPopup.showAt(view, 8388661, 0, location[1]);
            } else if (bookmarkHolder.bookmark.getType() == 1) {
                if (selectMode) {
                    toggleItemSelection(bookmarkHolder);
                    return;
                } else if (isActionModeActive()) {
                    updateActionMode();
                }
                TabHistoryFragment.history.push(bookmarkHolder.bookmark.getId());
                onFolderOpened(bookmarkHolder.bookmark.getTitle());
                registerBus();
                bookmarkHolder.bookmark.setAccessTime(System.currentTimeMillis());
                BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmark);
            } else {
                List<BookmarkItem> items = mAdapter.getItems();
                if (selectMode) {
                    toggleItemSelection(bookmarkHolder);
                    return;
                }
                BookmarkItem bookmarkItem = items.get(bookmarkHolder.getAdapterPosition());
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
        titleView2 = view.findViewById(2131364598);
        moreButton2 = view.findViewById(2131364592);
        moreButton2.setOnClickListener(this);
        view.findViewById(2131364589).setOnClickListener(this);
        viewFlipper = view.findViewById(2131362102);
        view.findViewById(2131364632).setOnClickListener(this);
        selectAllText = view.findViewById(2131364630);
        selectAllText.setOnClickListener(this);
        viewFlipper.findViewById(2131362103).setOnClickListener(this);
        countView = viewFlipper.findViewById(2131362105);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == 2131364589) {
            activity.onBackPressed();
        } else if (id == 2131362103) {
            exitSelectMode();
        } else if (id == 2131364592) {
            final int[] menuItems = getMenuItems();
            OptionPopup menuPopup = new OptionPopup(activity, menuItems, true);
            menuPopup.setActionListener(this);
            if (menuItems[menuItems.length - 1] == 2131888630) {
                boolean[] checkedStates = new boolean[menuItems.length];
                Arrays.fill(checkedStates, false);
                checkedStates[menuItems.length - 1] = true;
                menuPopup.setCheckedStates(checkedStates);
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            menuPopup.showAt(view, 8388661, 0, location[1] + view.getHeight());
        } else if (id == 2131364632) {
            BrowserDialogs.showAddBookmarkDialog(activity, this, generateUniqueName(1));
        } else if (id == 2131364630) {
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
        if (mAdapter != null && count == mAdapter.getItemCount()) {
            allChecked = true;
        }
        allSelected = allChecked;
        titleView.setText(allChecked ? 2131886668 : 2131888388);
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
        viewFlipper.setDisplayedChild(visible ? 1 : 0);
    }

    @Override
    protected void onSelectionChanged() {
        moreButton2.setVisibility(isSelectMode() ? 4 : 0);
    }

    @Override
    public void onSelectedCountChanged(int i) {
        countView.setText(i > 0 ? " (" + i + ")" : "");
    }

    @Override
    protected void onBeforeBack() {
        if (TabHistoryFragment.history.peek().intValue() == -1) {
            titleView2.setText(2131886316);
            return;
        }
        List<BookmarkItem> bookmarkById = BrowserDatabase.getInstance().getBookmarkById(TabHistoryFragment.history.peek().intValue());
        if (bookmarkById.size() == 1) {
            titleView2.setText(bookmarkById.get(0).getTitle());
        }
    }

    @Override
    protected void onFolderOpened(String str) {
        TextView textView = titleView2;
        if (textView != null) {
            textView.setText(str);
        }
    }
}
