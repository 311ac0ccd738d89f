/*
 * Image grid for one hidden album, or, when isPrivacyAlbum is true, for all hidden images outside
 * albums, backed by a GroupImageAdapter. initAdapter sets up the grid and calls reload. getData
 * builds a grouped image list from HideDbManager, and onLoaded expects such a List as its
 * argument. An empty normal album finishes the activity. Otherwise the adapter is filled, a
 * pending scroll is posted, and the activity's image count is updated.
 */
package app.gallery.ui2;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.ui.AppFlags;

import app.gallery.adapter.GroupImageAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;

import app.database3.HideDbManager;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ImageDecoration;

import java.util.List;

public class PrivacyAlbumPage extends PrivacyGroupPage {
    private GridLayoutManager layoutManager;
    private GroupImageAdapter adapter;

    public PrivacyAlbumPage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    private void scrollToTop() {
        // With AppFlags.showHidden set, the grid jumps to the last item; for example, 40 items
        // scroll to position 39. Otherwise it goes to position 0. Clearing scrollOnLoad makes
        // later loads skip this until the flag is set again.
        recyclerView.scrollToPosition(AppFlags.showHidden ? adapter.getItemCount() - 1 : 0);
        scrollOnLoad = false;
    }

    @Override
    public int getImageIndex(ImageEntity imageEntity) {
        if (adapter != null && recyclerView != null) {
            // A negative index means the image is not in the adapter; it is returned unchanged and
            // no scroll happens. Before the adapter or the recycler view exists, 0 is returned.
            int index = adapter.indexOfImage(imageEntity);
            if (index >= 0) {
                recyclerView.scrollToPosition(index);
            }
            return index;
        } else {
            return 0;
        }
    }

    @Override
    public void onEmptyAction() {
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.selectAll(enabled);
        }
    }

    @Override
    public List<ImageEntity> getImageItems() {
        return adapter.getImageEntities();
    }

    @Override
    public SelectionManager getAdapterState() {
        return adapter.getSelectManager();
    }

    @Override
    public List<ImageEntity> getSelectedItems() {
        return adapter.getSelectManager().getSelectedImages();
    }

    @Override
    protected void initAdapter() {
        layoutManager = new GridLayoutManager(activity, GridConfig.getInstance().getImageColumns());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only on the first call, with this page as its selection listener.
        // The layout manager is rebuilt on every call.
        if (adapter == null) {
            adapter = new GroupImageAdapter(activity, null);
            adapter.bindSlidingLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        recyclerView.addItemDecoration(new ImageDecoration(activity, adapter, adapter));
        reload();
    }

    @Override
    public void redrawChecks() {
        if (adapter != null) {
            adapter.refreshChecked();
        }
    }

    @Override
    public void notifyLayoutChange() {
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridConfig.getInstance().getImageColumns());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearSelection() {
        if (adapter != null) {
            adapter.enterSelectMode();
        }
    }

    @Override
    protected Object getData() {
        // Both branches group raw images through AlbumHelper. The privacy album takes hidden
        // images that are not in albums; a normal album takes only the images in its bucket.
        return isPrivacyAlbum() ? AlbumHelper.groupImagesForDisplay(HideDbManager.getInstance().getImagesExcludingAlbums(true)) : AlbumHelper.groupImagesForDisplay(HideDbManager.getInstance().getAlbumImages(group.getBucketName()));
    }

    @Override
    protected void onLoaded(Object data) {
        // Raw cast: data must be a List of the kind getData returns.
        List list = (List) data;
        // Only a normal album closes its activity when empty. The privacy album stays open and
        // shows its empty view instead.
        if (!isPrivacyAlbum() && list.isEmpty()) {
            activity.finish();
        } else {
            adapter.setImageList(list);
            recyclerView.setEmptyView(emptyView);
            if (scrollOnLoad) {
                // Posted so the scroll runs after the recycler view has taken in the new list.
                recyclerView.post(this::scrollToTop);
            }
            ((AlbumPrivacyActivity) activity).setImageCount(adapter.countImages());
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
