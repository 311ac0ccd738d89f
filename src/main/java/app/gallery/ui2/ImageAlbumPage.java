/*
 * Shows one album's images in a flat grid through ImageAdapter, whose selection helper holds the
 * selection state. Loading fetches the album's images, reversed when showHidden is on, plus every
 * album; onResult gives them to the adapter and the shared AlbumHelper.groupList. While attached,
 * data and image events reload the page, a column event changes the span count and an exit event
 * finishes the activity.
 */
package app.gallery.ui2;

import android.view.ViewGroup;

import app.gallery.ui.AppFlags;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.adapter.ImageAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;

import org.greenrobot.eventbus.Subscribe;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.ExitAlbumEvent;
import event.ImageChangeEvent;
import event.ListColumnsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageAlbumPage extends AlbumBasePage {
    private ImageAdapter imageAdapter;

    public ImageAlbumPage(BaseGalleryActivity activity, GroupEntity group, int columns) {
        super(activity, group, columns);
        // True until the first result is shown, so only that result scrolls to the starting
        // position.
        dataLoaded = true;
    }

    private void scrollToInitialPosition() {
        // loadData reversed the list when showHidden is on, so the start is then its last item;
        // afterwards the first-load flag is cleared and the empty view attached.
        recyclerView.scrollToPosition(AppFlags.showHidden ? imageAdapter.getItemCount() - 1 : 0);
        dataLoaded = false;
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public int getImageIndex(ImageEntity image) {
        // Returns 0 while adapter or list are missing; otherwise returns the index, negative when
        // absent, scrolling only to a found image.
        if (imageAdapter == null || recyclerView == null) {
            return 0;
        }
        int i = imageAdapter.indexOf(image);
        if (i >= 0) {
            recyclerView.scrollToPosition(i);
        }
        return i;
    }

    @Override
    public void setSelectable(boolean selectable) {
        imageAdapter.setSelectMode(selectable);
    }

    @Override
    public List<ImageEntity> getImages() {
        return imageAdapter.getImageList();
    }

    @Override
    public SelectionManager getProvider() {
        return imageAdapter.getSelectionHelper();
    }

    @Override
    public List<ImageEntity> getSelectedImages() {
        return new ArrayList<>(getProvider().getSelected());
    }

    @Override
    protected void setupAdapter() {
        // The adapter is made once with the page as selection listener; later calls only reattach
        // layouts and set it on the list.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(activity, group);
            imageAdapter.getSelectionHelper().setListener(this);
        }
        imageAdapter.attachLayouts(selectLayout, recyclerView);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void updateChecks() {
        imageAdapter.refreshChecks();
    }

    @Override
    public void refresh() {
        imageAdapter.selectAll();
    }

    @Override
    public void exitSelectMode() {
        imageAdapter.clearSelection();
    }

    @Override
    public void attach(ViewGroup root) {
        // Registration follows super.attach, which already starts a reload.
        super.attach(root);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onColumnsChange(ListColumnsEvent event) {
        // Ignored while layoutManager is null; the span count comes from GridConfig's list
        // columns.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridConfig.getInstance().getListColumns());
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDataChange(DataEvent data) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        activity.finish();
    }

    @Override
    public void reload() {
        loadWithOption(AppFlags.fullscreen);
    }

    @Override
    protected Object loadData(Object arg) {
        EntityLists data = new EntityLists();
        List<ImageEntity> images = AlbumHelper.getImagesOfAlbum(group, columns);
        // For example images A, B, C are stored as C, B, A, which the first-load scroll relies on.
        if (AppFlags.showHidden) {
            Collections.reverse(images);
        }
        data.images = images;
        data.groups = AlbumHelper.getAllAlbums();
        return data;
    }

    @Override
    public boolean isReady() {
        // In select mode this leaves it and returns true; otherwise false with no change.
        if (getProvider().isSelectMode()) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onResult(Object flag, Object data) {
        EntityLists list = (EntityLists) data;
        imageAdapter.setImages(list.images);
        AlbumHelper.groupList = list.groups;
        // The load option is kept as busy and sets whether the activity allows selection.
        busy = (Boolean) flag;
        ((AlbumImageActivity) activity).setSelectable(busy);
        if (dataLoaded) {
            // Posted so the scroll runs after the list has taken the new images.
            recyclerView.post(() -> scrollToInitialPosition());
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        ((AlbumImageActivity) activity).setCountText(imageAdapter.getItemCount());
        // Only album id 0 or the location album, when empty, ask the activity to finish if needed.
        if (list.images.size() == 0 && (group.getAlbumId() == 0 || group.getAlbumId() == GroupEntity.LOCATION_ID)) {
            ((AlbumImageActivity) activity).finishIfNeeded();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
