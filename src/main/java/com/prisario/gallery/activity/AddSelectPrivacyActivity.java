/*
 * Shows hidden images that are not in any album, in a selectable grid, so the user can move some
 * of them into the album named in the intent. run executes on a background pool thread. It loads
 * the images from HideDbManager, groups them with AlbumHelper, and posts the list back to the UI
 * thread, where the adapter is filled and put into select mode. The adapter's selection count
 * updates the title and the buttons. The confirm button moves the selection into the album, opens
 * that album's screen, posts AlbumMovedEvent and finishes. CancelLockEvent finishes the screen,
 * and LockPrivateEvent calls showLockIfNeeded.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.database3.HideDbManager;
import app.gallery.adapter.GroupImageAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.AndroidUtil;

import concurrent.ThreadPools;

import event.AlbumMovedEvent;
import event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent;

import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class AddSelectPrivacyActivity extends BasePrivacyActivity implements SelectionManager.ImageSelectListener, Runnable, View.OnClickListener {
    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GroupImageAdapter adapter;
    private View emptyView;
    private TextView titleView;
    private ColorImageView selectButton;
    private ImageView confirmButton;
    /**
     * Holds the last value passed to adapter.selectAll by the select-all button.
     */
    private boolean allSelected;
    private String albumName;
    /**
     * This is true only when the launching intent carries key_new set to true. The start method
     * here sets only key_album.
     */
    private boolean newAlbum;


    /**
     * Must run after the views are bound, because it configures the recycler view found in
     * bindView. The adapter starts with a null list and is created only once; the load at the end
     * fills it.
     */
    private void initData() {
        albumName = getIntent().getStringExtra("key_album");
        newAlbum = getIntent().getBooleanExtra("key_new", false);
        // The column count comes from the shared GridConfig, so this grid follows the app's image
        // column setting.
        layoutManager = new GridLayoutManager(this, GridConfig.getInstance().getImageColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        if (adapter == null) {
            adapter = new GroupImageAdapter(this, null);
            adapter.bindSlidingLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter, adapter));
        // The activity itself is the Runnable, so run performs the load on the pool thread.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    private void onDataLoaded(List<BaseImageEntity> list) {
        showData(list);
    }

    /**
     * Each load replaces the list, enters select mode again, and asks for the options menu to be
     * rebuilt.
     */
    private void showData(List<BaseImageEntity> list) {
        recyclerView.setEmptyView(emptyView);
        adapter.setImageList(list);
        adapter.enterSelectMode();
        invalidateOptionsMenu();
    }

    public static void start(BaseActivity activity, String albumName) {
        Intent intent = new Intent(activity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
        activity.startActivity(intent);
    }

    /**
     * Stores the entity's adapter position in the inherited flags field. It scrolls there only
     * when the index is not negative, so an image missing from the list leaves the scroll as it
     * is.
     */
    @Override
    public void onImageClicked(ImageEntity entity) {
        if (adapter != null && recyclerView != null) {
            flags = adapter.indexOfImage(entity);
            if (flags >= 0) {
                recyclerView.scrollToPosition(flags);
            }
        }
    }

    @Override
    public void onSelectedCountChange(int count) {
        // With nothing selected, the title names the target album and both buttons are hidden.
        if (count == 0) {
            titleView.setText(getString(StringIds2.add_to_album_format, albumName));
            selectButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(StringIds2.selected_count_format, count));
            selectButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // The button is on only when the count equals adapter.countImages(). For example, with 12
        // images, 12 selected turns it on and 11 leaves it off.
        selectButton.setSelected(count == adapter.countImages());
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        findViewById(IdRes.button_back).setOnClickListener(this);
        selectButton = findViewById(IdRes.button_select_all);
        selectButton.setBackgroundView(findViewById(IdRes.button_select_group_holder));
        confirmButton = findViewById(IdRes.button_edit);
        titleView = findViewById(IdRes.title_view);
        selectButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        slidingLayout = findViewById(IdRes.sliding_select_layout);
        recyclerView = findViewById(IdRes.folder_all_recycler_view);
        emptyView = findViewById(IdRes.group_name_tile_layout);
        initData();
    }

    @Override
    public void onSelectModeChange(boolean select) {
        titleView.setText(getString(StringIds2.add_to_album_format, albumName));
        selectButton.setSelected(false);
    }

    /**
     * Leaves select mode; onDestroy calls this before the base class tears down.
     */
    public void clearAdapter() {
        adapter.exitSelectMode();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_add_select_privacy;
    }

    @Override
    public void onDataRefresh() {
        adapter.refreshChecked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open preview gets the back press first.
        if (previewLayout == null || !previewLayout.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.button_back) {
            AndroidUtil.end(this);
        } else if (v.getId() == IdRes.button_select_all) {
            // The button state shows whether every image is selected, so a press selects all
            // unless all are already selected.
            allSelected = !selectButton.isSelected();
            adapter.selectAll(allSelected);
        } else if (v.getId() == IdRes.button_edit) {
            if (adapter.getSelectManager().getSelected().isEmpty()) {
                ToastUtils.showToast(this, getString(StringIds2.nothing_selected));
                return;
            }
            // The move reports success as a boolean. On failure only a toast is shown and the
            // selection stays as it was.
            if (HideDbManager.getInstance().moveImagesToAlbum(adapter.getSelectManager().getSelected(), albumName)) {
                // The plural string is chosen for more than one image, so moving exactly one image
                // uses the singular form.
                ToastUtils.showToast(this, getString(adapter.getSelectManager().getSelected().size() > 1 ? StringIds2.moved_count_plural : StringIds2.moved_count_single, adapter.getSelectManager().getSelected().size()));
                if (newAlbum) {
                    // The album record is created only after the images have moved, and only for a
                    // new album.
                    HideDbManager.getInstance().createAlbum(albumName);
                }
                // A group entity carrying just the album name is enough to open the album's
                // screen.
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setBucketName(albumName);
                AlbumPrivacyActivity.start(this, groupEntity);
                EventBus.getDefault().post(new AlbumMovedEvent());
                finish();
            } else {
                ToastUtils.showToastRes(this, StringIds2.move_failed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        clearAdapter();
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    @Override
    public void run() {
        // Loads the images in the background, then shows them on the UI thread.
        List<BaseImageEntity> list = AlbumHelper.groupImagesForDisplay(HideDbManager.getInstance().getImagesExcludingAlbums(true));
        runOnUiThread(() -> onDataLoaded(list));
    }
}
