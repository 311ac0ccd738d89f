/*
 * Shows the images of one group in a grid and reloads them when data changes. `start` passes the
 * group in the intent, and `bindView` reads it, builds the grid, then runs this activity as a
 * Runnable on the primary executor. `run` reads the group's images from `ImageDatabase` off the UI
 * thread and hands them to `updateImages` on the UI thread. That method either closes the screen
 * or fills the adapter. The event subscribers queue the same load again, and `scrollOnNextLoad`
 * links `ImageChangeEvent` to the scroll done after the next load.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.ImageDatabase;
import app.gallery.adapter.CoverAdapter;
import app.gallery.album.GridConfig;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewUtils;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import concurrent.ThreadPools;

import java.util.List;

import event.DataEvent;
import event.ImageChangeEvent;
import event.ListColumnsEvent;

import org.greenrobot.eventbus.Subscribe;

public class PickImageActivity extends BaseActivity implements Runnable {
    private GalleryRecyclerView recyclerView;
    private CoverAdapter adapter;
    private GridLayoutManager layoutManager;
    private AutoRefreshLayout refreshLayout;
    private GroupEntity groupEntity;
    private View emptyView;
    /**
     * Starts true so the first finished load scrolls. `ImageChangeEvent` sets it again, and
     * `scrollToStartAndSetEmptyView` clears it.
     */
    private boolean scrollOnNextLoad = true;

    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        // Request code 5 is the one `PickPhotoActivity.onActivityResult` checks to pass a picked
        // result back up.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_pick_image;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Precondition: the activity must be opened through `start`, since this key is the only
        // source of the group, and the next line dereferences it.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        ((CustomToolbarLayout) findViewById(IdRes.toolbar_layout)).setTitleWithBack(this, groupEntity.getBucketName());
        refreshLayout = mContentView.findViewById(IdRes.refresh_layout);
        recyclerView = findViewById(IdRes.recycler_view);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The grid starts hidden. No line in this file makes it visible directly.
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(IdRes.empty_view);
        ViewUtils.bindGroupHeader(emptyView, new GroupEntity());
        layoutManager = new GridLayoutManager(this, GridConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // The guard keeps one adapter if `bindView` runs again, though the decoration below is
        // added on each call.
        if (adapter == null) {
            adapter = new CoverAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter, adapter));
        // The first load is queued only after the adapter exists, because `updateImages` writes to
        // it.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ListColumnsEvent event) {
        if (layoutManager != null) {
            // Apply the new column count to the grid
            layoutManager.setSpanCount(GridConfig.getInstance().getColumnCount());
        }
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        // Only this event resets the flag, so a plain `DataEvent` reload keeps the current scroll
        // position.
        scrollOnNextLoad = true;
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    public void run() {
        // Runs on the executor thread, so the database query stays off the UI thread. The views
        // and the adapter are only touched back on the UI thread.
        List<BaseImageEntity> imageEntities = ImageDatabase.getInstance().getGroupBaseImages(groupEntity);
        runOnUiThread(() -> onImagesLoaded(imageEntities));
    }

    private void onImagesLoaded(List<BaseImageEntity> imageEntities) {
        updateImages(imageEntities);
    }

    private void updateImages(List<BaseImageEntity> imageEntities) {
        // An empty result closes the screen only for album id 0 or `LOCATION_ID`. For example, an
        // empty group with any other album id stays open and shows the empty view.
        if (imageEntities.size() == 0 && (groupEntity.getAlbumId() == 0 || groupEntity.getAlbumId() == GroupEntity.LOCATION_ID)) {
            finish();
        } else {
            adapter.setTitleList(imageEntities);
            
            if (scrollOnNextLoad) {
                // Posted to the view's queue, so the scroll runs after this adapter update rather
                // than inside it.
                recyclerView.post(this::scrollToStartAndSetEmptyView);
            } else {
                recyclerView.setEmptyView(emptyView);
            }
            
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void scrollToStartAndSetEmptyView() {
        // With `showHidden` set it jumps to the last position. For example, 30 items give position
        // 29; otherwise it goes to position 0.
        recyclerView.scrollToPosition(AppFlags.showHidden ? adapter.getItemCount() - 1 : 0);
        scrollOnNextLoad = false;
        recyclerView.setEmptyView(emptyView);
    }
}
