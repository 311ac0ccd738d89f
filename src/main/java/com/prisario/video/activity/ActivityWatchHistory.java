/*
 * Shows the stored watch history as a list and lets the user select entries in bulk to delete
 * them. bindView sets up the toolbar, the playback panels, the RecyclerView with its adapter and
 * the empty-state controller, then calls loadData. loadDataInBackgroundThread supplies the items
 * from WatchDao, and onDataLoaded stores them, swaps between the list and the empty view, and
 * refreshes the menu. Selection state (isSelectMode, selectedAll, selectedItems) is shared by the
 * activity and its view holders, and most changes pass through updateSelection, which retitles the
 * toolbar and invalidates the menu so onCreateOptionsMenu rebuilds the actions.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import playbar.PlaybackBarForApp;

import app.dialog4.ConfirmDeleteDialog;
import app.dialog4.ItemDetailDialog;

import app.state3.InfoHolder;

import topbar.TopBarForApp;

import app.emptystate.EmptyStateController;

import app.event.WatchChangedEvent;

import util.MediaUiUtils;

import app.model.Item;

import app.transfer.DownloadHelper;

import app.player.PlaybackRouter;

import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringRes;
import resources.ViewIdRes;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import util.ListUtils;
import util.ToastUtils;

import app.watchlist.WatchDao;

import java.util.ArrayList;
import java.util.List;

public class ActivityWatchHistory extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbar;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Latest loaded list; null until the first onDataLoaded call.
     */
    private List<Item> itemList;
    private boolean isSelectMode = false;
    /**
     * Recomputed in updateSelection as "selected count equals list size", toggled by the
     * select-all button, and read by bind and by the select-all icon state.
     */
    private boolean selectedAll = false;
    /**
     * Shared with the view holders, which add and remove rows here; contains and remove rely on
     * Item.equals. Cleared when select mode ends and before each event-driven reload.
     */
    private List<Item> selectedItems = new ArrayList<>();
    private EmptyStateController emptyStateController;
    /**
     * Decides whether onCreateOptionsMenu inflates the menu at all.
     */
    private boolean hasData = false;

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_watch_history;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbar = findViewById(ViewIdRes.toolbar);
        toolbar.setupToolbar(this, getResources().getString(StringRes.watch_history), DrawableRes.ic_toolbar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them and replacing again would create new instances.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIdRes.display_panel_container, new TopBarForApp(), TopBarForApp.class.getName())
                    .replace(ViewIdRes.control_panel_container, new PlaybackBarForApp(), PlaybackBarForApp.class.getName())
                    .commitAllowingStateLoss();
        }
        recyclerView = findViewById(ViewIdRes.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        // The controller switches between recyclerView and the view inflated from the stub; it is
        // configured once here and driven from onDataLoaded.
        emptyStateController = new EmptyStateController(recyclerView, (ViewStub) findViewById(ViewIdRes.empty_view_stub));
        emptyStateController.setDescription(getString(StringRes.watch_history_empty));
        emptyStateController.setImageEnabled(true);
        emptyStateController.setImageRes(DrawableRes.ic_empty_history);

        // Sets panel visibility right away from the current render target, since
        // onMediaDisplayChanged otherwise runs only when an InfoHolder event is posted.
        onMediaDisplayChanged(InfoHolder.create(PlaybackRouter.getInstance().getRenderTarget()));
        loadData();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object extra) {
        // Returns the list that onDataLoaded casts to List<Item>.
        return WatchDao.queryItems(false);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, which also clears the selection, instead of closing the
        // activity.
        if (isSelectMode) {
            setSelectMode(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCustomEvent(Object source) {
        if (source instanceof WatchChangedEvent) {
            // The selection is dropped before reloading, so items that may no longer exist are not
            // kept; if still in select mode, onDataLoaded then shows a count of 0.
            selectedItems.clear();
            loadData();
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        itemList = (List<Item>) data;
        // hasData must be set before invalidateOptionsMenu so the rebuilt menu sees the new state.
        hasData = !ListUtils.isEmpty(itemList);
        invalidateOptionsMenu();
        if (ListUtils.isEmpty(itemList)) {
            emptyStateController.showEmptyView();
            // An empty list ends select mode, which clears the selection and restores the normal
            // title.
            if (isSelectMode) {
                setSelectMode(false);
            }
        } else {
            emptyStateController.showRecycler();
            if (isSelectMode) {
                // Refreshes the title count and selectedAll against the new list size, e.g. 0
                // selected of 5 items gives selectedAll false.
                updateSelection(ListUtils.size(selectedItems));
            }
        }
        if (adapter != null) {
            // setItems notifies the whole list, so every row re-reads the selection state in bind.
            adapter.setItems(itemList);
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(InfoHolder infoHolder) {
        // Show the panel that matches the current display type, or neither of them
        switch (infoHolder.getInfo().getSurfaceType()) {
            case 3:
                findViewById(ViewIdRes.display_panel_container).setVisibility(View.GONE);
                findViewById(ViewIdRes.control_panel_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(ViewIdRes.display_panel_container).setVisibility(View.VISIBLE);
                findViewById(ViewIdRes.control_panel_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(ViewIdRes.display_panel_container).setVisibility(View.GONE);
                findViewById(ViewIdRes.control_panel_container).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Leaving select mode clears the selection. In both directions the title and menu refresh and
     * every row rebinds to show or hide its checkbox and cover.
     */
    private void setSelectMode(boolean selectMode) {
        this.isSelectMode = selectMode;
        if (!selectMode) {
            selectedItems.clear();
        }
        updateSelection(ListUtils.size(selectedItems));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIdRes.select_button) {
            setSelectMode(true);
        } else if (v.getId() == ViewIdRes.delete_button) {
            // With nothing selected, a toast is shown instead of the confirmation dialog.
            if (ListUtils.isEmpty(selectedItems)) {
                ToastUtils.show(ActivityWatchHistory.this, StringRes.no_item_selected);
            } else {
                ConfirmDeleteDialog.newInstance(selectedItems).show(getSupportFragmentManager(), null);
            }
        } else if (v.getId() == ViewIdRes.select_all_button) {
            // selectedAll is flipped first, then the selection is rebuilt as all of itemList or as
            // empty. updateSelection recomputes it from the counts: with 3 items, the first tap
            // gives 3 of 3 (true), and the next gives 0 of 3 (false).
            selectedAll = !selectedAll;
            selectedItems.clear();
            if (selectedAll) {
                selectedItems.addAll(itemList);
            }
            updateSelection(ListUtils.size(selectedItems));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * size only feeds the title. selectedAll comes from the actual list sizes, so selecting 2 of 2
     * rows one by one also turns it true and marks the select-all icon.
     */
    private void updateSelection(int size) {
        updateToolbarTitle(isSelectMode, size);
        selectedAll = ListUtils.size(selectedItems) == ListUtils.size(itemList);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without data the menu is cleared, so an empty history shows no select or delete actions.
        if (hasData) {
            getMenuInflater().inflate(MenuRes.menu_watch_history, menu);
            // Each action uses a custom action view, so listeners go on the inner buttons and
            // route to onClick. Only Select is visible outside select mode; Delete and Select All
            // are visible inside it.
            menu.findItem(ViewIdRes.menu_select).setVisible(!isSelectMode);
            View viewSelect = menu.findItem(ViewIdRes.menu_select).getActionView().findViewById(ViewIdRes.select_button);
            viewSelect.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(viewSelect);
            menu.findItem(ViewIdRes.menu_delete).setVisible(isSelectMode);
            View viewDelete = menu.findItem(ViewIdRes.menu_delete).getActionView().findViewById(ViewIdRes.delete_button);
            viewDelete.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(viewDelete);
            menu.findItem(ViewIdRes.menu_select_all).setVisible(isSelectMode);
            ImageView viewSelectAll = menu.findItem(ViewIdRes.menu_select_all).getActionView().findViewById(ViewIdRes.select_all_button);
            viewSelectAll.setOnClickListener(this);
            viewSelectAll.setSelected(selectedAll);
            ThemeManager.getInstance().applyThemeWithApplier(viewSelectAll, this);
        } else {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        /**
         * Same list reference the activity holds in itemList; replaced wholesale by setItems.
         */
        private List<Item> items;

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(ActivityWatchHistory.this).inflate(LayoutRes.item_watch_history, parent, false);
            return new HistoryViewHolder(v);
        }

        /**
         * Replaces the list and rebinds all rows; there are no per-item change notifications.
         */
        public void setItems(List<Item> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Row holder that reads and writes the activity's selection state directly, and acts as its
     * own ThemeApplier for the checkbox tag.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeApplier {

        private ImageView cover;
        private ImageView checkBox;
        private TextView title;
        private TextView info;
        private Item item;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(ViewIdRes.item_cover);
            checkBox = itemView.findViewById(ViewIdRes.item_check_box);
            checkBox.setOnClickListener(this);
            title = itemView.findViewById(ViewIdRes.item_title);
            info = itemView.findViewById(ViewIdRes.item_info);
            cover.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Passing this holder as applier lets interpretTag handle "videoCheckBox" tags inside
            // the row.
            ThemeManager.getInstance().applyThemeWithApplier(itemView, this);
        }

        @Override
        public boolean interpretTag(Theme theme, Object key, View targetView) {
            // Row checkboxes use the WithTheme drawable variant; any other key returns false.
            if ("videoCheckBox".equals(key)) {
                MediaUiUtils.applyCheckBoxDrawableWithTheme(theme, key, targetView);
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // The cover is only visible outside select mode (see bind), so the detail dialog opens
            // only there.
            if (v.getId() == ViewIdRes.item_cover) {
                ItemDetailDialog dialog = new ItemDetailDialog(item);
                dialog.show(getSupportFragmentManager(), null);
                return;
            }
            // In select mode a tap on the row or the checkbox toggles this item. Outside it, the
            // item's URL is passed to DownloadHelper.addMediaFromUrl.
            if (isSelectMode) {
                checkBox.setSelected(!checkBox.isSelected());
                if (checkBox.isSelected()) {
                    // The list is kept in step with the checkbox, and only this row changes; there
                    // is no full rebind here.
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                updateSelection(ListUtils.size(selectedItems));
            } else {
                DownloadHelper.addMediaFromUrl(ActivityWatchHistory.this, item.getUrl(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press outside select mode selects this row first, then enters select mode, so
            // the count starts at 1, and is consumed so no click follows. In select mode it is not
            // consumed, so the click toggles the row.
            if (!isSelectMode) {
                checkBox.setSelected(true);
                selectedItems.add(item);
                setSelectMode(true);
                return true;
            }
            return false;
        }

        /**
         * A row shows as checked when selectedAll is set or when the item is in selectedItems. The
         * checkbox and cover swap visibility by mode.
         */
        public void bind(Item item) {
            this.item = item;
            title.setText(item.getTitle());
            info.setText(item.getUrl());
            if (selectedAll) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(selectedItems.contains(item));
            }
            cover.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In select mode the title is the selected_count format filled with the count and the icon is
     * a close icon; otherwise the plain title and the back icon are shown.
     */
    private void updateToolbarTitle(boolean isSelectMode, int selectCount) {
        if (isSelectMode) {
            toolbar.setTitle(getResources().getString(StringRes.selected_count, selectCount));
            toolbar.getToolbar().setNavigationIcon(DrawableRes.ic_close);
        } else {
            toolbar.setTitle(getResources().getString(StringRes.watch_history));
            toolbar.getToolbar().setNavigationIcon(DrawableRes.ic_back);
        }
    }

    /**
     * Activity-level handler used for the select-all icon through
     * applyThemeWithApplier(viewSelectAll, this). It uses the non-WithTheme drawable variant, and
     * other keys fall through to BaseActivity.
     */
    @Override
    public boolean interpretTag(Theme theme, Object key, View targetView) {
        if ("videoCheckBox".equals(key)) {
            MediaUiUtils.applyCheckBoxDrawable(theme, key, targetView);
            return true;
        }
        return super.interpretTag(theme, key, targetView);
    }
}
