/*
 * Shows the address albums built by AlbumHelper.getAlbumsForDisplay in a grid, with a header
 * ViewFlipper that switches between the normal header and the selection header. run loads the
 * albums on a background pool thread and posts them to the UI thread. Data, image and sort-type
 * events rerun the same load. Selection goes through the AlbumAdapter's SelectionManager2
 * selector, whose callbacks update the counter and the buttons. The sort and more buttons open
 * popup menus that report back through onMenuItemClick. Delete gathers the images of the selected
 * groups and passes both to deleteGroupsWithImages.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import app.data.ImageDatabase;
import app.gallery.adapter.AlbumAdapter;
import app.gallery.album.AdHelper;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewUtils;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import concurrent.ThreadPools;

import dialogs.DetailDialog;

import event.DataEvent;
import event.ImageChangeEvent;
import event.SortTypeEvent;

import util.AppContext;
import app.util2.DensityUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressAlbumActivity extends BasePreviewActivity implements ActionMenu.ActionListener, View.OnClickListener, Runnable, SelectionManager2.GroupSelectListener {
    private TextView countView;
    private ImageView sortButton;
    private ImageView editButton;
    private ViewFlipper flipper;
    private ImageView backButton;
    private TextView selectedCountView;
    private ColorImageView selectAllButton;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private AlbumAdapter albumAdapter;
    private View emptyView;

    /**
     * The delete button is wired separately in bindView; these four buttons share this activity as
     * their listener.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Passed as the callback to deleteGroupsWithImages, so the screen leaves select mode after a
     * deletion.
     */
    private void clearSelection() {
        albumAdapter.exitSelectMode();
    }

    private void onAlbumsLoaded(List<GroupEntity> albums) {
        showAlbums(albums);
    }

    private void showAlbums(List<GroupEntity> albums) {
        albumAdapter.setGroups(albums);
        recyclerView.setEmptyView(emptyView);
        // Only counts above one use the plural string. For example, 0 or 1 album shows the
        // singular form and 3 shows the plural.
        if (albumAdapter.getVisibleGroups().size() > 1) {
            countView.setText(getString(StringIds2.address_count_plural, albumAdapter.getVisibleGroups().size()));
        } else {
            countView.setText(getString(StringIds2.address_count_single, albumAdapter.getVisibleGroups().size()));
        }
        // Stops the pull-to-refresh spinner once the new list is shown.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs AdHelper.showInterstitialThen and starts this activity from its callback.
     */
    public static void start(BaseActivity activity) {
        AdHelper.showInterstitialThen(activity, () -> AndroidUtil.start(activity, AddressAlbumActivity.class));
    }

    /**
     * Builds the menu entries for select, details and preview-all; details is created with
     * createHidden.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createFromResId(StringIds2.menu_select));
        menuItems.add(MenuItem2.createHidden(StringIds2.menu_details));
        menuItems.add(MenuItem2.createFromResId(StringIds2.menu_preview_all));
        return menuItems;
    }

    @Override
    public void onSelectedCountChange(int count) {
        selectedCountView.setText(getString(StringIds2.selected_count_format, count));
        // Select-all turns on when every visible album is selected. For example, with 3 visible
        // albums and 3 selected, it turns on and the edit button is disabled.
        boolean selected = (count == albumAdapter.getVisibleGroups().size());
        selectAllButton.setSelected(selected);
        // The edit button only works on a single album.
        if (count > 1) {
            editButton.setAlpha(0.3f);
            editButton.setEnabled(false);
        } else {
            editButton.setAlpha(1.0f);
            editButton.setEnabled(true);
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        flipper = findViewById(IdRes.header_flipper);
        backButton = findViewById(IdRes.button_back);
        TextView titleView = findViewById(IdRes.title_view);
        titleView.setText(getString(StringIds2.address_albums_title));
        countView = findViewById(IdRes.video_count_view);
        sortButton = findViewById(IdRes.button_sort);
        // The header view and the select action view are hidden on this screen.
        findViewById(IdRes.header_view_layout).setVisibility(View.GONE);
        selectAllButton = findViewById(IdRes.button_select);
        selectAllButton.setBackgroundView(findViewById(IdRes.button_select_background));
        selectedCountView = findViewById(IdRes.selected_count_view);
        findViewById(IdRes.select_action_view).setVisibility(View.GONE);
        findViewById(IdRes.button_delete).setOnClickListener(this);
        editButton = findViewById(IdRes.button_more);
        refreshLayout = findViewById(IdRes.refresh_layout);
        recyclerView = findViewById(IdRes.folder_all_recycler_view);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(false);
        // Two spacing decorations are stacked: an 8dp grid spacing and a 2dp item spacing.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 8), 0));
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 2)));
        GridLayoutManager manager = new GridLayoutManager(this, GridConfig.getInstance().getAlbumColumnCount());
        recyclerView.setLayoutManager(manager);
        emptyView = findViewById(IdRes.group_name_tile_layout);
        // The empty view is bound as a group header for LOCATION_ID, titled with the
        // address-albums name.
        GroupEntity groupEntity = new GroupEntity(GroupEntity.LOCATION_ID, getString(StringIds2.address_albums_title));
        ViewUtils.bindGroupHeader(emptyView, groupEntity);
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setHasStableIds(true);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.getSelector().setListener(this);
        // The first load starts here, while bindView is still running. Its result is posted back
        // to the UI thread.
        ThreadPools.getPrimaryExecutor().execute(this);
        setClickListeners();
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        List<MenuItem2> footItems = new ArrayList<>();
        footItems.add(MenuItem2.createFromResId(StringIds2.menu_album_detail));
        return footItems;
    }

    @Override
    public void onSelectModeChange(boolean select) {
        // Flipper child 1 is the selection header and child 0 is the normal header. A new
        // selection starts empty, so the counter is reset to 0, select-all is turned off, and edit
        // is re-enabled.
        refreshLayout.setSelectModel(select);
        if (select) {
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
        selectedCountView.setText(getString(StringIds2.selected_count_format, 0));
        selectAllButton.setSelected(false);
        editButton.setAlpha(1.0f);
        editButton.setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_address_album;
    }

    @Override
    public void onBackPressed() {
        // A back press leaves select mode first and ends the activity only when no selection is
        // active.
        if (albumAdapter.getSelector().isSelecting()) {
            albumAdapter.exitSelectMode();
        } else {
            // When this is the last open activity, open the app's launch screen first.
            int count = AppContext.getInstance().getActivityCount();
            if (count <= 1) {
                // Any exception from looking up or starting the launch intent is printed and
                // ignored, and the activity still ends.
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == IdRes.button_sort) {
            ImagePopupMenu pop = new ImagePopupMenu(this, this);
            pop.show(v);
        } else if (id == IdRes.button_back) {
            onBackPressed();
        } else if (id == IdRes.button_select) {
            // Passes the opposite of the button's current state to setSelectMode.
            albumAdapter.setSelectMode(!v.isSelected());
        } else if (id == IdRes.button_delete) {
            List<GroupEntity> groups = albumAdapter.getSelector().getSelected();
            if (groups.isEmpty()) {
                ToastUtils.showToastRes(this, StringIds2.no_album_selected);
                return;
            }
            // The images of the selected groups are fetched on the UI thread before the delete
            // starts.
            List<ImageEntity> images = ImageDatabase.getInstance().getImagesByAddress(groups);
            deleteGroupsWithImages(groups, images, this::clearSelection);
        } else if (id == IdRes.button_more) {
            // The more menu opens only when at least one album is selected.
            List<GroupEntity> groups = albumAdapter.getSelector().getSelected();
            if (groups.isEmpty()) {
                ToastUtils.showToastRes(this, StringIds2.no_album_selected);
                return;
            }
            PhotoMenu menu = new PhotoMenu(this, this);
            menu.show(v);
        }
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        // Each of these events reruns the full album load on the pool thread.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Subscribe
    public void onSortTypeChange(SortTypeEvent event) {
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        int id = item.getMenuId();
        if (id == StringIds2.menu_select) {
            // Select mode is refused with a toast when no albums are visible.
            if (albumAdapter.getVisibleGroups().isEmpty()) {
                ToastUtils.showToastRes(this, StringIds2.no_content);
                return;
            }
            albumAdapter.enterSelectMode();
        } else if (id == StringIds2.menu_details) {
            DetailDialog.show(this);
        } else if (id == StringIds2.menu_preview_all) {
            List<ImageEntity> images = ImageDatabase.getInstance().getAddressImages();
            if (images.size() == 0) {
                ToastUtils.showToastRes(this, StringIds2.no_content);
                return;
            }
            // When AppFlags.showHidden is set, the preview order is reversed in place.
            if (AppFlags.showHidden) {
                Collections.reverse(images);
            }
            showPreviewInGroup(images, null);
        } else if (id == StringIds2.menu_settings) {
            SettingActivity.launch(this);
        } else if (id == StringIds2.menu_album_detail) {
            // Only the first selected album is opened in the detail screen.
            List<GroupEntity> selected = albumAdapter.getSelector().getSelected();
            DetailAlbumActivity.start(this, selected.get(0), false);
        }
    }

    @Override
    public void run() {
        // Runs on the pool thread; the result is handed to the UI thread for display.
        List<GroupEntity> albums = AlbumHelper.getAlbumsForDisplay();
        runOnUiThread(() -> onAlbumsLoaded(albums));
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }
}
