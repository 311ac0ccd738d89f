/*
 * Hosts two pages in a pager, the bookmark list at index 0 and the history page at index 1, under
 * one toolbar and tab bar. updateMenu rebuilds the toolbar menu from the current page's type,
 * whether it is editing or selecting and whether its adapter has items, and runs again on each
 * page change and mode change. The short methods at the end forward to setEditMode,
 * setSelectionMode, updateMenu and the title setters. newInstance stores the page to open, which
 * initViews applies once the pager is laid out.
 */
package app.bookmark3;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.webviewlib.entity.BookmarkItem;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.R;
import com.prisario.browser.view.CustomViewPager;

import app.adapter3.BookmarkAdapter;
import app.adapter3.HistoryAdapter;
import app.adapter3.TabPagerAdapter;
import app.browser.util.BookmarkFileLauncher;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.browser.util.ListSorter;
import app.dialog3.DialogHelper;
import app.dialogs.BookmarkDialogHelper;
import app.storage2.BrowserDatabase;
import app.tabs.TabHistoryFragment;
import app.tabs.ThemeAwareFragment;
import app.util.BackgroundExecutor;
import popup.SelectPopup;
import theme.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util2.DensityUtils;
import util.ViewUtils;

public class HostFragment extends ThemeAwareFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    public View rootView;
    public List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    public CustomViewPager viewPager;
    private View actionView;
    /**
     * Gives export file names as Bookmark_ followed by year, month and day joined by underscores,
     * using the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    /**
     * initViews reads "page_index" and switches only when it is not 0, the page the pager starts
     * on anyway.
     */
    public static HostFragment newInstance(int pageIndex) {
        HostFragment fragment = new HostFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment getCurrentFragment() {
        // Looks the page up by the tag that fragmentNameOf builds from the pager id and position;
        // the result is null until that page is added to the child fragment manager.
        return getChildFragmentManager()
                .findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), viewPager.getCurrentItem()));
    }

    private boolean isCurrentInEditMode() {
        Fragment fragment = getCurrentFragment();
        // Falls back to the adapter's instance for a page not yet attached. Any page that is not
        // the bookmark list is treated as the history page, which holds with exactly two pages.
        if (fragment == null) fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof BookmarkListFragment) {
            return ((BookmarkListFragment) fragment).isSelectMode();
        }
        return ((HistoryStyleBFragment) fragment).isEditMode();
    }

    private void setCurrentPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark;
    }

    @Override
    protected void initViews(View view, @NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        rootView = view;
        anchorView = searchContainer = view;
        toolbar = view.findViewById(R.id.bookmark_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_bookmark);
        toolbar.setOnMenuItemClickListener(this);

        view.findViewById(R.id.bookmark_add).setOnClickListener(this);

        viewPager = view.findViewById(R.id.viewpager);

        // Order matters: titles, tab icons and page_index all take index 0 as bookmarks and index
        // 1 as history.
        fragments = new ArrayList<Fragment>(2);
        fragments.add(new BookmarkListFragment());
        fragments.add(new HistoryStyleBFragment());
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, null);
        viewPager.setAdapter(pagerAdapter);
        if (getArguments() != null) {
            int pageIndex = getArguments().getInt("page_index", 0);
            // The switch waits until the pager is laid out and then happens without animation
            // through setCurrentPage.
            if (pageIndex != 0) ViewUtils.runWhenLaidOut(viewPager, () -> setCurrentPage(pageIndex));
        }

        tabLayout = view.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager fills tabs from the adapter; they are removed and replaced by two
        // icon-only tabs in page order.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_scissor));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_recently_close));

        actionView = view.findViewById(R.id.bookmark_bottom_linear);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void refresh() {
        // Uses the pages attached to the child fragment manager rather than the fragments list, so
        // nothing happens before any page is attached.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.size() == 0) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BookmarkListFragment) {
                ((BookmarkListFragment) fragment).refresh();
            } else if (fragment instanceof HistoryStyleBFragment) {
                ((HistoryStyleBFragment) fragment).refresh();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeManager.getInstance().applyTabTheme(tabLayout);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_select);
        // A fresh drawable is loaded and tinted with the toolbar tint on each theme change; if it
        // is null the select item keeps its old icon.
        Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_action_all, activity.getTheme());
        if (drawable != null) {
            drawable.setColorFilter(ThemeManager.getInstance().getToolbarTint(), PorterDuff.Mode.SRC_IN);
            menuItem.setIcon(drawable);
        }
    }

    public String generateFolderName(BookmarkListFragment bookmarkListFragment, int i) {
        // The number is appended with no separator. If the open folder already holds the names
        // ending in 1 and 2, the call with 1 matches and recurses with 2, which matches and
        // recurses with 3 and returns that name. Only items now in the bookmark adapter are
        // compared.
        String str = activity.getString(R.string.new_folder) + i;
        for (BookmarkItem bookmarkItem : bookmarkListFragment.mAdapter.getItems()) {
            if (str.equals(bookmarkItem.getTitle())) {
                i++;
                str = generateFolderName(bookmarkListFragment, i);
            }
        }
        return str;
    }

    public Fragment getPageFragment() {
        // Returns the instance created in initViews for the current index, while
        // getCurrentFragment asks the fragment manager.
        return fragments.get(viewPager.getCurrentItem());
    }

    public void setSelectionMode(boolean isSelection, String title) {
        // True shows the bottom bar and tabs, allows paging and titles the toolbar by page; false
        // hides them, locks paging and shows the given title. updateTitle passes its isRoot flag
        // here.
        viewPager.setCanScroll(isSelection);
        if (isSelection) {
            rootView.findViewById(R.id.bookmark_bottom_linear).setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle(viewPager.getCurrentItem() == 0 ? R.string.bookmarks : R.string.home_page_recently_close);
        } else {
            rootView.findViewById(R.id.bookmark_bottom_linear).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            toolbar.setTitle(title);
        }
    }

    public void setPagerEnabled(boolean isEnable) {
        // Paging uses the inverse of the flag: true locks paging and makes the bottom bar
        // clickable, false allows paging and makes it unclickable.
        viewPager.setCanScroll(!isEnable);
        rootView.findViewById(R.id.bookmark_bottom_linear).setClickable(isEnable);
    }

    public void updateMenu() {
        // While the current page edits or selects, all eight items are hidden and the per-page
        // rules below are skipped.
        if (isCurrentInEditMode()) {
            toolbar.getMenu().findItem(R.id.action_select).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_edit).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_add_folder).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_add_bookmark).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_import).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_export).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_sort).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_clear_history).setVisible(false);
            return;
        }
        Menu menu = this.toolbar.getMenu();
        MenuItem selectItem = menu.findItem(R.id.action_select);
        MenuItem editItem = menu.findItem(R.id.action_edit);
        MenuItem folderItem = menu.findItem(R.id.action_add_folder);
        MenuItem bookmarkItem = menu.findItem(R.id.action_add_bookmark);
        MenuItem importItem = menu.findItem(R.id.action_import);
        MenuItem exportItem = menu.findItem(R.id.action_export);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        MenuItem clearHistoryItem = menu.findItem(R.id.action_clear_history);

        Fragment fragment = getCurrentFragment();
        if (fragment == null) fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof BookmarkListFragment) {
            BookmarkAdapter bookmarkAdapter = ((BookmarkListFragment) fragment).mAdapter;
            // Items that need content show only when the adapter exists and holds at least one
            // item.
            boolean hasContent = bookmarkAdapter != null && bookmarkAdapter.getItemCount() > 0;
            // Inside a folder means the history stack's top is an id other than -1; import and
            // export are offered only at the root.
            boolean inFolder = TabHistoryFragment.history.peek() != null && TabHistoryFragment.history.peek().intValue() != -1;
            selectItem.setVisible(hasContent);
            editItem.setVisible(hasContent);
            folderItem.setVisible(true);
            bookmarkItem.setVisible(true);
            importItem.setVisible(!inFolder);
            exportItem.setVisible(!inFolder);
            sortItem.setVisible(hasContent);
            clearHistoryItem.setVisible(false);
        } else {
            HistoryAdapter historyAdapter = ((HistoryStyleBFragment) fragment).adapter;
            boolean hasBatchItem = historyAdapter != null && historyAdapter.getItemCount() > 0;
            selectItem.setVisible(hasBatchItem);
            editItem.setVisible(hasBatchItem);
            folderItem.setVisible(false);
            bookmarkItem.setVisible(false);
            importItem.setVisible(false);
            exportItem.setVisible(false);
            sortItem.setVisible(false);
            clearHistoryItem.setVisible(hasBatchItem);
        }
    }

    public void setSelectedCountTitle(int size) {
        toolbar.setTitle(String.format(getString(R.string.select_item_count), size));
    }

    public void setEditMode(boolean isEditMode) {
        toolbar.setTitle(viewPager.getCurrentItem() == 0 ? R.string.bookmarks : R.string.home_page_recently_close);
        // Paging is locked while editing, and the toolbar theme is applied again after each
        // navigation icon change.
        viewPager.setCanScroll(!isEditMode);
        if (isEditMode) {
            toolbar.setNavigationIcon(R.drawable.ic_action_close);
            ThemeManager.getInstance().applyToolbarTheme(toolbar);
            toolbar.getMenu().findItem(R.id.action_edit).setVisible(false);
            actionView.setClickable(true);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            ThemeManager.getInstance().applyToolbarTheme(toolbar);
            toolbar.getMenu().findItem(R.id.action_edit).setVisible(true);
            actionView.setClickable(false);
        }
        // Sets the final visibility: in edit mode it hides every item, and outside it the edit
        // item follows whether the page has content, overriding the lines above.
        updateMenu();
    }

    @Override // View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.bookmark_add) {
            // No fallback here: if the current page is not attached yet, the tap does nothing.
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof BookmarkListFragment) {
                ((BookmarkListFragment) fragment).addFolder();
            } else if (fragment instanceof HistoryStyleBFragment) {
                ((HistoryStyleBFragment) fragment).exitEditMode();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener keeps page changes from reaching the toolbar of a destroyed view.
        viewPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    @Override // Toolbar.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        Fragment fragment = getCurrentFragment();
        int itemId = menuItem.getItemId();
        // Edit and select treat any page that is not the bookmark list as the history page.
        if (itemId == R.id.action_edit) {
            if (fragment instanceof BookmarkListFragment) {
                ((BookmarkListFragment) fragment).enterSelectMode();
            } else {
                ((HistoryStyleBFragment) fragment).enterEditMode();
            }
            updateMenu();
        } else if (itemId == R.id.action_select) {
            if (fragment instanceof BookmarkListFragment) {
                ((BookmarkListFragment) fragment).startActionMode();
            } else {
                ((HistoryStyleBFragment) fragment).startBatchSelection();
            }
        } else if (itemId == R.id.action_add_folder) {
            if (fragment instanceof BookmarkListFragment) {
                BookmarkDialogHelper.newInstanceWithOptions(true, false).show(getChildFragmentManager(), BookmarkDialogHelper.class.getSimpleName());
            }
        } else if (itemId == R.id.action_add_bookmark) {
            if (fragment instanceof BookmarkListFragment) {
                // The search starts at 1, so the first free name ending in 1, 2, 3 and so on is
                // suggested.
                BrowserDialogs.showAddBookmarkDialog(activity, (BookmarkListFragment) fragment, generateFolderName((BookmarkListFragment) fragment, 1));
            }
        } else if (itemId == R.id.action_import) {
            BookmarkFileLauncher.openDocument(activity, "text/*", 0x2d0);
        } else if (itemId == R.id.action_export) {
            // The name is Bookmark_ plus today's date in the pattern above, offered for a
            // text/html document.
            String fileName = "Bookmark_" + dateFormat.format(Long.valueOf(System.currentTimeMillis()));
            BookmarkFileLauncher.createDocument(activity, fileName, "text/html", 0x2c6);
        } else if (itemId == R.id.action_sort) {
            if (fragment instanceof BookmarkListFragment) {
                BookmarkListFragment item = (BookmarkListFragment) fragment;
                // The stored sort type preselects an entry. The chosen index is saved unchanged as
                // the new sort type, 0 to 3 in the order of entries, and the bookmark page
                // reloads.
                int currentType = ListSorter.getInstance().getSortType();
                List<Integer> entries = new ArrayList<Integer>();
                entries.add(R.string.sort_most_recently);
                entries.add(R.string.batch_name_ascending_order);
                entries.add(R.string.visit_most);
                entries.add(R.string.sort_most_often);
                new SelectPopup(activity, new SelectPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int typeIndex) {
                        if (typeIndex == 0) {
                            ListSorter.getInstance().setSortType(0);
                            item.refresh();
                        } else if (typeIndex == 1) {
                            ListSorter.getInstance().setSortType(1);
                            item.refresh();
                        } else if (typeIndex == 2) {
                            ListSorter.getInstance().setSortType(2);
                            item.refresh();
                        } else if (typeIndex == 3) {
                            ListSorter.getInstance().setSortType(3);
                            item.refresh();
                        }
                    }
                }, DensityUtils.dpToPx(activity, 196.0f), currentType, entries).show(rootView.findViewById(R.id.bookmark_toolbar), 53);
            }

        } else if (itemId == R.id.action_clear_history) {
            if (fragment instanceof HistoryStyleBFragment) {
                HistoryStyleBFragment historyStyleBFragment = (HistoryStyleBFragment) fragment;
                DialogHelper.DialogBuilder createDialogBuilder = BrowserUtils2.createDialogBuilder(activity);
                createDialogBuilder.title = activity.getString(R.string.browser_delete_history_title);
                createDialogBuilder.message = activity.getString(R.string.browser_delete_history_confirm);
                createDialogBuilder.positiveText = activity.getString(R.string.ok);
                createDialogBuilder.negativeText = activity.getString(R.string.cancel);
                createDialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The history adapter's visible items are deleted on a background thread;
                        // clearing the selection and refreshing both pages then run on the UI
                        // thread. The dialog closes at once, without waiting for the deletion.
                        BackgroundExecutor.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                BrowserDatabase.getInstance().deleteHistoryItems(historyStyleBFragment.adapter.getVisibleItems());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        historyStyleBFragment.selectedItems.clear();
                                        refresh();
                                    }
                                });
                            }
                        });
                        dialog.dismiss();
                    }
                };
                DialogHelper.show(activity, createDialogBuilder);
            }
        }
        // False is returned for every item, handled or not.
        return false;
    }

    @Override // ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int i) {
    }

    @Override // ViewPager.OnPageChangeListener
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override // ViewPager.OnPageChangeListener
    public void onPageSelected(int i) {
        // Index 0 gets the bookmark title, any other index the history title, and the menu is
        // rebuilt for the new page.
        toolbar.setTitle(i == 0 ? R.string.bookmarks : R.string.home_page_recently_close);
        updateMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabLayout != null) {
            // Each tab loses its long-click, and on versions above M also gets an empty tooltip
            // text.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                if (tabAt != null) {
                    tabAt.view.setLongClickable(false);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        TooltipCompat.setTooltipText(tabAt.view, "");
                    }
                }
            }
        }
    }

    // Calls of the bookmark and history pages, onto the toolbar methods above. The search bars of
    // both pages are looked up in this fragment's view.
    public View anchorView, searchContainer;

    public void updateTitle(boolean isRoot, String title) {
        setSelectionMode(isRoot, title);
    }

    public void setSelectMode(boolean selectMode) {
        // Select mode and batch mode share setEditMode.
        setEditMode(selectMode);
    }

    public void setBatchMode(boolean batchMode) {
        setEditMode(batchMode);
    }

    public void onSelectionChanged() {
        updateMenu();
    }

    public void onSelectedCountChanged(int count) {
        // The count title shows only while the current page is editing; otherwise the page title
        // stays.
        if (isCurrentInEditMode()) setSelectedCountTitle(count);
    }

    public void updateSelectedCount(int count) {
        onSelectedCountChanged(count);
    }

    public void refreshTitle() {
        // Re-runs the page-change handling for the current index, resetting both the title and the
        // menu.
        onPageSelected(viewPager.getCurrentItem());
    }

    /** While a page's search bar is open, the tabs are hidden and paging is locked. */
    public void setActionModeVisible(boolean visible) {
        viewPager.setCanScroll(!visible);
        tabLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setSearchMode(boolean searching) {
        setActionModeVisible(searching);
    }

    public void updateActionMode(boolean visible) {
        setActionModeVisible(visible);
    }
}
