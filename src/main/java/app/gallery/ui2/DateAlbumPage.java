/*
 * Shows one album's media in a sectioned grid through GroupImageAdapter, whose select manager
 * holds the selection this page reads and drives. Loading packs the album's media items and every
 * album into an EntityLists, and onResult hands them to the adapter and the shared
 * AlbumHelper.groupList. While attached, data, image and date-view events reload the page, a
 * column event changes the span count and an exit event finishes the activity.
 */
package app.gallery.ui2;

import android.view.ViewGroup;

import app.gallery.adapter.GroupImageAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.data.ImageDatabase;
import app.gallery.ui.AppFlags;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionDecoration;

import event.DateViewEvent;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.ExitAlbumEvent;
import event.ImageChangeEvent;
import event.ListColumnsEvent;

import java.util.ArrayList;
import java.util.List;

public class DateAlbumPage extends AlbumBasePage {
    private GroupImageAdapter groupAdapter;

    public DateAlbumPage(BaseGalleryActivity activity, GroupEntity group, int columns) {
        super(activity, group, columns);
        // Marks the first load as pending, so only the first onResult scrolls to the starting
        // position.
        dataLoaded = true;
    }

    static GroupImageAdapter getAdapter(DateAlbumPage page) {
        return page.groupAdapter;
    }

    @Override
    public int getImageIndex(ImageEntity image) {
        // Without an adapter or list there is nothing to search, so 0 is returned rather than a
        // not-found value.
        if (groupAdapter == null || recyclerView == null) {
            return 0;
        }
        // A negative index means the image is absent; the list scrolls only to a found image and
        // the negative value is returned unchanged.
        int i = groupAdapter.indexOfImage(image);
        if (i >= 0) {
            recyclerView.scrollToPosition(i);
        }
        return i;
    }

    @Override
    public void setSelectable(boolean selectable) {
        groupAdapter.selectAll(selectable);
    }

    @Override
    public List<ImageEntity> getImages() {
        return groupAdapter.getImageEntities();
    }

    @Override
    public SelectionManager getProvider() {
        return groupAdapter.getSelectManager();
    }

    @Override
    public List<ImageEntity> getSelectedImages() {
        return new ArrayList<>(getProvider().getSelected());
    }

    @Override
    protected void setupAdapter() {
        // The adapter is built once, with the page as its selection listener; later calls reuse it
        // and only rebind it to the current layouts.
        if (groupAdapter == null) {
            groupAdapter = new GroupImageAdapter(activity, group);
            groupAdapter.getSelectManager().setListener(this);
        }
        groupAdapter.bindSlidingLayout(selectLayout, recyclerView);
        recyclerView.setAdapter(groupAdapter);
        recyclerView.addItemDecoration(new SectionDecoration(activity, groupAdapter, groupAdapter));
    }

    @Override
    protected void updateChecks() {
        groupAdapter.refreshChecked();
    }

    @Override
    public void refresh() {
        // Enters select mode; ImageAlbumPage's refresh selects every image instead.
        groupAdapter.enterSelectMode();
    }

    @Override
    public void exitSelectMode() {
        groupAdapter.exitSelectMode();
    }

    @Override
    public void attach(ViewGroup root) {
        // super.attach already calls reload, so the first load starts before this page is
        // registered for events.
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
        // Ignored while layoutManager is null; the span count is re-read from GridConfig's list
        // columns.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridConfig.getInstance().getListColumns());
            groupAdapter.notifyDataSetChanged();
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
    public void onDateViewChange(DateViewEvent event) {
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
        data.baseImages = ImageDatabase.getInstance().getMediaItems(group, columns);
        data.groups = AlbumHelper.getAllAlbums();
        return data;
    }

    @Override
    public boolean isReady() {
        // In select mode this leaves it and returns true; otherwise it changes nothing and returns
        // false.
        if (getProvider().isSelectMode()) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onResult(Object flag, Object data) {
        EntityLists list = (EntityLists) data;
        groupAdapter.setImageList(list.baseImages);
        AlbumHelper.groupList = list.groups;
        // The load option is stored as busy and also decides whether the activity allows
        // selection.
        busy = (Boolean) flag;
        ((AlbumImageActivity) activity).setSelectable(busy);
        // The first scroll is posted so it runs after the list has taken the new data; the empty
        // view is set after that scroll, or at once on later results.
        if (dataLoaded) {
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    // With showHidden on the target is the last item, otherwise the first; 40
                    // items with showHidden scroll to position 39.
                    recyclerView.scrollToPosition(AppFlags.showHidden ? getAdapter(DateAlbumPage.this).getItemCount() - 1 : 0);
                    dataLoaded = false;
                    recyclerView.setEmptyView(emptyView);
                }
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        ((AlbumImageActivity) activity).setCountText(groupAdapter.countImages());
        // An empty result for album id 0 or the location album asks the activity to finish if
        // needed; other empty albums stay open.
        if (list.baseImages.size() == 0 && (group.getAlbumId() == 0 || group.getAlbumId() == GroupEntity.LOCATION_ID)) {
            ((AlbumImageActivity) activity).finishIfNeeded();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
