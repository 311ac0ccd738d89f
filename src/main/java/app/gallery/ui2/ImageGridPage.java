/*
 * Shows all photos from ImageDatabase as a grid inside a pull-to-refresh layout, reloading on
 * EventBus events. needsScroll decides whether a finished load jumps to the start or end of the
 * grid. It starts true, is set again by image, image-list and slide-mode events, and is cleared
 * once scrollToEnd runs. A plain DataEvent reload therefore keeps the current position. Column
 * changes are applied to the existing grid manager without a reload.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.ImageDatabase;
import app.gallery.adapter.CoverAdapter;
import app.gallery.album.GridConfig;
import app.gallery.ui.AppFlags;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;
import event.ImageListEvent;
import event.ListColumnsEvent;
import event.SlideModeEvent;

import org.greenrobot.eventbus.Subscribe;

public class ImageGridPage extends AsyncPage {
    private GridLayoutManager gridManager;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private boolean needsScroll = true;
    private View emptyView;
    private CoverAdapter imageAdapter;

    public ImageGridPage(BaseActivity baseActivity) {
        super(baseActivity);
        findViews();
        setupAdapter();
    }

    /**
     * Runs after findViews, so the SelectionDecoration follows the SpacingDecoration in the list's
     * decoration order. The adapter serves as both of its adapter arguments.
     */
    private void setupAdapter() {
        this.gridManager = new GridLayoutManager(this.activity, GridConfig.getInstance().getImageColumns());
        this.recyclerView.setLayoutManager(this.gridManager);
        if (this.imageAdapter == null) {
            this.imageAdapter = new CoverAdapter(this.activity);
            this.recyclerView.setAdapter(this.imageAdapter);
        }
        SelectionDecoration decoration = new SelectionDecoration(this.activity, this.imageAdapter, this.imageAdapter);
        this.recyclerView.addItemDecoration(decoration);
    }

    private void findViews() {
        this.view = this.activity.getLayoutInflater().inflate(StringIds.layout_refresh_page, null);
        this.refreshLayout = this.view.findViewById(IdRes.refresh_layout);
        this.recyclerView = this.view.findViewById(IdRes.recycler_view);
        this.refreshLayout.setRecyclerView(this.recyclerView);
        this.recyclerView.addItemDecoration(new SpacingDecoration(2));
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.view.findViewById(IdRes.empty_view);
    }

    /**
     * With AppFlags.showHidden set, the last item is chosen, otherwise the first: 120 items give
     * 119 or 0. The empty view is attached after the scroll, within the same posted task.
     */
    private void scrollToEnd() {
        int position;

        if (AppFlags.showHidden) position = this.imageAdapter.getItemCount() - 1;
        else position = 0;
        this.recyclerView.scrollToPosition(position);
        this.needsScroll = false;
        this.recyclerView.setEmptyView(this.emptyView);
    }

    /**
     * Here the base attach runs before subscribing, so events posted during it are not received.
     * onDetach unsubscribes first.
     */
    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Only the span count changes, in place; no reload is needed because the data stays the same.
     */
    @Subscribe
    public void onColumnsChange(ListColumnsEvent listColumnsEvent) {
        if (this.gridManager != null) {
            this.gridManager.setSpanCount(GridConfig.getInstance().getImageColumns());
        }
    }

    @Subscribe
    public void onDataChange(DataEvent dataEvent) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent imageChangeEvent) {
        this.needsScroll = true;
        reload();
    }

    @Subscribe
    public void onDataChange(ImageListEvent imageListEvent) {
        this.needsScroll = true;
        reload();
    }

    @Subscribe
    public void onSlideModeChange(SlideModeEvent slideModeEvent) {
        this.needsScroll = true;
        reload();
    }

    @Override
    protected Object getData() {
        return ImageDatabase.getInstance().getPhotos();
    }

    /**
     * Expects the List from getData. When a scroll is due, the empty view waits for scrollToEnd;
     * otherwise it is attached at once. Either way the refresh indicator is stopped.
     */
    @Override
    protected void onLoaded(Object data) {
        this.imageAdapter.setTitleList((List) data);
        if (this.needsScroll) {
            this.recyclerView.post(() -> scrollToEnd());
        } else {
            this.recyclerView.setEmptyView(this.emptyView);
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }
}
