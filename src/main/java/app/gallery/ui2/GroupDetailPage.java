/*
 * Shows the images of one group as a selectable grid, with a loading animation until the first
 * load arrives. getData queries ImageDatabase by the group's bucket id and album type. onLoaded
 * gives the list to the ImageGridAdapter, then posts a scroll and the switch from animation to
 * list. The SelectionManager passed in is shared with the adapter, and getCount, getImages and
 * refreshSelection read or refresh the adapter's state for the caller.
 */
package app.gallery.ui2;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.ImageDatabase;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.res.IdRes;
import app.res.StringIds;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import java.util.List;

public class GroupDetailPage extends AsyncPage {
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private ImageGridAdapter imageAdapter;
    private final SelectionManager listener;
    private GridLayoutManager gridManager;
    private final GroupEntity group;
    private LottieAnimationView lottieView;
    private View emptyView;
    private final int albumType;

    public GroupDetailPage(BaseActivity baseActivity, SelectionManager selectionManager, GroupEntity groupEntity, int albumType) {
        super(baseActivity);
        this.listener = selectionManager;
        this.group = groupEntity;
        this.albumType = albumType;
        findViews();
        setupAdapter();
    }

    /**
     * Must run after findViews, since it uses lottieView, recyclerView and selectLayout. The
     * SelectionDecoration takes the same adapter for both of its adapter arguments. It is added
     * after the SpacingDecoration from findViews, so it comes later in the list's decoration
     * order.
     */
    private void setupAdapter() {
        this.lottieView.setVisibility(View.VISIBLE);
        this.lottieView.playAnimation();
        this.gridManager = new GridLayoutManager(this.activity, GridConfig.getInstance().getImageColumns());
        this.recyclerView.setLayoutManager(this.gridManager);
        if (this.imageAdapter == null) {
            this.imageAdapter = new ImageGridAdapter(this.activity, this.recyclerView, this.listener);
            this.imageAdapter.setSlidingLayout(this.selectLayout, this.recyclerView);
            this.selectLayout.setSelectorEnable(true);
            this.recyclerView.setAdapter(this.imageAdapter);
        }
        SelectionDecoration decoration = new SelectionDecoration(this.activity, this.imageAdapter, this.imageAdapter);
        this.recyclerView.addItemDecoration(decoration);
    }

    private void findViews() {
        this.view = this.activity.getLayoutInflater().inflate(StringIds.layout_select_page, null);
        this.selectLayout = this.view.findViewById(IdRes.sliding_select_layout);
        this.lottieView = this.view.findViewById(IdRes.loading_view);
        this.recyclerView = this.view.findViewById(IdRes.recycler_view);
        this.recyclerView.addItemDecoration(new SpacingDecoration(2));
        // Kept hidden while the animation plays; showList makes it visible once the data has
        // arrived.
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.view.findViewById(IdRes.empty_view);
    }

    /**
     * With AppFlags.showHidden set, the last item is chosen, otherwise the first; for 50 items
     * that is position 49 or 0.
     */
    private void scrollToEnd() {
        int position;
        if (AppFlags.showHidden) {
            position = this.imageAdapter.getItemCount() - 1;
        } else {
            position = 0;
        }
        this.recyclerView.scrollToPosition(position);
    }

    private void showList() {
        this.lottieView.pauseAnimation();
        this.lottieView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        // The empty view is attached only here, once loading has finished, not in findViews.
        this.recyclerView.setEmptyView(this.emptyView);
    }

    public int getCount() {
        return this.imageAdapter.getImageEntities().size();
    }

    public List<ImageEntity> getImages() {
        return this.imageAdapter.getImageEntities();
    }

    public void refreshSelection() {
        this.imageAdapter.refreshChecked();
    }

    @Override
    protected Object getData() {
        return ImageDatabase.getInstance().getImagesExcluding(this.group.getBucketId(), this.albumType);
    }

    @Override
    protected void onLoaded(Object data) {
        // Both tasks are posted to the list and run in posting order after setImages returns, so
        // the scroll is applied before the list is made visible.
        List list = (List) data;
        this.imageAdapter.setImages(list);
        this.recyclerView.post(() -> scrollToEnd());
        this.recyclerView.post(() -> showList());
    }

    public int getImageCount() {
        return getCount();
    }
}
