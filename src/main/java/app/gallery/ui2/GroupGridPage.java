/*
 * Grid form of the group page: a GroupListAdapter2 in a GridLayoutManager whose column count comes
 * from GridConfig. Scroll state is saved into the directory and restored from it as a first
 * position plus a pixel offset. While attached it listens on the default EventBus. Data, image,
 * group and sort events trigger a reload, while column and SD logo events only call
 * notifyCheckChanged.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.GroupListAdapter2;
import app.gallery.album.GridConfig;
import app.res.DimenRes;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import event.GridColumnsEvent;
import event.DataEvent;
import event.GroupChangedEvent;
import event.SdLogoEvent;
import event.SortTypeEvent;
import event.ImageChangeEvent;

import org.greenrobot.eventbus.Subscribe;

// Group page that shows the groups in a grid.
public class GroupGridPage extends GroupBasePage {
	/**
	 * Assigned in initAdapter, which the base constructor calls, so these fields must keep no
	 * initializer or it would reset them after that call.
	 */
	private GroupListAdapter2 adapter;
	private GridLayoutManager layoutManager;

	public GroupGridPage(BaseActivity activity, GroupDirectory directory, int displayType) {
		super(activity, directory, displayType);
	}

	public GroupGridPage(BaseActivity activity, GroupDirectory directory, int
			mode, int displayType) {
		super(activity, directory, mode, displayType);
	}

	@Override
	protected boolean isItemSelectable(int position) {
		// The drag callback may act only on positions the adapter reports as valid.
		return adapter.isValidPosition(position);
	}

	@Override
	public List<GroupEntity> getGroups() {
		return adapter.getItems();
	}

	@Override
	protected void initAdapter() {
		// groupModel and itemTouchHelper already exist here because setup creates both before it
		// calls initAdapter.
		adapter = new GroupListAdapter2(activity, itemTouchHelper, recyclerView, groupModel, mode);
		adapter.setHasStableIds(false);
		layoutManager = new GridLayoutManager(activity, GridConfig.getInstance().getGroupColumns());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void refreshAdapter() {
		adapter.notifyCheckChanged();
	}

	@Override
	protected void setGroups(List<GroupEntity> data) {
		adapter.setItems(data);
	}

	@Override
	public void scrollToSavedPosition() {
		layoutManager.scrollToPositionWithOffset(directory.getPosition(), directory.getOffset());
	}

	@Override
	public void saveScrollPosition() {
		// The first attached child gives the saved position and its top in pixels. For example,
		// item 6 scrolled 40 px above the top saves (6, -40), which scrollToSavedPosition passes
		// back to scrollToPositionWithOffset. With no children the page saves (0, 0).
		View itemView = layoutManager.getChildAt(0);
		int position = 0;
		int top = 0;
		if (itemView != null) {
			position = layoutManager.getPosition(itemView);
			top = itemView.getTop();
		}
		directory.setPosition(position);
		directory.setOffset(top);
	}

	@Override
	protected void applyGroups(List<GroupEntity> data) {
		adapter.setSourceGroups(data);
	}

	@Override
	protected void initDecoration() {
		int spacing = (int) activity.getResources().getDimension(DimenRes.groupSpacing);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing));
	}

	@Override
	public void attach(ViewGroup container) {
		// Registers before super.attach, while unregistering happens before super.onDetach.
		EventBus.getDefault().register(this);
		super.attach(container);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Subscribe
	public void onColumnsChange(GridColumnsEvent event) {
		// Skipped until initAdapter has created the layout manager.
		if (layoutManager != null) {
			layoutManager.setSpanCount(GridConfig.getInstance().getGroupColumns());
			adapter.notifyCheckChanged();
		}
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
	public void onDataChange(GroupChangedEvent event) {
		refreshData();
	}

	@Subscribe
	public void onSDLogoChange(SdLogoEvent event) {
		if (adapter != null) {
			adapter.notifyCheckChanged();
		}
	}

	@Subscribe
	public void onSortTypeChange(SortTypeEvent event) {
		refreshData();
	}
}
