/*
 * Lets the user pick images from albums other than the one given, on one RecyclerView that
 * switches between two modes. First, getData lists the visible albums minus video, favorite and
 * the base album, along with their images, and onLoaded shows them through SelectGroupAdapter.
 * openGroup queues loadTask on a shared executor, and its result comes back on the UI thread to
 * showSelection. showSelection swaps in the ImageGridAdapter with its own grid manager and
 * decorations, and sets loaded. isReady swaps back to the album list and clears loaded. The
 * SelectionManager is shared with the image adapter and is notified after each swap or load.
 */
package app.gallery.ui2;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.ImageDatabase;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.adapter.SelectGroupAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.res.IdRes;
import app.res.StringIds;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import concurrent.ThreadPools;

import java.util.List;

import app.util2.DensityUtils;
import util.ListUtils;

public class GroupPickerPage extends AsyncPage {
    private final SelectionManager listener;
    private final int albumType;
    private final boolean useLinear;
    private GridLayoutManager gridManager;
    private LinearLayoutManager linearManager;
    private GalleryRecyclerView recyclerView;
    private LottieAnimationView lottieView;
    private SlidingSelectLayout selectLayout;
    private View emptyView;
    private SelectGroupAdapter groupListAdapter;
    private ImageGridAdapter imageAdapter;
    private SpacingDecoration gapDecoration, smallGapDecoration;
    private SelectionDecoration selectionDecoration;
    private GridLayoutManager selectedGridManager;
    private boolean loaded;
    /**
     * baseGroup is the album left out of the list; group is the album most recently passed to
     * setGroup, and loadTask reads it.
     */
    private GroupEntity baseGroup, group;
    /**
     * Reads group when it runs, not when it is queued, then hands the images to showSelection on
     * the UI thread through runOnUiThread.
     */
    private final Runnable loadTask = new Runnable() {
        private void onImagesLoaded(List list) {
            GroupPickerPage.this.showSelection(list);
        }

        @Override
        public void run() {
            List<BaseImageEntity> images = ImageDatabase.getInstance().getMediaItems(GroupPickerPage.this.group, GroupPickerPage.this.albumType);
            GroupPickerPage.this.activity.runOnUiThread(() -> {
              onImagesLoaded(images);
            });
        }
    };

    public GroupPickerPage(BaseActivity baseActivity, SelectionManager selectionManager, GroupEntity groupEntity, int albumType, boolean useLinear) {
        super(baseActivity);
        this.listener = selectionManager;
        this.baseGroup = groupEntity;
        this.albumType = albumType;
        this.useLinear = useLinear;
        findViews();
        setupData();
    }

    /**
     * Builds the parts for both modes up front. The album mode gets its adapter, a linear or grid
     * manager, and gapDecoration. The image mode gets its adapter, selectionDecoration and
     * selectedGridManager, used only once an album is opened. Only the album mode is installed
     * now.
     */
    private void setupData() {
        this.lottieView.setVisibility(View.VISIBLE);
        this.lottieView.playAnimation();
        this.groupListAdapter = new SelectGroupAdapter(this.activity, this.albumType);
        this.gridManager = new GridLayoutManager(this.activity, GridConfig.getInstance().getAlbumColumns());
        this.linearManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.gapDecoration = new SpacingDecoration(DensityUtils.dp(this.activity, 4.0f));
        this.smallGapDecoration = new SpacingDecoration(2);
        this.recyclerView.setLayoutManager(this.useLinear ? this.linearManager : this.gridManager);
        this.recyclerView.setAutoReverse(false);
        this.recyclerView.setAdapter(this.groupListAdapter);
        this.recyclerView.addItemDecoration(this.gapDecoration);
        this.imageAdapter = new ImageGridAdapter(this.activity, this.recyclerView, this.listener);
        this.imageAdapter.setSlidingLayout(this.selectLayout, this.recyclerView);
        this.selectLayout.setSelectorEnable(true);
        this.selectionDecoration = new SelectionDecoration(this.activity, this.imageAdapter, this.imageAdapter);
        this.selectedGridManager = new GridLayoutManager(this.activity, GridConfig.getInstance().getImageColumns());
        this.selectedGridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Header rows take the whole row
                if (GroupPickerPage.this.imageAdapter.isHeaderPosition(i)) {
                    // With 4 image columns, a header spans 4 cells and each image 1, so images
                    // wrap after every 4 cells.
                    return GroupPickerPage.this.selectedGridManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    private void findViews() {
        this.view = this.activity.getLayoutInflater().inflate(StringIds.layout_select_page, null);
        this.selectLayout = this.view.findViewById(IdRes.sliding_select_layout);
        this.lottieView = this.view.findViewById(IdRes.loading_view);
        this.recyclerView = this.view.findViewById(IdRes.recycler_view);
        // No field holds this spacing, so it stays attached in both modes alongside the
        // decorations that get swapped.
        this.recyclerView.addItemDecoration(new SpacingDecoration(2));
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.view.findViewById(IdRes.empty_view);
    }

    /**
     * Makes the list visible only after scrolling, because showSelection hid it before swapping
     * adapters.
     */
    private void scrollToBottom() {
        int position;
        if (AppFlags.showHidden) {
            position = this.imageAdapter.getItemCount() - 1;
        } else {
            position = 0;
        }
        this.recyclerView.scrollToPosition(position);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Each decoration is removed before the two are added back, so none is doubled if an album is
     * opened while one is already open. RecyclerView keeps every added decoration in its list even
     * when it is already there. The scroll is posted so it runs after the new adapter and layout
     * manager are in place.
     */
    private void showSelection(List<BaseImageEntity> list) {
        this.loaded = true;
        this.recyclerView.setAutoReverse(true);
        this.recyclerView.setVisibility(View.GONE);
        this.imageAdapter.setImages(list);
        this.recyclerView.removeItemDecoration(this.gapDecoration);
        this.recyclerView.removeItemDecoration(this.smallGapDecoration);
        this.recyclerView.removeItemDecoration(this.selectionDecoration);
        this.recyclerView.addItemDecoration(this.smallGapDecoration);
        this.recyclerView.addItemDecoration(this.selectionDecoration);
        this.recyclerView.setLayoutManager(this.selectedGridManager);
        this.recyclerView.setAdapter(this.imageAdapter);
        this.recyclerView.post(() -> scrollToBottom());
        this.listener.notifyChanged();
    }

    public List<ImageEntity> getImages() {
        return this.groupListAdapter.getImages();
    }

    public int getImageCount() {
        return this.imageAdapter.getImageEntities().size();
    }

    public List<ImageEntity> getImageList() {
        return this.imageAdapter.getImageEntities();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void refreshSelection() {
        this.imageAdapter.refreshChecked();
    }

    public void setGroup(GroupEntity groupEntity) {
        this.group = groupEntity;
        ThreadPools.getPrimaryExecutor().execute(this.loadTask);
    }

    @Override
    protected Object getData() {
        LoadResult res = new LoadResult();
        List<GroupEntity> visibleAlbums = AlbumHelper.getVisibleAlbums(this.activity, this.albumType);
        // Leave out albums with ids 2 and 3 and the current album
        ListUtils.removeIf(visibleAlbums, entity -> entity.getAlbumId() == GroupEntity.VIDEO_ID || entity.getAlbumId() == GroupEntity.FAVORITE_ID);
        // Finds the first album whose path equals the base album's path. Example: paths A, B, C
        // with base B give matchIndex 1, and the list becomes A, C. Without a match the list is
        // unchanged.
        int matchIndex = -1;
        int index = 0;
        while (true) {
            if (index >= visibleAlbums.size()) {
                break;
            } else if (visibleAlbums.get(index).getAlbumPath().equals(this.baseGroup.getAlbumPath())) {
                matchIndex = index;
                break;
            } else {
                index++;
            }
        }
        if (matchIndex != -1) {
            visibleAlbums.remove(matchIndex);
        }
        res.groups = visibleAlbums;
        // Images are queried for the albums already filtered above, so groups and images cover the
        // same set.
        res.images = ImageDatabase.getInstance().queryImagesOf(visibleAlbums, this.albumType);
        return res;
    }

    /**
     * Only acts when an album is open. It reverses the swap made by showSelection, restoring
     * gapDecoration and the album-mode manager and adapter. It hides the lock view if the host is
     * AddPrivacyActivity, and returns true. While the album list is showing, it changes nothing
     * and returns false.
     */
    @Override
    public boolean isReady() {
        if (this.loaded) {
            BaseActivity baseActivity = this.activity;
            if (baseActivity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) baseActivity).hideLockView();
            }
            this.loaded = false;
            this.recyclerView.setAutoReverse(false);
            this.recyclerView.removeItemDecoration(this.selectionDecoration);
            this.recyclerView.removeItemDecoration(this.smallGapDecoration);
            this.recyclerView.addItemDecoration(this.gapDecoration);
            this.recyclerView.setLayoutManager(this.useLinear ? this.linearManager : this.gridManager);
            this.recyclerView.setAdapter(this.groupListAdapter);
            this.listener.notifyChanged();
            return true;
        }
        return false;
    }

    /**
     * Expects the LoadResult from getData. The loading animation stops, and the empty view is
     * attached, only once this first load has arrived.
     */
    @Override
    protected void onLoaded(Object data) {
        LoadResult loadResult = (LoadResult) data;
        this.groupListAdapter.setData(loadResult.groups, loadResult.images);
        this.lottieView.pauseAnimation();
        this.lottieView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerView.setEmptyView(this.emptyView);
        this.listener.notifyChanged();
    }

    /**
     * Carries the album list and its images together from getData to onLoaded.
     */
    static class LoadResult {
        List<ImageEntity> images;
        List<GroupEntity> groups;
    }

    // Names the picker screens call these by: the album list's images, and the opened album's.
    public List<ImageEntity> getAllImages() {
        return getImages();
    }

    public boolean isGroupOpened() {
        return isLoaded();
    }

    public List<ImageEntity> getGroupImages() {
        return getImageList();
    }

    public int getGroupImageCount() {
        return getImageCount();
    }

    public void refreshCheckedState() {
        refreshSelection();
    }

    public void openGroup(GroupEntity groupEntity) {
        setGroup(groupEntity);
    }
}
