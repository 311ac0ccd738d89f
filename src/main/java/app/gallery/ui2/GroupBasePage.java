/*
 * Keeps a group list for one GroupDirectory and tracks its selection in a SelectionManager2 that
 * reports back through this page. The constructor inflates the layout, then setup attaches a touch
 * helper with dragging off, creates the selection model and calls the subclass's initAdapter; mode
 * 1 starts in select mode. Loaded groups reach the subclass through setGroups, and count and mode
 * changes are forwarded to the host activity by its type. After each load, onLoaded scrolls either
 * to a group the activity has pending or to a saved position.
 */
package app.gallery.ui2;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.DragCallback;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;
import app.res.IdRes;
import app.res.StringIds;

import java.util.List;

// Base page for group lists: loads the groups of a directory and handles
// group selection and the button that opens GroupOperationActivity.
public abstract class GroupBasePage extends BaseAlbumPage implements SelectionManager2.GroupSelectListener {
	/**
	 * Passed unchanged to AlbumHelper.getPhotoAlbums and to GroupOperationActivity.start.
	 */
	protected int displayType;
	/**
	 * 0 is the normal mode; 1 enters select mode during construction, and any non-zero value hides
	 * the add button.
	 */
	protected int mode;
	protected GroupDirectory directory;
	protected GalleryRecyclerView recyclerView;
	protected ItemTouchHelper itemTouchHelper;
	protected SelectionManager2 groupModel;
	protected View emptyView;
	protected LottieAnimationView animationView;

	public GroupBasePage(BaseActivity activity, GroupDirectory directory, int displayType) {
		this(activity, directory, 0, displayType);
	}

	/**
	 * inflateViews must run before setup, which uses recyclerView and animationView. Both call
	 * abstract methods (initDecoration, initAdapter) before the subclass constructor body runs.
	 * Subclass fields set in those calls must therefore have no initializer, because an
	 * initializer would overwrite them afterwards.
	 */
	public GroupBasePage(BaseActivity activity, GroupDirectory directory, int mode, int displayType) {
		super(activity);
		this.directory = directory;
		this.mode = mode;
		this.displayType = displayType;
		inflateViews();
		setup();
	}

	private void setup() {
		// Dragging is disabled, so the callback only consults isItemSelectable.
		DragCallback callback = new DragCallback(this::isItemSelectable);
		itemTouchHelper = new ItemTouchHelper(callback);
		callback.setDragEnabled(false);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		animationView.setVisibility(View.VISIBLE);
		animationView.playAnimation();
		// GroupGridPage passes this model to its adapter in initAdapter, so it has to exist before
		// that call.
		groupModel = new SelectionManager2();
		groupModel.setListener(this);
		initAdapter();
		if (mode == 1) {
			enterSelectMode();
		}
	}

	private void inflateViews() {
		view = activity.getLayoutInflater().inflate(StringIds.groupPage, null);
		animationView = view.findViewById(IdRes.loadingView);
		recyclerView = view.findViewById(IdRes.recyclerView);
		initDecoration();
		recyclerView.setAutoReverse(false);
		emptyView = view.findViewById(IdRes.emptyView);

		View fab = view.findViewById(IdRes.addGroup);
		fab.setOnClickListener(this);
		// A non-zero mode hides the button by alpha, so it stays in the layout, and makes it
		// unclickable.
		fab.setAlpha(mode == 0 ? 1.0f : 0.0f);
		fab.setClickable(mode == 0);
	}

	@Override
	public void onEmptyAction() {
		// Leaves select mode only if it is on, then has the subclass redraw the check states.
		if (groupModel.isSelectMode()) {
			groupModel.setSelectMode(false);
			refreshAdapter();
		}
	}

	protected abstract boolean isItemSelectable(int position);

	public void selectAll(boolean selectAll) {
		// Select mode is forced on first, so selectAll(false) still leaves the page in select
		// mode, just with nothing selected.
		if (!groupModel.isSelectMode()) {
			groupModel.setSelectMode(true);
		}
		if (!selectAll) {
			groupModel.clearSelection();
		} else {
			groupModel.selectGroups(getGroups());
		}
		refreshAdapter();
	}

	/**
	 * Replaces the directory and reloads, so getData then reads the new directory's group.
	 */
	public void setDirectory(GroupDirectory groupDirectory) {
		this.directory = groupDirectory;
		refreshData();
	}

	public abstract List<GroupEntity> getGroups();

	public List<GroupEntity> getSelectedGroups() {
		return groupModel.getSelectedGroups();
	}

	protected abstract void initAdapter();

	protected abstract void refreshAdapter();

	protected abstract void setGroups(List<GroupEntity> groups);

	public abstract void scrollToSavedPosition();

	public abstract void saveScrollPosition();

	/**
	 * Goes through applyGroups, which is a separate path from the setGroups call that onLoaded
	 * uses.
	 */
	public void setData(List<GroupEntity> groups) {
		applyGroups(groups);
	}

	protected abstract void applyGroups(List<GroupEntity> groups);

	protected abstract void initDecoration();

	public void enterSelectMode() {
		groupModel.setSelectMode(true);
		refreshAdapter();
	}

	@Override
	public void onSelectedCountChange(int countSelected) {
		// Only these two activity types are told about count changes; any other host ignores them.
		if (activity instanceof GroupListActivity) {
			((GroupListActivity) activity).updateSelectionUi(countSelected);
		} else if (activity instanceof GroupOperationActivity) {
			((GroupOperationActivity) activity).updateCount(countSelected);
		}
	}

	@Override
	public void onSelectModeChange(boolean isSelectMode) {
		if (activity instanceof GroupListActivity) {
			((GroupListActivity) activity).switchDisplayedPage(isSelectMode);
		} else if (activity instanceof GroupOperationActivity) {
			((GroupOperationActivity) activity).refreshTitle(isSelectMode);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == IdRes.addGroup) {
			GroupOperationActivity.start(activity, directory.getGroup(), displayType);
		}
	}

	@Override
	protected Object getData() {
		return AlbumHelper.getPhotoAlbums(activity, directory.getGroup(), displayType);
	}

	@Override
	public boolean isReady() {
		// Returns true after leaving select mode when it was on; otherwise returns false and
		// changes nothing.
		if (groupModel.isSelectMode()) {
			onEmptyAction();
			return true;
		}
		return false;
	}

	@Override
	protected void onLoaded(Object data) {
		// Unchecked cast, so getData must return a List of GroupEntity.
		List<GroupEntity> groups = (List<GroupEntity>) data;
		animationView.pauseAnimation();
		animationView.setVisibility(View.GONE);
		setGroups(groups);
		// An active selection is reconciled with the new groups only in mode 0, and an empty
		// result also ends select mode.
		if (groupModel.isSelectMode() && mode == 0) {
			groupModel.updateGroups(groups);
			if (groups.isEmpty()) {
				onEmptyAction();
			}
		}
		if (activity instanceof GroupListActivity) {
			((GroupListActivity) activity).setOperationsVisible(!groups.isEmpty());
			((GroupListActivity) activity).updateCountTitle(groups.size());
		}
		recyclerView.setEmptyView(emptyView);
		// The activity must be a BaseGroupActivity. A pending group wins: the list scrolls to it,
		// found by equals, and it is then cleared so the jump happens once.
		GroupEntity pendingGroup = ((BaseGroupActivity) activity).getGroupEntity();
		if (pendingGroup != null) {
			int index = groups.indexOf(pendingGroup);
			if (index > -1) {
				recyclerView.scrollToPosition(index);
			}
			((BaseGroupActivity) activity).setGroupEntity(null);
		} else if (directory.isValid()) {
			// Without a pending group, a valid saved position is restored and the directory is
			// then reset, so this restore also happens only once.
			scrollToSavedPosition();
			directory.reset();
		}
	}
}
