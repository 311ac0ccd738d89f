/*
 * Shows an image list from HideDbManager and a group list whose first entry is a special group,
 * and turns image and group selections into one list of images for the inherited batch actions.
 * getData gathers images and groups into a Snapshot, and onLoaded hands them to the adapter, to
 * the static AlbumHelper.groupList and to the hosting activity. initAdapter builds the adapter and
 * wires its two selectors only once; later calls only rebuild the drag helper and the grid layout
 * manager. The page listens on the default EventBus from attach to onDetach, and most events just
 * call refreshData.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.gallery.adapter.PrivacyAlbumAdapter;
import app.gallery.adapter.AlbumController;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;
import app.database3.HideDbManager;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.DragCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import event.AlbumMovedEvent;
import event.DataEvent;
import event.DateViewEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;
import event.MediaChangeEvent;
import event.PaddingEvent;
import event.PrivacySortEvent;
import event.SecuritySetFinishEvent;

import util.ListUtils;

import org.greenrobot.eventbus.Subscribe;

import app.gallery.scan.AlbumDataLoader;

import listener.ItemOperationListener;

// Page with an image list and a group list, both of which support selection.
public class AllPhotosPage extends MediaSelectPage {
    /**
     * Created once in initAdapter; most methods use it without a null check, so they require
     * initAdapter to have run first.
     */
    protected PrivacyAlbumAdapter adapter;
    /**
     * Kept so the previous helper can be detached from the RecyclerView before initAdapter
     * attaches a new one.
     */
    private ItemTouchHelper touchHelper;

    public AllPhotosPage(BaseGalleryActivity activity, PageFactory factory) {
        super(activity, factory);
    }

    /**
     * Tells the DragCallback which positions it may act on: position 1 is refused while
     * BaseGalleryActivity.isFirstAlbumAppLocker() is true, and every other position is left to the
     * adapter.
     */
    private boolean isPositionSelectable(int position) {
        if (position == 1 && BaseGalleryActivity.isFirstAlbumAppLocker())
            return false;
        return adapter.isSelectable(position);
    }

    // data

    @Override
    public int getImageIndex(ImageEntity imageEntity) {
        // Returns 0 before the adapter and RecyclerView exist. Otherwise it returns the adapter's
        // index and scrolls only when that index is non-negative, so a negative result comes back
        // unchanged with no scroll.
        if (adapter == null || recyclerView == null)
            return 0;
        int index = adapter.indexOfImage(imageEntity);
        if (index >= 0)
            recyclerView.scrollToPosition(index);
        return index;
    }

    @Override
    public boolean isMultiSelect() {
        if (adapter == null)
            return false;
        // True when either the image list or the group list has at least one entry; a null list
        // counts as empty.
        return (adapter.getImageList() != null && !adapter.getImageList().isEmpty())
                || (adapter.getGroups() != null && !adapter.getGroups().isEmpty());
    }

    // selection / batch

    @Override
    public void onEmptyAction() {
        adapter.exitSelectMode();
    }

    @Override
    protected void onSelectAllChanged(boolean selectAll) {
        adapter.selectAll(selectAll);
    }

    @Override
    protected List<GroupEntity> getSelectedGroups() {
        return adapter.getGroups();
    }

    @Override
    protected List<ImageEntity> getSelectedImages() {
        return adapter.getImageList();
    }

    @Override
    protected SelectionManager2 getGroupSelector() {
        return adapter.getGroupSelector();
    }

    @Override
    protected SelectionManager getImageSelector() {
        return adapter.getImageSelector();
    }

    @Override
    protected List<ImageEntity> getAllImages() {
        // Copies the image selector's current selection into a new list.
        return new ArrayList<>(adapter.getImageSelector().getSelectedImages());
    }

    @Override
    protected List<ImageEntity> getSelectedMedia() {
        // Starts from a copy of the selected images, then expands the selected groups into their
        // images.
        List<ImageEntity> images = new ArrayList<>(adapter.getImageSelector().getSelectedImages());
        if (ListUtils.size(getGroupSelector().getSelectedGroups()) > 0) {
            // Works on a copy, so removing the special group below leaves the selector's own list
            // unchanged.
            List<GroupEntity> groups = new ArrayList<>(getGroupSelector().getSelectedGroups());
            Iterator<GroupEntity> iterator = groups.iterator();
            while (iterator.hasNext()) {
                // Only the first group with this id is expanded and removed, because of the break.
                // For example, 2 selected images plus this group and two bucket groups yield the 2
                // images, then this group's images, then the images of the two buckets.
                if (iterator.next().getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT) {
                    // album 100 stands for all images of getImagesExcludingAlbums(true)
                    images.addAll(HideDbManager.getInstance().getImagesExcludingAlbums(true));
                    iterator.remove();
                    break;
                }
            }
            // The remaining groups are looked up in one call, and their images go after everything
            // added above.
            images.addAll(HideDbManager.getInstance().getImagesInAlbums(groups));
            return images;
        }
        return images;
    }

    // adapter / layout

    @Override
    protected void initAdapter() {
        // Only the first call sets up the adapter and its selector listeners; everything after
        // this block runs on every call.
        if (adapter == null) {
            AlbumController controller = pageFactory.createController(activity);
            // Reuses the controller from the page factory when it is a PrivacyAlbumAdapter;
            // otherwise a new one is made.
            if (controller instanceof PrivacyAlbumAdapter) {
                adapter = (PrivacyAlbumAdapter) controller;
            } else {
                adapter = new PrivacyAlbumAdapter(activity);
            }
            adapter.setSlidingLayout(slidingSelect);
            recyclerView.setAdapter(adapter);
            // Routes image and group selection changes to the listeners inherited from the
            // superclass.
            adapter.getImageSelector().setListener(imageSelectListener);
            adapter.getGroupSelector().setListener(groupSelectListener);
        }
        // The callback asks isPositionSelectable about each position; dragging is switched off
        // right after the helper is attached.
        DragCallback cb = new DragCallback(position -> isPositionSelectable(position));
        // Detaching the old helper first keeps repeated calls from leaving two helpers attached to
        // the same RecyclerView.
        if (touchHelper != null)
            touchHelper.attachToRecyclerView(null);
        touchHelper = new ItemTouchHelper(cb);
        touchHelper.attachToRecyclerView(recyclerView);
        cb.setDragEnabled(false);
        adapter.setupTouch(recyclerView, touchHelper);
        // A new grid layout manager is built on every call and takes the adapter's current span
        // count.
        layoutManager = new GridLayoutManager(activity, adapter.getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onSelectionEnd() {
        adapter.refreshChecked();
    }

    @Override
    protected void onBatchAction() {
        adapter.enterSelectMode();
    }

    // event buses

    @Override
    public void attach(ViewGroup parent) {
        // Registration comes after super.attach and unregistration before super.onDetach, so the
        // handlers run only between those two points.
        super.attach(parent);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onAlbumChange(AlbumMovedEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(MediaChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDateViewChange(DateViewEvent event) {
        refreshData();
    }

    @Subscribe
    public void onPaddingBottom(PaddingEvent event) {
        // The int cast truncates the float padding, so 48.9 becomes 48. That value is applied both
        // as bottom padding and through setToppingBottomPadding.
        recyclerView.setPadding(0, 0, 0, (int) event.getPadding());
        recyclerView.setToppingBottomPadding((int) event.getPadding());
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortEvent event) {
        refreshData();
    }

    /**
     * The activity must implement ItemOperationListener, or the cast throws ClassCastException.
     * Unlike most handlers here, this one does not reload data.
     */
    @Subscribe
    public void onSecuritySetFinish(SecuritySetFinishEvent event) {
        ((ItemOperationListener) activity).onItemsChanged();
    }

    // loading

    @Override
    protected Object getData() {
        // Images and groups are read in the same call and travel together in one Snapshot to
        // onLoaded.
        Snapshot s = new Snapshot();
        // This list is read separately from s.images and only feeds the special group's count and
        // cover.
        List<ImageEntity> hiddenImages = HideDbManager.getInstance().getImagesExcludingAlbums(true);
        s.images = HideDbManager.getInstance().getImagesExcludingAlbums(false);
        s.groups = new ArrayList<>();
        // album 100 lists the images of getImagesExcludingAlbums(true)
        GroupEntity privateGroup = new GroupEntity(GroupEntity.APP_LOCKER_DEFAULT, activity.getResources().getString(StringIds2.privateAlbum));
        // The cover path comes from the first image in the list and stays unset when the list is
        // empty.
        privateGroup.setCount(hiddenImages.size());
        if (!hiddenImages.isEmpty()) {
            privateGroup.setPath(hiddenImages.get(0).getPath());
        }
        // Added first, so the special group always sits at index 0, ahead of the bucket albums.
        s.groups.add(privateGroup);
        s.groups.addAll(AlbumHelper.buildBucketAlbums());
        return s;
    }

    @Override
    public boolean isReady() {
        // Clears the selection and returns true only when images are selected; with no selection
        // nothing changes and it returns false.
        if (adapter.getImageSelector().hasSelection()) {
            adapter.exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoaded(Object data) {
        // Expects the Snapshot built by getData.
        Snapshot s = (Snapshot) data;
        images = s.images;
        adapter.setGroups(s.groups);
        loadingView.pauseAnimation();
        loadingView.setVisibility(View.GONE);
        // Also stored in the static AlbumHelper.groupList, so code reading that field sees the
        // groups from the latest load.
        AlbumHelper.groupList = s.groups;
        recyclerView.setEmptyView(emptyView);
        ((ItemOperationListener) activity).onItemsChanged();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The AlbumDataLoader is created on the first load only, and startScan runs after every
        // load.
        if (selectionMenu == null) {
            selectionMenu = new AlbumDataLoader(activity);
        }
        selectionMenu.startScan();
    }
}
