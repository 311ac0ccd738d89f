/*
 * Shows the albums as a grid with a selection header, built by the constructor: header and content
 * views are inflated first, then the list, adapter and SelectionManager2 are wired together. The
 * selector owns selection state and calls back onSelectedCountChange and onSelectModeChange, which
 * update the header and redraw the adapter's checks. Delete, copy, move and play-all look up
 * images in ImageDatabase on the primary executor, then return to the UI thread to show dialogs or
 * start activities. While attached, EventBus events reload the page or just redraw it.
 */
package app.gallery.ui2;

import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.ImageDatabase;
import app.gallery.adapter.AlbumGridAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ImageOperations;
import app.res.R;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import concurrent.ThreadPools;

import event.AlbumChangeEvent;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.GridColumnsEvent;
import event.ImageChangeEvent;
import event.SdLogoEvent;
import event.SortTypeEvent;

import app.util2.DensityUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumPage extends BaseAlbumPage implements SelectionManager2.GroupSelectListener {

    private ImageView moreView;
    private ColorImageView selectAllView;
    private AutoRefreshLayout refreshLayout;
    private AlbumGridAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private TextView countText;
    private GridLayoutManager layoutManager;
    private SelectionManager2 selector;
    private View emptyView;

    public VideoAlbumPage(BaseGalleryActivity activity) {
        super(activity);
        // setupHeader must run first: it inflates the content view that setupRecycler reads
        // recyclerView from.
        setupHeader();
        setupRecycler();
    }

    private void setupRecycler() {
        selector = new SelectionManager2();
        recyclerView.setHasFixedSize(false);
        // Item spacing is 8dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dpToPx(activity, 8.0F)));
        // The span count comes from GridConfig's grid columns, the same value column events later
        // apply.
        layoutManager = new GridLayoutManager(activity, GridConfig.getInstance().getGridColumns());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumGridAdapter(activity, recyclerView, selector);
        adapter.setHasStableIds(false);

        recyclerView.setAdapter(adapter);
        // The page is registered as listener only after the adapter exists, since its callbacks
        // redraw through the adapter.
        selector.setListener(this);
    }

    private void setupHeader() {
        // rootView holds the selection header, while view holds the grid content; both are
        // inflated without a parent.
        rootView = activity.getLayoutInflater().inflate(R.layout.activity_video_album_header, null);
        selectAllView = rootView.findViewById(R.id.album_select_all);
        selectAllView.setBackgroundView(rootView.findViewById(R.id.album_select_all_bg));
        selectAllView.setOnClickListener(this);
        countText = rootView.findViewById(R.id.album_select_count);
        View deleteView = rootView.findViewById(R.id.photo_select_delete);
        deleteView.setOnClickListener(this);
        rootView.findViewById(R.id.album_select_del).setOnClickListener(this);
        moreView = rootView.findViewById(R.id.album_select_more);
        moreView.setOnClickListener(this);
        view = activity.getLayoutInflater().inflate(R.layout.activity_video_album_content, null);
        refreshLayout = view.findViewById(R.id.photo_select_refresh_layout);
        recyclerView = view.findViewById(R.id.photo_select_recyclerView);
        refreshLayout.bindRecyclerView(recyclerView);
        emptyView = view.findViewById(R.id.empty_layout);
    }

    private void deleteItems(List items, List images) {
        // onEmptyAction is passed as the completion callback, so select mode ends after the albums
        // and images are deleted.
        activity.deleteImagesAndGroups(items, images, this::onEmptyAction);
    }

    /**
     * Runs on a worker thread: the database lookup happens off the UI thread, and only the delete
     * call is posted back to it. It deletes the albums together with their images.
     */
    private void prepareDeleteWithAlbums(List items) {
        List img = ImageDatabase.getInstance().queryImagesOf(items, AppFlags.repeatMode);
        activity.runOnUiThread(() -> deleteItems(items, img));
    }

    private void refreshIfChanged(boolean changed) {
        if (changed) {
            onEmptyAction();
        }
    }

    private void confirmDeleteItems(List items) {
        // Select mode ends only if the delete call reports that something changed.
        ImageOperations.deleteImages(activity, items, this::refreshIfChanged);
    }

    private void prepareDelete(List items) {
        // Runs on the primary executor; only the images of the selected albums are resolved and
        // handed to ImageOperations, unlike prepareDeleteWithAlbums which also passes the albums.
        List img = ImageDatabase.getInstance().queryImagesOf(items, AppFlags.repeatMode);
        activity.runOnUiThread(() -> confirmDeleteItems(img));
    }

    private void openPreview(List list) {
        ((BasePreviewActivity) activity).showPreviewInGroup(list, null);
    }

    private void previewSelected() {
        // Runs on the primary executor and reads every video from the database, not just selected
        // albums.
        List list = ImageDatabase.getInstance().getVideos();
        if (list.size() == 0) {
            ToastUtils.show(activity, R.string.no_content);
            return;
        }
        activity.runOnUiThread(() -> openPreview(list));
    }

    private void onRenameResult(String name) {
        // The new name is not used; the page only leaves select mode.
        onEmptyAction();
    }

    private void copyToAlbum(List items) {
        // The final argument is true here and false in moveToAlbum, the only difference between
        // the two flows.
        MoveToAlbumActivity.start(activity, items, true);
    }

    private void copySelectedToAlbum() {
        // The selection is copied before leaving the UI thread, so the worker sees a fixed set of
        // albums.
        List groups = new ArrayList(selector.getSelectedItems());
        ThreadPools.getPrimaryExecutor().execute(() -> {
            List list = ImageDatabase.getInstance().getImagesOfGroups(groups);
            activity.runOnUiThread(() -> copyToAlbum(list));
        });
    }

    private void moveToAlbum(List items) {
        MoveToAlbumActivity.start(activity, items, false);
    }

    private void moveSelectedToAlbum() {
        // Same steps as copySelectedToAlbum, ending in moveToAlbum.
        List groups = new ArrayList(selector.getSelectedItems());
        ThreadPools.getPrimaryExecutor().execute(() -> {
            List list = ImageDatabase.getInstance().getImagesOfGroups(groups);
            activity.runOnUiThread(() -> moveToAlbum(list));
        });
    }

    private void resetSelectionHeader() {
        // Back to zero selected, select-all off and the more button enabled.
        countText.setText(activity.getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
        moreView.setClickable(true);
        moreView.setAlpha(1.0F);
    }

    private void enterSelectMode() {
        selector.setSelectMode(true);
        adapter.notifyCheckChanged();
    }

    @Override
    public void onEmptyAction() {
        selector.setSelectMode(false);
        adapter.notifyCheckChanged();
    }

    public void selectAll(boolean selected) {
        // Any select-all call switches select mode on first, so the toggle works from normal mode
        // too.
        if(!selector.isSelectMode()){
            selector.setSelectMode(true);
        }
        // false clears the selection and true selects every adapter item; clicking an already
        // checked select-all button passes false.
        if (!selected) {
            selector.clearSelection();
        } else {
            selector.selectAll(adapter.getItems());
        }
        adapter.notifyCheckChanged();
    }

    @Override
    public void onSelectedCountChange(int count) {
        countText.setText(activity.getString(R.string.selected_count, count));
        // Select-all shows as checked only when the count equals the adapter's visible count, e.g.
        // 5 of 5.
        selectAllView.setSelected(count == adapter.countVisible());
        // The more menu acts on the first selected album, so it is disabled and dimmed to 0.3 at
        // two or more; at 0 or 1 it is enabled, and onClick blocks the empty case.
        if (count > 1) {
            moreView.setClickable(false);
            moreView.setAlpha(0.3F);
        } else {
            moreView.setClickable(true);
            moreView.setAlpha(1.0F);
        }
    }

    @Override
    public void attach(ViewGroup root) {
        // Unlike the other pages, registration comes before super.attach, so the page is
        // registered before the reload it triggers.
        EventBus.getDefault().register(this);
        super.attach(root);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onSelectModeChange(boolean selectMode) {
        // Entering or leaving select mode also shows or hides the activity's content and resets
        // the header to zero selected.
        refreshLayout.setSelectModel(selectMode);
        ((VideoAlbumActivity) activity).setContentVisible(selectMode);
        resetSelectionHeader();
        adapter.notifyCheckChanged();
    }

    @Override
    public List<MenuItem2> getGroupMenuItems() {
        List<MenuItem2> items = new ArrayList();
        items.add(MenuItem2.createFromResId(R.string.select));
        // Sort, columns and display options are added hidden; select, settings and play all are
        // shown.
        items.add(MenuItem2.createHidden(R.string.sort_by));
        items.add(MenuItem2.createHidden(R.string.columns));
        items.add(MenuItem2.createHidden(R.string.display_options));
        items.add(MenuItem2.createFromResId(R.string.settings));
        items.add(MenuItem2.createFromResId(R.string.play_all));
        return items;
    }

    @Override
    public List<MenuItem2> getImageMenuItems() {
        // Reads the first selected album, so at least one must be selected; onClick checks this
        // before opening the menu.
        GroupEntity groupEntity = selector.getSelectedItems().get(0);
        List<MenuItem2> list = new ArrayList();
        MenuItem2 item = MenuItem2.createFromResId(R.string.rename);
        // Default albums cannot be renamed, so the rename item is hidden for them.
        if (AlbumHelper.isDefaultAlbum(groupEntity)) {
            item.setVisible(false);
        }
        list.add(item);
        list.add(MenuItem2.createFromResId(R.string.copy_to));
        list.add(MenuItem2.createFromResId(R.string.move_to));
        list.add(MenuItem2.createFromResId(R.string.details));
        return list;
    }

    @Override
    public void onClick(View clickedView) {
        int id = clickedView.getId();
        if (id == R.id.album_select_all) {
            selectAll(!clickedView.isSelected());
        } else if (id == R.id.album_select_del) {
            List items = selector.getSelectedItems();
            if (items.isEmpty()) {
                ToastUtils.show(activity, R.string.image_select_hint);
                return;
            }
            ThreadPools.getPrimaryExecutor().execute(() -> prepareDelete(items));
        } else if (id == R.id.photo_select_delete) {
            List items = selector.getSelectedItems();
            if (items.isEmpty()) {
                ToastUtils.show(activity, R.string.image_select_hint);
                return;
            }
            ThreadPools.getPrimaryExecutor().execute(() -> prepareDeleteWithAlbums(items));
        } else if (id == R.id.album_select_more) {
            if(selector.getSelectedItems().isEmpty()) {
                ToastUtils.show(activity, R.string.image_select_hint);
                return;
            }
            (new PhotoMenu(activity, this)).show(clickedView);
        }
    }

    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        // Ignored while layoutManager is null; the span count is re-read from GridConfig's grid
        // columns.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridConfig.getInstance().getGridColumns());
            adapter.notifyCheckChanged();
        }
    }

    @Subscribe
    public void onDataChange(DataEvent data) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent data) {
        reload();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent data) {
        reload();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoEvent event) {
        // Only redraws existing items; no reload is needed.
        if (adapter != null) {
            adapter.notifyCheckChanged();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeEvent event) {
        reload();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getMenuId() == R.string.select) {
            // Select mode is entered only when there are albums to select.
            if (adapter.getItems().isEmpty()) {
                ToastUtils.show(activity, R.string.no_content);
            } else {
                enterSelectMode();
            }
        } else if (item.getMenuId() == R.string.play_all) {
            ThreadPools.getPrimaryExecutor().execute(this::previewSelected);
        } else if (item.getMenuId() == R.string.rename) {
            // Rename and details act on the first selected album, matching the single-selection
            // rule of the more menu.
            activity.showGroupNameDialog(selector.getSelectedItems().get(0), this::onRenameResult);
        } else if (item.getMenuId() == R.string.copy_to) {
            copySelectedToAlbum();
        } else if (item.getMenuId() == R.string.move_to) {
            moveSelectedToAlbum();
        } else if (item.getMenuId() == R.string.details) {
            DetailAlbumActivity.start(activity, selector.getSelectedItems().get(0), true);
        }
    }

    @Override
    protected Object getData() {
        // Returns albums ordered by the current sort type.
        return AlbumHelper.getAlbumsBySortType();
    }

    @Override
    public boolean isReady() {
        // In select mode this leaves it and returns true; otherwise false with no change.
        if (selector.isSelectMode()) {
            onEmptyAction();
            return true;
        }
        return false;
    }

    @Override
    protected void onLoaded(Object data) {
        adapter.setItems((List) data);
        recyclerView.setEmptyView(emptyView);
        ((VideoAlbumActivity) activity).updateCountText(adapter.getDataCount());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
