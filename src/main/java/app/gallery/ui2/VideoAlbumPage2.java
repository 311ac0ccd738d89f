/*
 * Shows the videos group from ImageDatabase in a grid, with a title bar for selection: select-all,
 * a selected count, and delete, share and more buttons. Selection lives in the adapter's
 * SelectManager, which reports back through onSelectedCountChange and onSelectModeChange. The
 * title bar and menus read that state, and actions copy the selected images before passing them to
 * activity or ImageOperations helpers. Each load refills one page-owned list, hands it to the
 * adapter and updates the activity's count, and the first load also scrolls to a start position
 * after layout.
 */
package app.gallery.ui2;

import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.ui.AppFlags;
import app.gallery.ui.ImageOperations;
import app.gallery.adapter.GroupImageAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.data.ImageDatabase;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.HeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import event.DataEvent;
import event.ListColumnsEvent;
import events.VideoChangeEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;

import util.ToastUtils;

import app.gallery.album.SelectionManager;

import org.greenrobot.eventbus.Subscribe;

public class VideoAlbumPage2 extends BaseAlbumPage implements SelectionManager.ImageSelectListener {
	private final GroupEntity group;
	/**
	 * True until the first loaded data has been scrolled to its start.
	 */
	private boolean firstLoad;
	private GroupImageAdapter adapter;
	/**
	 * One list instance kept for the page's whole lifetime and refilled on each load.
	 */
	private final List<BaseImageEntity> imageList = new ArrayList<>();
	private AutoRefreshLayout refreshLayout;
	private GalleryRecyclerView recyclerView;
	private SlidingSelectLayout selectLayout;
	/**
	 * Mirrors SelectManager.isAllSelected and is updated on every count change. It decides between
	 * mark and unmark in the menu and sets the value passed to setRecycleState.
	 */
	private boolean allSelected;
	private TextView countView;
	private ColorImageView selectAllView;
	private View emptyView;
	private GridLayoutManager layoutManager;

	public VideoAlbumPage2(BaseGalleryActivity activity) {
		super(activity);
		// The group is fixed: the page always shows VIDEO_ID with the localized videos title.
		this.group = new GroupEntity(GroupEntity.VIDEO_ID, activity.getString(StringIds2.videos));
		this.firstLoad = true;
		// initViews must run first because initRecyclerView uses recyclerView and selectLayout.
		initViews();
		initRecyclerView();
	}

	private void initRecyclerView() {
		// The column count is read from GridConfig here and read again on each ListColumnsEvent.
		layoutManager = new GridLayoutManager(activity, GridConfig.getInstance().getVideoColumns());
		recyclerView.setLayoutManager(layoutManager);
		if (adapter == null) {
			adapter = new GroupImageAdapter(activity, group);
			adapter.bindSlidingLayout(selectLayout, recyclerView);
			recyclerView.setAdapter(adapter);
			adapter.getSelectManager().setListener(this);
		}
		recyclerView.addItemDecoration(new HeaderDecoration(activity, adapter, adapter));
	}

	private void initViews() {
		// Two layouts are inflated: rootView holds the selection title bar, and view holds the
		// list.
		rootView = activity.getLayoutInflater().inflate(StringIds.videoAlbumTitle, null);

		selectAllView = rootView.findViewById(IdRes.selectAll);
		selectAllView.setBackgroundView(rootView.findViewById(IdRes.selectAllBackground));
		selectAllView.setOnClickListener(this);

		countView = rootView.findViewById(IdRes.selectedCount);
		((TextView) rootView.findViewById(IdRes.delete)).setOnClickListener(this);
		((TextView) rootView.findViewById(IdRes.share)).setOnClickListener(this);
		((ImageView) rootView.findViewById(IdRes.more)).setOnClickListener(this);

		view = activity.getLayoutInflater().inflate(StringIds.videoAlbumContent, null);
		refreshLayout = view.findViewById(IdRes.refreshLayout);
		selectLayout = view.findViewById(IdRes.slidingSelect);
		recyclerView = view.findViewById(IdRes.recyclerView);
		refreshLayout.attachScrollView(recyclerView);
		recyclerView.addItemDecoration(new SpacingDecoration(2));
		recyclerView.setVisibility(View.GONE);
		emptyView = view.findViewById(IdRes.emptyView);
	}

	/**
	 * Used as the delete callback; select mode ends only when the flag is true.
	 */
	private void refreshAfterSelect(boolean modify) {
		if (modify) {
			adapter.exitSelectMode();
		}
	}

	private void scrollToStart() {
		// Runs once, through recyclerView.post after the first load, so the scroll happens after
		// layout. It goes to the last item when AppFlags.showHidden is set and to the first
		// otherwise, so 30 items scroll to 29 or 0. The empty view is set only after this.
		recyclerView.scrollToPosition(AppFlags.showHidden ? adapter.getItemCount() - 1 : 0);
		firstLoad = false;
		recyclerView.setEmptyView(emptyView);
	}

	private void reloadSelection() {
		adapter.exitSelectMode();
	}

	/**
	 * Ignores its flag and always ends select mode once moveImages calls back.
	 */
	private void refreshAfterAction(boolean modify) {
		adapter.exitSelectMode();
	}

	private void handleMenuAction(MenuItem2 menuItem) {
		// A copy of the selection is taken before any action runs.
		ArrayList<ImageEntity> selected = new ArrayList<>(adapter.getSelectManager().getSelectedImages());
		if (menuItem.getMenuId() == StringIds2.copyTo) {
			MoveToAlbumActivity.start(activity, selected, true);
		} else if (menuItem.getMenuId() == StringIds2.moveTo) {
			MoveToAlbumActivity.start(activity, selected, false);
		} else if (menuItem.getMenuId() == StringIds2.addToPrivate) {
			activity.checkPrivacyBeforeAction(selected, this::reloadSelection);
		} else if (menuItem.getMenuId() == StringIds2.unmark || menuItem.getMenuId() == StringIds2.mark) {
			// Passes the opposite of allSelected. With unmark shown (allSelected true) the state
			// is set to false, and with mark it is set to true. Select mode ends only when the
			// call returns true.
			if (ImageOperations.setRecycleState(activity, selected, !allSelected)) {
				adapter.exitSelectMode();
			}
		} else if (menuItem.getMenuId() == StringIds2.toggleOn || menuItem.getMenuId() == StringIds2.toggleOff) {
			// toggleOn (copy to album) passes copy = true to moveImages; toggleOff passes false.
			boolean copy = menuItem.getMenuId() == StringIds2.toggleOn;
			activity.moveImages(selected, copy, this::refreshAfterAction);
		} else if (menuItem.getMenuId() == StringIds2.details) {
			DetailActivity.startDetail(activity, selected);
		}
	}

	private void resetTitle() {
		// Resets the bar to zero selected and an unchecked select-all; it runs on every select
		// mode change.
		countView.setText(activity.getString(StringIds2.selectedCount, 0));
		selectAllView.setSelected(false);
	}

	@Override
	public int getImageIndex(ImageEntity imageEntity) {
		// Returns 0 before setup, and returns a negative index without scrolling.
		if (adapter == null || recyclerView == null) return 0;
		int index = adapter.indexOfImage(imageEntity);
		if (index >= 0) recyclerView.scrollToPosition(index);
		return index;
	}

	@Override
	public void onSelectedCountChange(int count) {
		countView.setText(activity.getString(StringIds2.selectedCount, count));
		// Select-all shows as checked only when the count equals every image, for example 12 of
		// 12.
		selectAllView.setSelected(count == adapter.countImages());
		allSelected = adapter.getSelectManager().isAllSelected();
	}

	@Override
	public void attach(ViewGroup viewGroup) {
		super.attach(viewGroup);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onSelectModeChange(boolean selectMode) {
		// The activity must be a VideoAlbumActivity. Its content visibility follows select mode,
		// and the title is reset on every change.
		refreshLayout.setSelectModel(selectMode);
		((VideoAlbumActivity) activity).setContentVisible(selectMode);
		resetTitle();
	}

	@Override
	public List<MenuItem2> getGroupMenuItems() {
		// The sort and view mode items are created hidden; the other four are shown.
		List<MenuItem2> menuItems = new ArrayList<>();
		menuItems.add(MenuItem2.createFromResId(StringIds2.select));
		menuItems.add(MenuItem2.createHidden(StringIds2.sortBy));
		menuItems.add(MenuItem2.createHidden(StringIds2.viewMode));
		menuItems.add(MenuItem2.createFromResId(StringIds2.settings));
		menuItems.add(MenuItem2.createFromResId(StringIds2.lock));
		menuItems.add(MenuItem2.createFromResId(StringIds2.slideshow));
		return menuItems;
	}

	@Override
	public List<MenuItem2> getImageMenuItems() {
		List<ImageEntity> selected = adapter.getSelectManager().getSelectedImages();
		List<MenuItem2> menuItems = new ArrayList<>();
		menuItems.add(MenuItem2.createFromResId(StringIds2.copyTo));
		menuItems.add(MenuItem2.createFromResId(StringIds2.moveTo));
		menuItems.add(MenuItem2.createFromResId(StringIds2.addToPrivate));
		menuItems.add(MenuItem2.createFromResId(allSelected ? StringIds2.unmark : StringIds2.mark));
		// toggleOn is offered when AlbumHelper.hasUnnamedImage is true for the selection, and
		// toggleOff otherwise.
		if (AlbumHelper.hasUnnamedImage(selected)) {
			menuItems.add(MenuItem2.createFromResId(StringIds2.toggleOn));
		} else {
			menuItems.add(MenuItem2.createFromResId(StringIds2.toggleOff));
		}
		menuItems.add(MenuItem2.createFromResId(StringIds2.details));
		return menuItems;
	}

	@Override
	public void refreshCheckedItems() {
		adapter.refreshChecked();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == IdRes.selectAll) {
			// Passes the inverse of the button's current state, so each click flips between
			// selecting all and selecting none.
			adapter.selectAll(!view.isSelected());
		} else if (view.getId() == IdRes.delete) {
			List<ImageEntity> selected = new ArrayList<>(adapter.getSelectManager().getSelectedImages());
			if (selected.isEmpty()) {
				ToastUtils.showToast(activity, StringIds2.noSelection);
				return;
			}
			ImageOperations.deleteImages(activity, selected, this::refreshAfterSelect);
		} else if (view.getId() != IdRes.share) {
			if (view.getId() == IdRes.more) {
				if (adapter.getSelectManager().getSelectedImages().isEmpty()) {
					ToastUtils.showToast(activity, StringIds2.noSelection);
					return;
				}
				new PhotoMenu(activity, this).show(view);
			}
		} else if (adapter.getSelectManager().getSelectedImages().isEmpty()) {
			ToastUtils.showToast(activity, StringIds2.noSelection);
		} else {
			// Share receives the full entity list together with the SelectManager, not a copied
			// selection.
			ShareActivity.start(activity, adapter.getImageEntities(), adapter.getSelectManager());
		}
	}

	@Subscribe
	public void onColumnsChange(ListColumnsEvent event) {
		if (layoutManager != null) {
			layoutManager.setSpanCount(GridConfig.getInstance().getVideoColumns());
			// After the span count changes, every item is rebound.
			adapter.notifyDataSetChanged();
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
	public void onDataChange(VideoChangeEvent event) {
		refreshData();
	}

	@Override
	public void onMenuItemClick(MenuItem2 menuItem, View itemView) {
		if (menuItem.getMenuId() == StringIds2.select) {
			// Select, slideshow and lock each show the noMedia toast instead of acting when the
			// page has no items.
			if (adapter.getImageList().size() == 0) {
				ToastUtils.showToast(activity, StringIds2.noMedia);
			} else {
				adapter.enterSelectMode();
			}
		} else if (menuItem.getMenuId() == StringIds2.slideshow) {
			if (adapter.getImageList().size() == 0) {
				ToastUtils.showToast(activity, StringIds2.noMedia);
			} else {
				((BasePreviewActivity) activity).showPreviewInGroup(adapter.getImageEntities(), null);
			}
		} else if (menuItem.getMenuId() == StringIds2.lock) {
			List<ImageEntity> list = adapter.getImageEntities();
			if (list.size() == 0) {
				ToastUtils.showToast(activity, StringIds2.noMedia);
			} else {
				// Lock passes the group's bucket name and all entities, with an empty completion
				// callback.
				activity.verifyWithPassword(group.getBucketName(), list, true, () -> {});
			}
		} else {
			// Any other id goes to handleMenuAction, which ignores ids it does not match.
			handleMenuAction(menuItem);
		}
	}

	@Override
	protected Object getData() {
		return ImageDatabase.getInstance().getGroupMediaList(group);
	}

	@Override
	public boolean isReady() {
		// Clears the selection and returns true only when something is selected; otherwise returns
		// false.
		if (adapter.getSelectManager().hasSelection()) {
			adapter.exitSelectMode();
			return true;
		}
		return false;
	}

	@Override
	protected void onLoaded(Object data) {
		imageList.clear();
		// Unchecked cast, so getData must return a List of BaseImageEntity; the same list object
		// goes to the adapter every time.
		imageList.addAll((List<BaseImageEntity>) data);
		adapter.setImageList(imageList);
		// Only the first load defers to scrollToStart; later loads just set the empty view.
		if (firstLoad) {
			recyclerView.post(this::scrollToStart);
		} else {
			recyclerView.setEmptyView(emptyView);
		}
		((VideoAlbumActivity) activity).updateCountText(adapter.countImages());
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}
}
