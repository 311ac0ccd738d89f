/*
 * Page that lists groups in a vertical RecyclerView and fills the hooks of its base class with a
 * GroupAdapter. attach registers the page on the default EventBus before the base attach runs, and
 * onDetach unregisters it before the base detach, so events reach it only while it is shown.
 * Media, data, image, group, hide-location and sort events all trigger reload. Padding, permission
 * and SD logo events adjust the list or the hint without reloading.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.adapter.GroupAdapter;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;
import event.HideLocationEvent;
import event.ImageChangeEvent;
import event.MediaChangeEvent;
import event.PaddingEvent;
import event.PermissionEvent;
import event.SdLogoEvent;
import event.SortTypeEvent;

import java.util.List;

import app.util2.DensityUtils;

public class GroupListPage extends BaseGroupSelectActivityPresenter {
    private GroupAdapter groupAdapter;
    private LinearLayoutManager layoutManager;

    public GroupListPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    public boolean isMultiSelect() {
        // True only while the adapter is not already selecting and has a non-null, non-empty group
        // list. Any null along the chain gives false.
        return groupAdapter != null
                && groupAdapter.getSelectionManager() != null
                && groupAdapter.getGroups() != null
                && !groupAdapter.getSelectionManager().isSelecting()
                && !groupAdapter.getGroups().isEmpty();
    }

    @Override
    protected void updateViews() {
        groupAdapter.refreshSelection();
    }

    @Override
    protected void applyData(GroupData cache) {
        groupAdapter.setGroups(cache.selectableGroups, cache.sortMode);
    }

    @Override
    protected void scrollToPosition(int position, int offset) {
        if (layoutManager != null) {
            // Only a third of the offset is applied; for example, an offset of 90 places the item
            // 30 px from the top. Before initAdapter there is no layout manager, and the call does
            // nothing.
            layoutManager.scrollToPositionWithOffset(position, offset / 3);
        }
    }

    @Override
    protected boolean canSelect(int position) {
        // Items the adapter reports as fixed can never be selected.
        return !groupAdapter.isFixedItem(position);
    }

    @Override
    protected List<GroupEntity> getSelectedGroups() {
        // Returns the adapter's whole group list, not a filtered subset.
        return groupAdapter.getGroups();
    }

    @Override
    public void attach(ViewGroup parent) {
        // Pairs with the unregister in onDetach. EventBus throws when a subscriber that is already
        // registered registers again, so attach must not run twice without a detach in between.
        EventBus.getDefault().register(this);
        super.attach(parent);
    }

    @Override
    protected int getTotalCount() {
        return groupAdapter.getRealGroupCount();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    protected void initAdapter() {
        // The spacing is 2 dp, converted to pixels for the device density.
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(activity, 2.0f)));
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter = new GroupAdapter(activity, touchHelper, recyclerView, selectionManager);
        groupAdapter.setHasStableIds(false);
        recyclerView.setAdapter(groupAdapter);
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
    public void onPaddingBottom(PaddingEvent event) {
        // The float padding is truncated to whole pixels and applied both as the list's bottom
        // padding and through setToppingBottomPadding.
        recyclerView.setPadding(0, 0, 0, (int) event.getPadding());
        recyclerView.setToppingBottomPadding((int) event.getPadding());
    }

    @Subscribe
    public void onPermissionAccess(PermissionEvent event) {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSDLogoChange(SdLogoEvent event) {
        // Skipped when no adapter has been built yet.
        if (groupAdapter != null) {
            groupAdapter.refreshSelection();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeEvent event) {
        reload();
    }
}
