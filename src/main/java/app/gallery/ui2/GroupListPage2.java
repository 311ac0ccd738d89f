/*
 * Shows the groups of a GroupDirectory as a vertical list, reloading on data, image, group and
 * sort events from the default EventBus. It works through overridden GroupBasePage hooks.
 * initAdapter builds the adapter and layout manager, and the list-setting hooks forward to the
 * adapter. The scroll hooks save and restore the first visible row in the directory.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.adapter.GroupAdapter3;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;
import event.ImageChangeEvent;
import event.SdLogoEvent;
import event.SortTypeEvent;

import org.greenrobot.eventbus.Subscribe;

public class GroupListPage2 extends GroupBasePage {
    private GroupAdapter3 groupAdapter;
    private LinearLayoutManager layoutManager;

    public GroupListPage2(BaseActivity baseActivity, GroupDirectory groupDirectory, int displayType) {
        super(baseActivity, groupDirectory, displayType);
    }

    public GroupListPage2(BaseActivity baseActivity, GroupDirectory groupDirectory, int mode, int displayType) {
        super(baseActivity, groupDirectory, mode, displayType);
    }

    @Override
    protected boolean isItemSelectable(int i) {
        return this.groupAdapter.canSelect(i);
    }

    @Override
    public List<GroupEntity> getGroups() {
        return this.groupAdapter.getGroups();
    }

    /**
     * Uses itemTouchHelper, recyclerView, groupModel and mode from the base class, so these must
     * be set before this runs. layoutManager is created only here, and both scroll methods depend
     * on it.
     */
    @Override
    protected void initAdapter() {
        this.groupAdapter = new GroupAdapter3(this.activity, this.itemTouchHelper, this.recyclerView, this.groupModel, this.mode);
        this.groupAdapter.setHasStableIds(false);
        this.layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.groupAdapter);
    }

    @Override
    protected void initDecoration() {
    }

    @Override
    public void setData(List<GroupEntity> list) {
        this.groupAdapter.setAllGroups(list);
    }

    /**
     * Goes through setData and so reaches the adapter's setAllGroups. setGroups below calls the
     * adapter's setGroups instead, a different adapter entry point.
     */
    @Override
    protected void applyGroups(List<GroupEntity> groups) {
        setData(groups);
    }

    @Override
    protected void refreshAdapter() {
        this.groupAdapter.refreshCheckState();
    }

    @Override
    protected void setGroups(List<GroupEntity> list) {
        this.groupAdapter.setGroups(list);
    }

    @Override
    public void scrollToSavedPosition() {
        // Restores what saveScrollPosition stored: position is the adapter index of the first
        // visible row and offset holds that row's top offset in pixels.
        this.layoutManager.scrollToPositionWithOffset(this.directory.getPosition(), this.directory.getOffset());
    }

    /**
     * Reads the first attached child, which is the top row for this vertical, non-reversed layout.
     * Example: row 12 scrolled up by 30 pixels saves position 12 and offset -30. With no children,
     * 0 and 0 are saved, so a later restore goes to the top.
     */
    @Override
    public void saveScrollPosition() {
        int position;
        int topOffset;
        View childAt = this.layoutManager.getChildAt(0);
        if (childAt != null) {
            position = this.layoutManager.getPosition(childAt);
            topOffset = childAt.getTop();
        } else {
            topOffset = 0;
            position = 0;
        }
        this.directory.setPosition(position);
        this.directory.setOffset(topOffset);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        EventBus.getDefault().register(this);
        super.attach(viewGroup);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onDataChange(DataEvent dataEvent) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent imageChangeEvent) {
        reload();
    }

    @Subscribe
    public void onDataChange(GroupChangedEvent groupChangedEvent) {
        reload();
    }

    /**
     * Only refreshes the check state, with no reload. The null check skips the refresh while no
     * adapter has been created yet.
     */
    @Subscribe
    public void onSDLogoChange(SdLogoEvent sdLogoEvent) {
        if (this.groupAdapter != null) {
            this.groupAdapter.refreshCheckState();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeEvent sortTypeEvent) {
        reload();
    }
}
