/*
 * Shows the trashed images as a grid and lets the user restore them or delete them for good,
 * keeping the grid in step with data changes. Every load goes through run(). It is queued on the
 * primary executor, reads the trash rows from HideDbManager off the main thread, keeps only files
 * that still exist, then hands the list to updateEntries on the UI thread. Clicks, menu picks, the
 * three EventBus events and a changed AppFlags.timeoutSeconds on resume all just queue run()
 * again. Selection state lives in the adapter's selector, which calls back into
 * onSelectModeChanged and onSelectCountChanged to keep the top bar and counter current.
 */
package com.prisario.gallery.activity;

import org.greenrobot.eventbus.Subscribe;
import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.TrashAdapter;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;
import app.database3.HideDbManager;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.AndroidUtil;

import concurrent.ThreadPools;

import app.util.DeviceUtil;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;
import event.MediaChangeEvent;

import util.FileUtils;
import util.ToastUtils;

import app.gallery.scan.AlbumDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Doubles as its own Runnable, so the same instance can be queued again for every reload instead
 * of building a new task each time.
 */
public class TrashActivity extends BaseGalleryActivity
        implements ActionMenu.ActionListener,
                View.OnClickListener,
                Runnable,
                SelectionManager.ImageSelectListener {

    private ViewFlipper viewFlipper;
    private ImageView backButton;
    private ImageView menuButton;
    private ColorImageView selectAllButton;
    private TextView selectedCountText;
    private TextView restoreButton;
    private TextView deleteButton;
    private TextView copyButton;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private TextView tipText;
    private TrashAdapter adapter;
    private AlbumDataLoader trashHelper;
    private SlidingSelectLayout selectLayout;
    /**
     * Set true in bindView and cleared only when scrollToDefaultPosition runs, so the first load
     * after binding scrolls once and later loads leave the scroll position alone.
     */
    private boolean scrollToEnd;
    /**
     * Snapshot of AppFlags.timeoutSeconds taken in bindView. onResume compares against it and
     * reloads only when the value changed while the screen was away.
     */
    private int lastViewMode;

    /**
     * Selector callback that asks the adapter to redraw its items, so the check marks follow the
     * selector's current state.
     */
    @Override
    public void refreshChecked() {
        this.adapter.notifyItemsChanged();
    }

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, TrashActivity.class));
    }

    private void setSelectAllState(boolean isAllSelected) {
        selectAllButton.setSelected(isAllSelected);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_trash;
    }

    /**
     * Views must be found before setupRecyclerView runs. That call registers this activity with
     * the selector and queues the first load, whose result touches menuButton, copyButton and
     * emptyView.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Makes the first showEntries post a scroll instead of attaching the empty view straight
        // away.
        scrollToEnd = true;
        viewFlipper = findViewById(IdRes.view_flipper);
        backButton = findViewById(IdRes.back);
        ((TextView) findViewById(IdRes.title)).setText(StringIds2.trash_title);
        menuButton = findViewById(IdRes.more);
        lastViewMode = AppFlags.timeoutSeconds;
        selectAllButton = findViewById(IdRes.select_all);
        selectAllButton.setBackgroundView(findViewById(IdRes.select_all_bg));
        selectedCountText = findViewById(IdRes.select_count);
        restoreButton = findViewById(IdRes.restore);
        deleteButton = findViewById(IdRes.delete);
        deleteButton.setText(StringIds2.delete);
        copyButton = findViewById(IdRes.copy);
        findViewById(IdRes.extra_action).setVisibility(View.GONE);
        tipText = findViewById(IdRes.tip);
        selectLayout = findViewById(IdRes.sliding_select_layout);
        recyclerView = findViewById(IdRes.recycler_view);
        this.recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(IdRes.empty_view);
        ViewUtils.bindGroupHeader(
                this.emptyView, new GroupEntity(GroupEntity.TRASH_ID, getString(StringIds2.trash_title)));
        setupRecyclerView();
        bindClickListeners();
    }

    /**
     * The span count is read from GridConfig each time this runs. The null check creates the
     * adapter and adds the selector listener only once, so a second call would not register this
     * activity twice. It ends by queuing run() for a load.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, GridConfig.getInstance().getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new TrashAdapter(this);
            adapter.setLayouts(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().addListener(this);
        }
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    /**
     * Switches the top bar between flipper child 1 when the selector passes true and child 0
     * otherwise. It then resets the counter, so each mode starts from zero.
     */
    @Override
    public void onSelectModeChanged(boolean isEmpty) {
        if (isEmpty) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        resetCount();
    }

    /**
     * Shows a count of 0 and clears the select-all toggle. onSelectCountChanged updates both as
     * items are picked.
     */
    private void resetCount() {
        selectedCountText.setText(getString(StringIds2.selected_count, Integer.valueOf(0)));
        selectAllButton.setSelected(false);
    }

    /**
     * Back first leaves selection mode. Only a back press outside selection mode closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (this.adapter.getSelector().isSelectMode()) {
            this.adapter.exitSelectionMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.more) {
            // This activity is passed as the popup's ActionMenu.ActionListener. onMenuItemClick
            // handles the entries that getLockedItems builds.
            new ImagePopupMenu(this, this).show(v);
        } else if (id == IdRes.copy) {
            // The copy button acts on every loaded entry, not on the selection. It passes a fresh
            // copy of the list and no callback, so nothing here exits selection mode or reloads.
            // An empty trash only shows the no_selection toast.
            ArrayList<ImageEntity> entries = new ArrayList<>(adapter.getEntries());
            if (adapter.getEntries().isEmpty()) {
                ToastUtils.show(this, StringIds2.no_selection);
            } else {
                ImageOperations.restoreImages(this, entries, null);
            }
        } else if (id == IdRes.back) {
            AndroidUtil.end(this);
        } else if (id == IdRes.select_all) {
            // Inverts the button's current state: if it is selected, everything is deselected,
            // otherwise everything is selected. onSelectCountChanged then sets the button from the
            // new count.
            adapter.selectAll(!v.isSelected());
        } else if (id == IdRes.restore) {
            // The selection is copied into a new list, so the list handed to restoreImages is
            // separate from the selector's own.
            List<ImageEntity> selected = new ArrayList<>(adapter.getSelector().getSelectedItems());
            if (selected.isEmpty()) {
                ToastUtils.show(this, StringIds2.no_selection);
            } else {
                ImageOperations.restoreImages(
                        this, selected, success -> {
                            // On success it leaves selection mode, queues a reload and posts
                            // DataEvent.create(0). This activity also subscribes to DataEvent, so
                            // the post queues a second run() here.
                            if (success) {
                                TrashActivity.this.adapter.exitSelectionMode();
                                ThreadPools.getPrimaryExecutor().execute(TrashActivity.this);
                                EventBus.getDefault().post(DataEvent.create(0));
                            }
                        });
            }
        } else if (id == IdRes.delete) {
            List<ImageEntity> selected = new ArrayList<>(adapter.getSelector().getSelectedItems());
            if (selected.isEmpty()) {
                ToastUtils.show(this, StringIds2.no_selection);
            } else {
                // Only selection mode is exited after a confirmed delete. No reload is queued
                // here, unlike restore, so the grid changes on the next subscribed event or load.
                ImageOperations.deleteImagesConfirmed(
                        this, selected, success -> {
                            if (success) {
                                TrashActivity.this.adapter.exitSelectionMode();
                            }
                        });
            }
        }
    }

    /**
     * Each of the three handlers only queues run(), so any media, data or image change reloads the
     * whole trash list. They receive events because shouldRegisterEvents returns true.
     */
    @Subscribe
    public void onDataChange(MediaChangeEvent event) {
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter check skips the very first resume path before setup. The snapshot is updated
        // before queuing, so one change causes one reload.
        if (this.adapter != null && lastViewMode != AppFlags.timeoutSeconds) {
            lastViewMode = AppFlags.timeoutSeconds;
            ThreadPools.getPrimaryExecutor().execute(this);
        }
        // The tip is refreshed on every resume with timeoutSeconds formatted into trash_tip. A
        // value of 30 shows the tip with 30, and -1 hides it.
        tipText.setText(getString(StringIds2.trash_tip, AppFlags.timeoutSeconds));
        tipText.setVisibility(AppFlags.timeoutSeconds == -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getMenuId() == StringIds2.select) {
            if (this.adapter.getEntries().isEmpty()) {
                ToastUtils.show(this, StringIds2.no_items);
            } else {
                adapter.enterSelectionMode();
            }
        } else if (item.getMenuId() == StringIds2.delete_all) {
            // Unlike the restore path, this passes the adapter's own list, not a copy. On success
            // it queues a reload.
            List<ImageEntity> items = this.adapter.getEntries();
            if (items.isEmpty()) {
                ToastUtils.show(this, StringIds2.no_items);
            } else {
                ImageOperations.deleteImagesConfirmed(
                        this, items, success -> {
                            if (success) {
                                ThreadPools.getPrimaryExecutor().execute(TrashActivity.this);
                            }
                        });
            }
        } else if (item.getMenuId() == StringIds2.settings) {
            SettingActivity.launch(this);
        }
    }

    /**
     * Runs on the primary executor. Rows with an empty path, or whose file no longer exists, are
     * dropped, so the grid lists only files still on disk. The result is posted to the UI thread
     * because views and the adapter must be changed there.
     */
    @Override
    public void run() {
        List<ImageEntity> trash = new ArrayList<>();
        for (ImageEntity image : HideDbManager.getInstance().getTrashImages()) {
            if (!TextUtils.isEmpty(image.getPath()) && FileUtils.exists(image.getPath())) {
                trash.add(image);
            }
        }
        runOnUiThread(() -> updateEntries(trash));
    }

    /**
     * An empty trash hides the overflow menu and the copy button, since both act on all entries.
     */
    private void updateEntries(List<ImageEntity> entries) {
        showEntries(entries);
        if (entries.isEmpty()) {
            menuButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While scrollToEnd is set, the scroll is posted so it runs after the recycler takes the new
     * items; otherwise the empty view is attached at once. Every call also starts a scan on an
     * AlbumDataLoader that is created on first use and then reused.
     */
    private void showEntries(List<ImageEntity> entries) {
        this.adapter.setItems(entries);
        if (scrollToEnd) {
            recyclerView.post(() -> scrollToDefaultPosition());
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        if (trashHelper == null) {
            trashHelper = new AlbumDataLoader(this);
        }
        trashHelper.startScan();
    }

    /**
     * With AppFlags.showHidden set it goes to the last item, otherwise to the first. For example,
     * 12 items give position 11 or 0. It then clears scrollToEnd and attaches the empty view that
     * the first load held back.
     */
    private void scrollToDefaultPosition() {
        recyclerView.scrollToPosition(AppFlags.showHidden ? adapter.getItemCount() - 1 : 0);
        scrollToEnd = false;
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Builds the popup entries: select and delete_all always, and settings only when DeviceUtil
     * reports device type 1, 2 or 3.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createFromResId(StringIds2.select));
        items.add(MenuItem2.createFromResId(StringIds2.delete_all));
        int deviceType = DeviceUtil.getDeviceType(this);
        if (deviceType == 1 || deviceType == 2 || deviceType == 3) {
            items.add(MenuItem2.createFromResId(StringIds2.settings));
        }
        return items;
    }

    /**
     * Select-all shows as on exactly when the count equals the item count. For example, 5 of 5
     * turns it on and 4 of 5 turns it off.
     */
    @Override
    public void onSelectCountChanged(int selectedCount) {
        selectedCountText.setText(getString(StringIds2.selected_count, Integer.valueOf(selectedCount)));
        setSelectAllState(selectedCount == adapter.getItemCount());
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }
}
