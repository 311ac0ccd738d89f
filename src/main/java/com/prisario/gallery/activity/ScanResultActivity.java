/*
 * Shows scan results as group headers, each followed by its images, in a grid that stays in
 * selection mode while it has items. Delete, privacy and a footer menu act on the selected images.
 * The list comes from `start` through `BundleUtil` under "group_entity", is copied in
 * `interceptBeforeSetContentView`, and is shown through `setupList` and `updateList`. A
 * `DataEvent` makes `run` prune missing files and empty groups on the executor, renumber the
 * groups, store the list back and refresh on the UI thread. `allSelected` caches the selection
 * manager's state for the toggle menu item.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.SlidingImageAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import actionmenu.ActionMenu;
import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import concurrent.ThreadPools;

import dialogs.DetailDialog;

import event.DataEvent;

import org.greenrobot.eventbus.Subscribe;

import util.BundleUtil;
import util.FileUtils;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends BasePreviewActivity implements ActionMenu.ActionListener, View.OnClickListener,
        Runnable, SelectionManager.ImageSelectListener {
    private ViewFlipper viewFlipper;
    private ColorImageView selectAllView;
    private TextView selectedCountText;
    private SlidingSelectLayout slidingSelectLayout;
    private SlidingImageAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private int dataType;
    /**
     * Shared by `run` on the executor thread and `refreshList` on the UI thread. Entries whose
     * `isSelected()` is true are group headers; the rest are images.
     */
    private List<BaseImageEntity> items;
    private GridLayoutManager layoutManager;
    /**
     * True only until the first `updateList`, which is the one call that scrolls after a delay.
     */
    private boolean firstLoad;
    private View emptyView;
    private LottieAnimationView loadingView;
    /**
     * Cached copy of `isAllSelected()`. It decides both which toggle item the menu shows and which
     * recycle state the toggle applies.
     */
    private boolean allSelected;

    private void setupList() {
        layoutManager = new GridLayoutManager(this, GridConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built once. It is bound to the sliding layout and the grid, and this
        // activity is registered so selection changes reach `onSelectionCountChanged`.
        if (adapter == null) {
            adapter = new SlidingImageAdapter(this);
            adapter.bindViews(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().addListener(this);
        }
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter, adapter));

        // Set just before the first `updateList` so that call takes the delayed-scroll path.
        firstLoad = true;
        updateList(items);
        if (items != null && !items.isEmpty()) {
            // Passes false, the same value `onClick` passes when the select-all view is not
            // selected. It runs only when there are items.
            adapter.toggleSelectAll(false);
        }
    }

    private void onExitClicked(View v) {
        finish();
    }

    private void onSelectAllResult(boolean deleted) {
        // Callback from `deleteImages`: on a true result every remaining image is selected again.
        if (deleted) {
            adapter.getSelectionManager().selectAll();
        }
    }

    private void scrollToStartAndSetEmptyView() {
        // With `showHidden` set the grid jumps to the last position, otherwise to position 0.
        recyclerView.scrollToPosition(AppFlags.showHidden ? adapter.getItemCount() - 1 : 0);
        recyclerView.setEmptyView(emptyView);
    }

    private void refreshList() {
        updateList(items);
    }

    private void updateList(List<BaseImageEntity> images) {
        adapter.setImages(images);

        // Selection mode follows the list: an empty list leaves it, and a non-empty list enters
        // it, so any shown items are always selectable.
        if (images.isEmpty() && adapter.getSelectionManager().isInSelectionMode()) {
            adapter.exitSelection();
        } else if (!images.isEmpty() && !adapter.getSelectionManager().isInSelectionMode()) {
            adapter.enterSelection();
        }

        if (firstLoad) {
            firstLoad = false;
            // The first load waits 300 ms before scrolling and attaching the empty view. Later
            // loads attach the empty view at once and keep the scroll position.
            recyclerView.postDelayed(this::scrollToStartAndSetEmptyView, 300L);
        } else {
            recyclerView.setEmptyView(emptyView);
        }

        selectedCountText.setText(getString(StringIds2.selected_count, adapter.getSelectionManager().getSelectedImages().size()));
        // The loading animation started in `bindView` is stopped and hidden after every update.
        loadingView.pauseAnimation();
        loadingView.setVisibility(View.GONE);
    }

    public static void start(Context context, List<BaseImageEntity> groups, int type) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("data_type", type);
        // The list goes through `BundleUtil` rather than the intent, under the key
        // `interceptBeforeSetContentView` reads back. Only the type travels as an extra.
        BundleUtil.put("group_entity", groups);
        context.startActivity(intent);
    }

    private void setSelectAllState(boolean enabled) {
        selectAllView.setSelected(enabled);
    }

    private void resetSelectionState() {
        selectedCountText.setText(getString(StringIds2.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        selectedCountText.setText(getString(StringIds2.selected_count, selectedCount));
        // The select-all view is marked only when every image is selected. For example, 5 of 5
        // marks it and 4 of 5 clears it.
        setSelectAllState(selectedCount == adapter.countImages());
        allSelected = adapter.getSelectionManager().isAllSelected();
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        viewFlipper = findViewById(IdRes.view_flipper);
        findViewById(IdRes.back).setOnClickListener(this);
        
        TextView titleText = findViewById(IdRes.title);
        // Type 1 gets the duplicate title, and every other type gets the similar-images title.
        if (dataType == 1) {
            titleText.setText(StringIds2.duplicate_result_title);
        } else {
            titleText.setText(StringIds2.similar_result_title);
        }

        selectAllView = findViewById(IdRes.select_all);
        selectAllView.setBackgroundView(findViewById(IdRes.select_all_background));
        selectAllView.setOnClickListener(this);
        selectedCountText = findViewById(IdRes.selected_count);

        findViewById(IdRes.action_delete).setOnClickListener(this);
        findViewById(IdRes.action_privacy).setOnClickListener(this);
        findViewById(IdRes.action_more).setOnClickListener(this);

        slidingSelectLayout = findViewById(IdRes.sliding_select_layout);
        recyclerView = findViewById(IdRes.recycler_view);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);

        loadingView = findViewById(IdRes.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        emptyView = findViewById(IdRes.empty_view);
        TextView emptyText = emptyView.findViewById(IdRes.empty_text);
        // Only type 0 replaces the empty text, but the empty-state action button is hidden for
        // every type.
        if (dataType == 0) {
            emptyText.setText(getString(StringIds2.similar_result_empty));
        }
        emptyView.findViewById(IdRes.empty_action).setVisibility(View.GONE);

        // Called last because it uses the grid, sliding layout, loading view and count text found
        // above.
        setupList();
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_scan_result;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        dataType = getIntent().getIntExtra("data_type", 0);
        // Copied into a new list so the pruning in `run` works on this activity's own list. A
        // missing entry becomes an empty list, so later `isEmpty` calls and loops have a list to
        // work on.
        List oldItems = (List) BundleUtil.get("group_entity", false);
        if (oldItems != null) {
            items = new ArrayList<>(oldItems);
        } else {
            items = new ArrayList<>();
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void refreshChecked() {
        adapter.refreshChecked();
    }

    @Override
    public void onBackPressed() {
        // Back first goes to an open preview. Only when that does not consume it, and the press is
        // not a fast repeat, does the exit dialog appear.
        if ((previewLayout != null && previewLayout.handleBackPressed()) || ViewUtils.isFastClick()) return;
        String message;
        if (dataType == 1) {
            message = getString(StringIds2.exit_duplicate_scan_message);
        } else if (dataType == 2) {
            message = getString(StringIds2.exit_media_scan_message);
        } else {
            message = getString(StringIds2.exit_similar_scan_message);
        }
        DetailDialog.show(this,
                getString(StringIds2.exit_scan_title),
                message,
                true, false, this::onExitClicked);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.back) {
            onBackPressed();
        } else if (viewId == IdRes.select_all) {
            // The view's current selected state is passed in, so the adapter decides the toggle
            // direction from it.
            adapter.toggleSelectAll(v.isSelected());
        } else if (viewId == IdRes.action_delete) {
            // Delete, privacy and more each need at least one selected image, and otherwise show a
            // toast. Delete and privacy work on a snapshot of the selection.
            List<ImageEntity> selectedImages = new ArrayList<>(adapter.getSelectionManager().getSelectedImages());
            if (selectedImages.isEmpty()) {
                ToastUtils.show(this, StringIds2.no_image_selected);
            } else {
                ImageOperations.deleteImages(this, selectedImages, this::onSelectAllResult);
            }
        } else if (viewId == IdRes.action_privacy) {
            List<ImageEntity> selectedImages = new ArrayList<>(adapter.getSelectionManager().getSelectedImages());
            if (selectedImages.isEmpty()) {
                ToastUtils.show(this, StringIds2.no_image_selected);
            } else {
                setActive(false);
                checkPrivacy(selectedImages);
            }
        } else if (viewId == IdRes.action_more) {
            if (adapter.getSelectionManager().getSelectedImages().isEmpty()) {
                ToastUtils.show(this, StringIds2.no_image_selected);
            } else {
                PhotoMenu photoMenu = new PhotoMenu(this, this);
                photoMenu.show(v);
            }
        }
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        if (adapter != null && adapter.getSelectionManager() != null) {
            // Caches the selection state before queuing the reload, so the menu's toggle item
            // reflects it.
            allSelected = adapter.getSelectionManager().isAllSelected();
        }
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        List<ImageEntity> selectedImages = adapter.getSelectionManager().getSelectedImages();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.createFromResId(StringIds2.menu_move_to_album));
        menuItems.add(MenuItem2.createFromResId(StringIds2.menu_copy_to_album));
        // The menu depends on the selection. Rename appears only for exactly one image, and the
        // toggle item is chosen by `allSelected`. Collage appears only when `noImageFlagged` is
        // false, and move-in or move-out is chosen by `hasUnnamedImage`.
        if (selectedImages.size() == 1) {
            menuItems.add(MenuItem2.createFromResId(StringIds2.menu_rename));
        }
        menuItems.add(MenuItem2.createFromResId(allSelected ? StringIds2.menu_toggle_off : StringIds2.menu_toggle_on));
        if (!AlbumHelper.noImageFlagged(selectedImages)) {
            menuItems.add(MenuItem2.createFromResId(StringIds2.menu_collage));
        }
        menuItems.add(MenuItem2.createFromResId(StringIds2.menu_share));
        if (AlbumHelper.hasUnnamedImage(selectedImages)) {
            menuItems.add(MenuItem2.createFromResId(StringIds2.menu_move_in));
        } else {
            menuItems.add(MenuItem2.createFromResId(StringIds2.menu_move_out));
        }
        menuItems.add(MenuItem2.createFromResId(StringIds2.menu_details));
        return menuItems;
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
        if (isEmpty) {
            // Child 1 is shown for an empty list and child 0 otherwise. The selection display is
            // reset in both cases.
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        resetSelectionState();
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        // The snapshot is taken once, so every branch works on the selection as it was when the
        // menu item was clicked.
        List<ImageEntity> selectedImages = new ArrayList<>(adapter.getSelectionManager().getSelectedImages());
        if (menuItem.getMenuId() == StringIds2.menu_move_to_album) {
            MoveToAlbumActivity.start(this, selectedImages, false);
        } else if (menuItem.getMenuId() == StringIds2.menu_copy_to_album) {
            MoveToAlbumActivity.start(this, selectedImages, true);
        } else if (menuItem.getMenuId() == StringIds2.menu_rename) {
            showImageNameDialog(selectedImages.get(0), null);
        } else if (menuItem.getMenuId() == StringIds2.menu_toggle_off || menuItem.getMenuId() == StringIds2.menu_toggle_on) {
            // Applies the opposite of the cached `allSelected`, matching the on/off item that
            // `getFooterItems` showed.
            ImageOperations.setRecycleState(this, selectedImages, !allSelected);
        } else if (menuItem.getMenuId() == StringIds2.menu_collage) {
            List<ImageEntity> copiedImages = new ArrayList<>();
            for (ImageEntity image : selectedImages) {
                // Collage gets copies of the images, not the entries held by the adapter.
                copiedImages.add(image.copy());
            }
            ImageOperations.pickForCollage(this, copiedImages);
        } else if (menuItem.getMenuId() == StringIds2.menu_share) {
            // Share gets the adapter's full list plus the selection manager, not the snapshot.
            ShareActivity.start(this, adapter.getImageEntities(), adapter.getSelectionManager());
        } else if (menuItem.getMenuId() == StringIds2.menu_move_in || menuItem.getMenuId() == StringIds2.menu_move_out) {
            moveImages(selectedImages, menuItem.getMenuId() == StringIds2.menu_move_in, null);
        } else if (menuItem.getMenuId() == StringIds2.menu_details) {
            DetailActivity.startDetail(this, selectedImages);
        }
    }

    @Override
    public void run() {
        try {
            List<ImageEntity> collectedImages = new ArrayList<>();
            List<BaseImageEntity> toRemove = new ArrayList<>();
            ImageGroupEntity currentGroup = null;
            
            // Drop missing files, then drop groups left without images
            for (BaseImageEntity item : items) {
                // An entry whose `isSelected()` is true starts a new group. The previous group is
                // then settled: it is removed if none of its images survived, or its children are
                // replaced by the survivors. For example, [G1, a (missing), G2, b, c] removes G1
                // and a, and leaves G2 with [b, c].
                if (item.isSelected()) {
                    if (currentGroup != null) {
                        if (collectedImages.isEmpty()) {
                            toRemove.add(currentGroup);
                        } else {
                            currentGroup.getChildren().clear();
                            currentGroup.getChildren().addAll(collectedImages);
                        }
                    }
                    currentGroup = (ImageGroupEntity) item;
                    collectedImages.clear();
                } else {
                    ImageEntity image = (ImageEntity) item;
                    // An image is kept only if its path gives a non-empty file name and the file
                    // exists on disk.
                    if (!TextUtils.isEmpty(FileUtils.getFileName(image.getPath(), true)) && new File(image.getPath()).exists()) {
                        collectedImages.add(image);
                    } else {
                        toRemove.add(image);
                    }
                }
            }
            
            // The last group has no header after it, so it is settled here.
            if (currentGroup != null) {
                if (collectedImages.isEmpty()) {
                    toRemove.add(currentGroup);
                } else {
                    currentGroup.getChildren().clear();
                    currentGroup.getChildren().addAll(collectedImages);
                }
            }
            
            // Removal waits until the loop ends, because removing from `items` during the for-each
            // loop would throw.
            items.removeAll(toRemove);
            
            // Renumbers the groups 1, 2, 3 in order in their titles; the images keep their paths.
            // For example, group, image, group gives "group 1", then "group 2".
            String path = "";
            int count = 0;
            for (BaseImageEntity item : items) {
                if (item.isSelected()) {
                    count++;
                    path = getString(StringIds2.group_title, count);
                    ((ImageGroupEntity) item).setTitle(path);
                }
            }
        } catch (Exception ignored) {
        }
        
        // Reached even if the loop above threw, since the exception is swallowed. The list, pruned
        // or not, is stored again and the refresh is posted to the UI thread.
        BundleUtil.put("group_entity", items);
        runOnUiThread(this::refreshList);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }
}
