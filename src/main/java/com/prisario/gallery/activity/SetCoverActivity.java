/*
 * Lets the user pick a cover image for one album group. The group arrives as a parcelable extra.
 * The group's media is loaded on the primary executor and shown in a grid on the UI thread. A pick
 * saves the cover on the executor, then, back on the UI thread, posts GroupChangedEvent and
 * closes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.ImageDatabase;
import app.gallery.album.GridConfig;
import app.gallery.adapter.CoverAdapter;
import app.gallery.ui.AppFlags;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;

import concurrent.ThreadPools;

import java.util.List;

public class SetCoverActivity extends BaseActivity implements Runnable {
    private GroupEntity groupEntity;
    private GalleryRecyclerView recyclerView;
    private CoverAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySetCover;
    }

    /**
     * The group travels under the key "group_entity", which bindView reads back. Starting this
     * screen any other way leaves groupEntity null for the database calls.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivity(intent);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        groupEntity = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(IdRes.toolbarLayout);
        toolbarLayout.setTitleRes(this, StringIds2.setCover);
        recyclerView = findViewById(IdRes.recyclerView);
        // The column count comes from the shared GridConfig, so this grid uses the configured
        // column count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GridConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter = new CoverAdapter(this));
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter, adapter));
        // This activity is itself the Runnable, so run() executes on the executor thread while the
        // views set up above stay on the UI thread.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    public void run() {
        List data = ImageDatabase.getInstance().getAlbumMedia(groupEntity);
        // Adapter updates must happen on the UI thread, so the loaded list is handed back through
        // runOnUiThread.
        runOnUiThread(() -> {
            showImages(data);
        });

    }

    private void showImages(List list) {
        setImages(list);
    }

    /**
     * The grid starts at the first item, or at the last item when AppFlags.showHidden is set. With
     * 30 items that is position 29.
     */
    private void scrollToCurrent() {
        int index = 0;
        if (AppFlags.showHidden) {
            index = adapter.getItemCount() - 1;
        }
        recyclerView.scrollToPosition(index);
    }

    /**
     * Picking a cover only queues the work. The database write runs off the UI thread, and
     * finishing waits until it has completed.
     */
    public void chooseCover(ImageEntity imageEntity) {
        ThreadPools.getPrimaryExecutor().execute(() -> saveCover(imageEntity));
    }

    private void saveCover(ImageEntity imageEntity) {
        ImageDatabase.getInstance().saveCover(groupEntity, imageEntity.getPath());
        runOnUiThread(this::finishWithResult);
    }

    private void finishWithResult() {
        // The event is posted before finish, so its subscribers receive the group change.
        EventBus.getDefault().post(new GroupChangedEvent());
        finish();
    }

    private void setImages(List<BaseImageEntity> selectPaths) {
        adapter.setTitleList(selectPaths);
        // Posting the scroll makes it run after the new titles are applied to the list.
        recyclerView.post(this::scrollToCurrent);
    }

}
