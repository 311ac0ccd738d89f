/*
 * Abstract base for a page that shows one group's images in a grid inside a pull-to-refresh
 * layout, with sliding multi-select. The constructor stores the group and column count, inflates
 * and wires the views, and then calls the subclass's setupAdapter. Because Java runs subclass
 * field initializers only after the super constructor returns, setupAdapter cannot rely on them.
 * The grid starts hidden, and the empty view is bound to the group header. Selection callbacks are
 * forwarded to the hosting activity, which must be an AlbumImageActivity.
 */
package app.gallery.ui2;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.ui.ViewUtils;

import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;

import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

public abstract class AlbumBasePage extends BaseAlbumPage implements SelectionManager.ImageSelectListener {
    protected AutoRefreshLayout refreshLayout;
    protected GalleryRecyclerView recyclerView;
    protected SlidingSelectLayout selectLayout;
    protected View emptyView;
    protected GridLayoutManager layoutManager;
    protected GroupEntity group;
    protected boolean busy;
    protected int columns;
    protected boolean dataLoaded;

    public AlbumBasePage(BaseGalleryActivity activity, GroupEntity group, int columns) {
        super(activity);
        this.group = group;
        this.columns = columns;
        initViews();
        setupAdapter();
    }

    private void initViews() {
        view = activity.getLayoutInflater().inflate(StringIds.layout_album_page, null);
        refreshLayout = view.findViewById(IdRes.refresh_layout);
        selectLayout = view.findViewById(IdRes.sliding_select_layout);
        recyclerView = view.findViewById(IdRes.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        // The span count is read from the shared GridConfig image-column setting; the columns
        // argument is not used here.
        layoutManager = new GridLayoutManager(activity, GridConfig.getInstance().getImageColumns());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = view.findViewById(IdRes.empty_view);
        ViewUtils.bindGroupHeader(emptyView, group);
    }

    public abstract void setSelectable(boolean state);

    public abstract List<ImageEntity> getImages();

    public abstract SelectionManager getProvider();

    public abstract List<ImageEntity> getSelectedImages();

    protected abstract void setupAdapter();

    /**
     * Delegates to BaseAlbumPage.loadData. Because reloadData routes through this method, a
     * subclass override also changes what reloadData does.
     */
    protected void loadData() {
        super.loadData();
    }

    public abstract void refresh();

    @Override
    public void onCountChanged(int count) {
        ((AlbumImageActivity) activity).updateSelectedCount(count);
    }

    @Override
    public void onSelectModeChanged(boolean state) {
        // The refresh layout and the activity are switched together, so both enter or leave select
        // mode in step.
        refreshLayout.setSelectModel(state);
        ((AlbumImageActivity) activity).setEmptyMode(state);
    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Plain holder for three separate lists, with no behavior of its own.
     */
    static class EntityLists {
        List<GroupEntity> groups;
        List<BaseImageEntity> baseImages;
        List<ImageEntity> images;
    }
}
