/*
 * Tab switcher screen that shows the browser's open tabs either as a stacked deck (view mode 1) or
 * in a RecyclerView as a list (0) or a two-column grid (2), with the mode read from preferences.
 * Both views take their data from tabModel.getRecentTabs() and act on tabs through tabManager:
 * selecting a tab calls onTabChanging, selects it and calls finishBrowser, while closing one goes
 * through updateTabState, which removes it from the model, closes its view and either finishes or
 * resets when tabs run out. initViews must run first, since it binds tabManager, tabConfig and
 * both views that every other method uses. Subclasses supply finishBrowser, onTabChanging,
 * onTabsEmpty and onTabsChanged.
 */
package app.tabs;

import com.prisario.browser.R;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.prisario.stackview.views.DeckChildView;
import com.prisario.stackview.views.DeckView;

import adapter.TabAdapter;
import app.bookmark.WebViewTabs;
import app.browser.ui.HomeSource;
import browser.TabGestureHelper;
import app.browser.ui.WebViewManager;
import app.thumbnail.CleanupManager;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils2;
import decoration.GridSpacingDecoration;
import app.ui.callback.ItemEventListener;
import browser.webview.AppSettings;
import theme.ThemeManager;
import app.util2.DensityUtils;
import util.ListUtils;
import util.MainThreadExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class TabDeckFragment extends ThemeAwareFragment implements ItemEventListener {
    /**
     * 网页工具
     **/
    protected TabManager tabManager;
    /**
     * Callback object passed to CleanupManager.getForView to fetch a tab's thumbnail bitmap.
     */
    protected HomeSource tabConfig;
    /**
     * Stack视图
     **/
    protected DeckView<CustomWebView> deckView;
    /**
     * 列表视图
     **/
    protected RecyclerView recyclerView;
    /**
     * 适配器
     **/
    protected TabAdapter adapter;
    /**
     * 网页窗口模型
     **/
    protected final WebViewTabs tabModel = new WebViewTabs();
    /**
     * 网页窗口列表
     **/
    protected final ArrayList<CustomWebView> tabs = new ArrayList<>();
    /**
     * 是否刷新缩略图
     **/
    protected boolean refreshPending = false;
    /**
     * 是否自动切换
     **/
    public boolean autoSwitch = true;
    /**
     * 圆角半径
     **/
    protected float cornerRadius;
    /**
     * Created once on the first grid layout and reused when the grid mode is applied again.
     */
    private GridSpacingDecoration spacingDecoration;
    /**
     * 当前视图模式
     **/
    protected int viewMode = 0;

    /**
     * Built once in initViews and kept across later initViews calls.
     */
    private TabGestureHelper gestureHelper;

    /**
     * Stack视图回调
     **/
    protected final DeckView.Callback<CustomWebView> deckCallback = new DeckView.Callback<CustomWebView>() {
        // The deck view's callbacks; getData makes the deck show the same recent-tab list as the
        // RecyclerView adapter.
        @Override
        public void onEmpty() {
        }

        @Override
        public void loadViewData(WeakReference<DeckChildView<CustomWebView>> reference, CustomWebView customWebView) {
            // reference.get() is used without a null check here and below; bindTaskView itself
            // returns early on a null view.
            TabDeckFragment.this.bindTaskView(customWebView, reference.get());
            // Thumbnails are fetched only while refreshPending is set, which loadThumbnails clears
            // and onResumeView sets.
            if (refreshPending) {
                Bitmap bitmap = CleanupManager.getInstance().getForView(tabConfig, customWebView);
                reference.get().setThumbnail(customWebView, bitmap);
            }
        }

        @Override
        public void onItemSelected(CustomWebView customWebView) {
            onTabChanging();
            // The current tab is switched before finishBrowser(true) is called.
            tabManager.selectTab(customWebView);
            TabDeckFragment.this.finishBrowser(true);
        }

        @Override
        public ArrayList<CustomWebView> getData() {
            return TabDeckFragment.this.tabModel.getRecentTabs();
        }

        @Override
        public void onItemDismissed(CustomWebView customWebView, int i) {
            // The current tab is read before the dismissed tab is removed, so it can be compared
            // afterwards.
            CustomWebView currentTab = tabManager.getCurrentTab();
            updateTabStateOf(TabDeckFragment.this, customWebView);
            deckView.refresh();
            if (ListUtils.getSize(TabDeckFragment.this.tabModel.getRecentTabs()) != 0) {
                if (customWebView.equals(currentTab)) {
                    // The dismissed index i now points past the shortened list when the last entry
                    // was removed: with 3 tabs and i = 2 the size becomes 2, so tab 1 is selected;
                    // otherwise the tab that moved into slot i is selected.
                    if (i == TabDeckFragment.this.tabModel.getRecentTabs().size()) {
                        TabDeckFragment.this.tabManager.selectTab(TabDeckFragment.this.tabModel.getRecentTabs().get(i - 1));
                    } else {
                        TabDeckFragment.this.tabManager.selectTab(TabDeckFragment.this.tabModel.getRecentTabs().get(i));
                    }
                }
                // Rebinds the current tab's card so its title colour shows the new selection.
                DeckChildView<CustomWebView> findCurrentTaskView = TabDeckFragment.this.findCurrentTaskView();
                if (findCurrentTaskView != null) {
                    bindTaskView(tabManager.getCurrentTab(), findCurrentTaskView);
                }
            }
        }

        @Override
        public void unloadViewData(DeckChildView<CustomWebView> deckChildView, CustomWebView customWebView) {
        }
    };

    /**
     * 当前任务窗口宽度与Stack视图不一致时重新测量布局
     **/
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        // Remeasures and relayouts the current tab's card to the deck's full size whenever its
        // width differs from the deck's width after a layout pass.
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            View taskView = TabDeckFragment.this.findCurrentTaskView();
            if (taskView != null && taskView.getWidth() != TabDeckFragment.this.deckView.getWidth()) {
                taskView.measure(TabDeckFragment.this.deckView.getWidth(), TabDeckFragment.this.deckView.getHeight());
                taskView.layout(0, 0, TabDeckFragment.this.deckView.getWidth(), TabDeckFragment.this.deckView.getHeight());
            }
        }
    };

    /**
     * 更新状态
     **/
    static void updateTabStateOf(TabDeckFragment tabDeckFragment, CustomWebView customWebView) {
        // Static entry point used by the anonymous deck callback to reach the private
        // updateTabState.
        tabDeckFragment.updateTabState(customWebView);
    }

    /**
     * 更新标签状态
     **/
    private void updateTabState(CustomWebView customWebView) {
        // The tab is removed from the model first so the emptiness checks below count only the
        // remaining tabs.
        tabModel.removeTab(customWebView);
        // When the last tab closes and autoSwitch is on, the browser finishes instead of resetting;
        // the second closeTabView argument is true only for the current tab type.
        if (ListUtils.getSize(tabModel.getTabs()) == 0 && this.autoSwitch) {
            this.tabManager.closeTabView(customWebView, customWebView.isTracelessMode() == AppSettings.getInstance().isTracelessMode());
            finishBrowser(false);
            return;
        }
        // With tabs left or autoSwitch off, the view is closed with false and the fragment stays
        // open.
        this.tabManager.closeTabView(customWebView, false);
        // resetIfEmpty then checks the full tab list and calls onTabsEmpty only when it is also
        // empty.
        if (ListUtils.getSize(this.tabModel.getRecentTabs()) == 0) {
            resetIfEmpty();
        }
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int i, MotionEvent motionEvent) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tablayout;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Both singletons must already be bound; throw null raises a NullPointerException so
        // initialization stops here otherwise.
        this.tabManager = WebViewManager.getInstance().getBoundWebView();
        this.tabConfig = WebViewManager.getInstance().getCallback();
        if (this.tabManager == null || this.tabConfig == null) {
            throw null;
        }
        // onTabsEmpty runs before the views are looked up, so subclasses must not rely on deckView
        // or recyclerView in it at this point.
        onTabsEmpty();
        this.deckView = (DeckView) view.findViewById(R.id.deck_view);
        this.recyclerView = view.findViewById(R.id.recyclerview);
        if (this.deckView == null || this.recyclerView == null) {
            throw null;
        }
        this.deckView.addOnLayoutChangeListener(this.layoutChangeListener);
        // Corner radius is 5 dp converted to pixels and read later by the outline provider in
        // bindTaskView.
        this.cornerRadius = BrowserUtils2.dpToPx(this.activity, 5.0f);
        DeckView<CustomWebView> deckView = this.deckView;
        deckView.nightMode = ThemeManager.getInstance().loadNightMode();
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(100L);
        this.recyclerView.setItemAnimator(itemAnimator);
        // Applies the stored view mode, which creates the adapter for list and grid modes.
        applyTabViewMode();
        if (this.gestureHelper == null) {
            this.gestureHelper = new TabGestureHelper(this, activity);
        }
    }

    /**
     * 当视图空时重置
     **/
    public boolean resetIfEmpty() {
        // Checks the full tab list, not only the recent tabs, and reports whether it was empty.
        int size = ListUtils.getSize(this.tabModel.getTabs());
        if (size == 0) {
            onTabsEmpty();
        }
        return size == 0;
    }

    public abstract void finishBrowser(boolean enabled);

    /**
     * 查找当前视图界面
     **/
    public DeckChildView<CustomWebView> findCurrentTaskView() {
        // Returns null when the current tab has no card in the deck's view map.
        return this.deckView.getTaskViewMap().get(this.tabManager.getCurrentTab());
    }

    /**
     * 找到当前TabIndex
     **/
    public int indexOfCurrentTab() {
        // Compares by reference; when the current tab is not found the last index is returned,
        // which is -1 for an empty list.
        for (int i = 0; i < this.tabModel.getRecentTabs().size(); i++) {
            if (this.tabModel.getRecentTabs().get(i) == this.tabManager.getCurrentTab()) {
                return i;
            }
        }
        return this.tabModel.getRecentTabs().size() - 1;
    }

    /**
     * 获取子View布局
     **/
    public int getItemLayoutRes(int i) {
        // Index 0 selects the list row layout; every other value selects the grid cell layout.
        if (i == 0) {
            return R.layout.item_tablayout_list;
        }
        return R.layout.item_tab_layout_grid;
    }

    /**
     * 是否所有任务可见
     **/
    public boolean areAllTasksVisible() {
        // Tabs without a card in the deck are skipped, so an empty list or no cards at all gives
        // true; any card not fully opaque gives false.
        HashMap<CustomWebView, DeckChildView<CustomWebView>> taskViewMap = this.deckView.getTaskViewMap();
        for (CustomWebView customWebView : this.tabModel.getRecentTabs()) {
            DeckChildView<CustomWebView> deckChildView = taskViewMap.get(customWebView);
            if (deckChildView != null && deckChildView.getAlpha() != 1.0f) {
                return false;
            }
        }
        return true;
    }

    /**
     * 加载缩略图
     **/
    public void loadThumbnails() {
        // refreshPending is cleared before the deck is initialized, so loadViewData skips fetching
        // thumbnails during this load.
        this.refreshPending = false;
        this.deckView.initialize(this.deckCallback);
        if (ListUtils.getSize(this.tabModel.getRecentTabs()) == 0) {
            // With no tabs, the flag is set back so cards bound later fetch their thumbnails
            // themselves.
            this.refreshPending = true;
            return;
        }
        for (int i = 0; i < this.tabModel.getRecentTabs().size(); i++) {
            // Only the final tab is flagged as last: with 3 tabs the flags are false, false, true.
            CleanupManager.getInstance().loadThumbnail(this, this.tabModel.getRecentTabs().get(i), i == this.tabModel.getRecentTabs().size() - 1);
        }
    }

    /**
     * 绑定任务窗口
     **/
    public void bindTaskView(CustomWebView customWebView, DeckChildView<CustomWebView> deckChildView) {
        if (customWebView == null || deckChildView == null) {
            return;
        }
        // An empty or null title falls back to the empty-title string.
        String title = customWebView.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = this.activity.getString(R.string.empty);
        }
        int minorTextColor = ThemeManager.getInstance().getMinorTextColor();
        // The current tab's title uses the primary colour; every other tab uses the theme's minor
        // text colour.
        deckChildView.bindData(customWebView, null, title, customWebView.equals(tabManager.getCurrentTab()) ? this.activity.getResources().getColor(R.color.primary) : minorTextColor);
        // A new outline provider is set on each bind to round the card's first child to
        // cornerRadius, and clipping makes the content follow those corners.
        deckChildView.getChildAt(0).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), TabDeckFragment.this.cornerRadius);
            }
        });
        deckChildView.getChildAt(0).setClipToOutline(true);
    }

    /**
     * 恢复界面
     **/
    public void onResumeView() {
        // Set so that deck cards bound after resuming fetch their thumbnails again.
        this.refreshPending = true;
        int i = this.viewMode;
        if (i != 0) {
            if (i == 1) {
                // Deck mode refreshes the thumbnail of each recent tab that already has a card
                // instead of rebinding the deck.
                HashMap<CustomWebView, DeckChildView<CustomWebView>> taskViewMap = this.deckView.getTaskViewMap();
                if (taskViewMap != null && taskViewMap.size() != 0) {
                    for (CustomWebView customWebView : this.tabModel.getRecentTabs()) {
                        DeckChildView<CustomWebView> deckChildView = taskViewMap.get(customWebView);
                        if (deckChildView != null) {
                            deckChildView.setThumbnail(customWebView, CleanupManager.getInstance().getForView(this.tabConfig, customWebView));
                        }
                    }
                }
            } else if (i == 2) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            // List mode (0) and grid mode (2) both rebind every adapter row.
            this.adapter.notifyDataSetChanged();
        }
        // The scroll is posted 100 ms later rather than run at once.
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabDeckFragment.this.scrollToCurrentTab();
            }
        }, 100L);
    }

    /**
     * 滚动到当前标签
     **/
    public void scrollToCurrentTab() {
        int i = this.viewMode;
        // Mode 1 scrolls the deck, modes 0 and 2 fall through to the RecyclerView, and any other
        // mode does nothing.
        if (i != 0) {
            if (i == 1) {
                this.deckView.scrollToChild(indexOfCurrentTab());
                return;
            } else if (i != 2) {
                return;
            }
        }
        this.recyclerView.scrollToPosition(indexOfCurrentTab());
    }

    public abstract void onTabChanging();

    public abstract void onTabsEmpty();

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int i) {
        TabManager tabManager;
        // Clicks are ignored while the RecyclerView's item animator is still running.
        if (this.recyclerView.getItemAnimator() == null || !this.recyclerView.getItemAnimator().isRunning()) {
            // Any click other than the close button opens that tab: onTabChanging and
            // finishBrowser(true) run, then the tab at position i is selected at the end.
            if (view.getId() != R.id.tab_picture_close) {
                onTabChanging();
                finishBrowser(true);
                tabManager = this.tabManager;
            } else {
                CustomWebView currentTab = this.tabManager.getCurrentTab();
                // The clicked tab and the current tab are captured before updateTabState shortens
                // the list.
                CustomWebView customWebView = this.tabModel.getRecentTabs().get(i);
                updateTabState(customWebView);
                boolean empty = ListUtils.getSize(this.tabModel.getRecentTabs()) == 0;
                // When the last tab closes in grid mode the row is changed instead of removed.
                if (empty && this.viewMode == 2) {
                    this.adapter.notifyItemChanged(i);
                } else {
                    this.adapter.notifyItemRemoved(i);
                }
                if (empty) {
                    return;
                }
                // Only when the closed tab was current is a neighbour selected: for 4 tabs and i =
                // 3 the count becomes 3, so tab 2 is selected; otherwise the tab now at i is
                // selected and its row redrawn.
                if (customWebView.equals(currentTab) && this.adapter.getItemCount() > 0) {
                    if (i == this.adapter.getItemCount()) {
                        this.tabManager.selectTab(this.tabModel.getRecentTabs().get(i - 1));
                        this.adapter.notifyItemChanged(i - 1);
                    } else {
                        this.tabManager.selectTab(this.tabModel.getRecentTabs().get(i));
                        this.adapter.notifyItemChanged(i);
                    }
                }
                onTabsChanged();
                return;
            }
            tabManager.selectTab(this.tabModel.getRecentTabs().get(i));
        }
    }

    /**
     * 设置视图模式
     **/
    public void applyTabViewMode() {
        View view = this.deckView;
        if (view == null || this.recyclerView == null) {
            return;
        }
        // The mode comes from the key_tab_view_as preference, defaulting to 2 (grid).
        this.viewMode = AppPreferences.getInstance().getInt("key_tab_view_as", 2);
        int i = this.viewMode;
        if (i != 0) {
            if (i == 1) {
                this.recyclerView.setVisibility(View.GONE);
                this.deckView.setVisibility(View.VISIBLE);
                return;
            } else if (i != 2) {
                return;
            }
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        this.deckView.setVisibility(View.GONE);
        this.recyclerView.removeAllViews();
        int itemDecorationCount = this.recyclerView.getItemDecorationCount();
        // Always removes index 0 because each removal shifts the remaining decorations down; the
        // count is read once beforehand.
        for (int i2 = 0; i2 < itemDecorationCount; i2++) {
            this.recyclerView.removeItemDecorationAt(0);
        }
        if (this.viewMode == 2) {
            if (this.spacingDecoration == null) {
                this.spacingDecoration = new GridSpacingDecoration(DensityUtils.dp2px(this.activity, 16.0f), true, true);
            }
            this.recyclerView.addItemDecoration(this.spacingDecoration);
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 2));
        } else {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        }
        // A new adapter is built on each call over the recent-tab list, with item layouts chosen
        // by getItemLayoutRes and clicks routed to this fragment.
        this.adapter = new TabAdapter(this.tabModel.getRecentTabs(), this.activity, this.tabManager) {
            @Override
            public int getItemLayout(int i3) {
                return TabDeckFragment.this.getItemLayoutRes(i3);
            }
        };
        this.adapter.setViewMode(this.viewMode);
        this.adapter.setOnItemEventListener(this);
        this.recyclerView.setAdapter(this.adapter);
    }

    public abstract void onTabsChanged();

    @Override
    public void onDestroy() {
        View view = this.deckView;
        if (view != null) {
            // Removes the layout listener added in initViews before the base onDestroy runs.
            view.removeOnLayoutChangeListener(this.layoutChangeListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int index) {
        return false;
    }
}
