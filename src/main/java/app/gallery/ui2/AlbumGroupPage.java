/*
 * Presents the album groups in a grid and keeps it current through EventBus events. initAdapter
 * builds the decorations, the layout manager and the GroupAdapter; the base presenter then feeds
 * loaded data in through applyData and asks for redraws through updateViews. The page registers on
 * the bus in attach, before the base attach runs, and unregisters in onDetach, so events arrive
 * only while it is attached. Media, data, image, group, sort and hide-location events trigger a
 * full reload. Column, padding, permission and SD-logo events only adjust the existing views.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.GroupAdapter;
import app.gallery.album.GridConfig;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import org.greenrobot.eventbus.EventBus;
import event.GridColumnsEvent;
import event.MediaChangeEvent;
import event.DataEvent;
import event.ImageChangeEvent;
import event.GroupChangedEvent;
import event.HideLocationEvent;
import event.PaddingEvent;
import event.PermissionEvent;
import event.SdLogoEvent;
import event.SortTypeEvent;

import app.util2.DensityUtils;

import org.greenrobot.eventbus.Subscribe;

import decoration.GridSpacingDecoration;

import java.util.List;

public class AlbumGroupPage extends BaseGroupSelectActivityPresenter {
    private GridLayoutManager layoutManager;
    private GroupAdapter groupAdapter;

    public AlbumGroupPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    public boolean isMultiSelect() {
        // True only when the adapter, its select helper and its group list all exist, the adapter
        // is not already in select mode, and there is at least one group. Any null short-circuits
        // to false.
        return groupAdapter != null && groupAdapter.getSelectHelper() != null && groupAdapter.getGroups() != null
                && !groupAdapter.getSelectHelper().isSelectMode() && !groupAdapter.getGroups().isEmpty();
    }

    @Override
    protected void updateViews() {
        groupAdapter.refresh();
    }

    @Override
    protected void applyData(BaseGroupSelectActivityPresenter.GroupData groupData) {
        groupAdapter.setGroups(groupData.selectableGroups, groupData.sortMode);
    }

    @Override
    protected void scrollToPosition(int position, int offset) {
        if (layoutManager != null) {
            // Only a third of the requested offset is applied; for example, an offset of 300
            // places the row 100 px from the top. Nothing happens before initAdapter has created
            // the layout manager.
            layoutManager.scrollToPositionWithOffset(position, offset / 3);
        }
    }

    @Override
    protected boolean canSelect(int position) {
        // Header rows cannot be selected; every other position can.
        return !groupAdapter.isHeader(position);
    }

    @Override
    protected List<GroupEntity> getSelectedGroups() {
        // Returns the adapter's whole group list as it stands, not a filtered subset.
        return groupAdapter.getGroups();
    }

    @Override
    public void attach(ViewGroup container) {
        // Registering before super.attach means any event posted during the base attach already
        // reaches this page.
        EventBus.getDefault().register(this);
        super.attach(container);
    }

    @Override
    protected int getTotalCount() {
        return groupAdapter.getTotalCount();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    protected void initAdapter() {
        // Both decorations apply together: an 8 dp grid gap and a 2 dp spacing, each converted to
        // pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(activity, 8.0F), 0));
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(activity, 2.0F)));
        layoutManager = new GridLayoutManager(activity, GridConfig.getInstance().getAlbumColumns());
        recyclerView.setLayoutManager(layoutManager);
        // The base presenter's touchHelper and selectionManager are read at this point and handed
        // to the adapter.
        groupAdapter = new GroupAdapter(activity, touchHelper, recyclerView, selectionManager);
        recyclerView.setAdapter(groupAdapter);
    }

    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        // The guard makes the event a no-op before initAdapter has run. The adapter is refreshed
        // after the span count is updated from the album-column setting.
        if (layoutManager != null) {
            layoutManager.setSpanCount(GridConfig.getInstance().getAlbumColumns());
            groupAdapter.refresh();
        }
    }

    @Subscribe
    public void onDataChange(MediaChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        reload();
    }

    @Subscribe
    public void onDataChange(GroupChangedEvent event) {
        reload();
    }

    @Subscribe
    public void onHideLocation(HideLocationEvent event) {
        reload();
    }

    @Subscribe
    public void reloadOnHideLocation(HideLocationEvent event) {
        reload();
    }

    @Subscribe
    public void onPaddingBottom(PaddingEvent event) {
        // The padding is cast to int, which drops any fraction. The same value is applied as
        // bottom padding and passed to setToppingBottomPadding.
        recyclerView.setPadding(0, 0, 0, (int) event.getPadding());
        recyclerView.setToppingBottomPadding((int) event.getPadding());
    }

    @Subscribe
    public void onPermissionAccess(PermissionEvent event) {
        // Any PermissionEvent hides the hint view, if one exists.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSDLogoChange(SdLogoEvent event) {
        if (groupAdapter != null) {
            groupAdapter.refresh();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeEvent event) {
        reload();
    }
}
