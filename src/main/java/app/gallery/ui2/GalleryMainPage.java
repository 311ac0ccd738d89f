/*
 * Runs the main photo grid page. It builds a selection title bar and a grid whose
 * GroupImageAdapter reports selection changes back through onCountChanged and onSelectModeChange.
 * loadData reads two slices from ImageDatabase, joins them where a group crosses the slice
 * boundary, and may first post a quick partial list through scheduleMerge. onResult then installs
 * the full list unless it is older than the last partial refresh. EventBus events arrive only
 * between attach and onDetach, and they reload, rescale or re-pad the grid; a RefreshCountEvent
 * only stores pendingRefresh for the next load.
 */
package app.gallery.ui2;

import org.greenrobot.eventbus.Subscribe;
import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.ImageDatabase;

import app.gallery.adapter.GroupImageAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.FolderPickerDialog;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.expandview.ExpandLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import dialogs.DetailDialog;

import event.ConfigChangeEvent;
import event.DataEvent;
import event.DateViewEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;
import event.ListColumnsEvent;
import event.PaddingEvent;
import event.PermissionEvent;
import event.RefreshCountEvent;
import event.ReloadEvent;
import event.SlideModeEvent;

import config.GridSpacingUtils;

import app.util2.DensityUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryMainPage extends BaseAlbumPage implements SelectionManager.ImageSelectListener {

   /**
    * Set from the caller argument on every onResult; select-all is refused with a toast while it
    * is false, and the expand counts are shown only while it is true.
    */
   protected boolean hasData;
   /**
    * Cached from the selection manager on each count change; it picks mark_off over mark_on in the
    * image menu, and its inverse is passed to ImageOperations.setRecycleState.
    */
   private boolean mediaOnly;
   private TextView titleView;
   private View selectModeView;
   private ColorImageView selectAllButton;
   private GroupImageAdapter adapter;
   private LottieAnimationView loadingView;
   private GalleryRecyclerView recyclerView;
   private SlidingSelectLayout selectLayout;
   private View emptyView;
   private GridLayoutManager layoutManager;
   /**
    * When true, the next onResult posts a scroll to the list edge; scrollToEdge clears it, and
    * only reload, date-view and slide-mode events set it again, so plain data changes keep the
    * position.
    */
   private boolean needScroll = true;
   private ExpandLayout expandLayout;
   private View permissionView;
   private boolean inSelectMode = false;

   /**
    * Count from the latest RefreshCountEvent; a value from 1 to 199 makes loadData read from a
    * nonzero offset and lets one partial update through applyRefresh, which resets it to 0.
    */
   private int pendingRefresh = 0;
   /**
    * Request time of the last applied partial refresh; onResult drops any full result whose
    * timestamp is earlier.
    */
   private long lastRefreshTime = 0;

   /**
    * initViews must run first, because initRecyclerView uses the loading view, grid and sliding
    * layout that it looks up.
    */
   public GalleryMainPage(BaseGalleryActivity activity) {
      super(activity);
      this.initViews();
      this.initRecyclerView();
   }

   /**
    * Splices a fresh slice into the old list at the first entry they share and posts the result to
    * the UI thread. With showHidden the slice's second entry is searched: old [A,B,C,D] and new
    * [G,C,Y] give index 2 and [A,B,C,Y]. Otherwise the slice's last entry is searched: old
    * [A,B,C,D] and new [X,B] give index 1 and [X,B,C,D]. If the entry is not found, nothing is
    * posted. newList needs two entries with showHidden and one otherwise, or get throws.
    */
   private void scheduleMerge(List<BaseImageEntity> oldList, List<BaseImageEntity> newList, long requestTime) {
      int mergeAt;
      if (AppFlags.showHidden) {
         mergeAt = oldList.indexOf(newList.get(1));
      } else {
         mergeAt = oldList.indexOf(newList.get(newList.size() - 1));
      }
      if (mergeAt != -1) {
         List<BaseImageEntity> merged = new ArrayList<>();
         if (AppFlags.showHidden) {
            merged.addAll(oldList.subList(0, mergeAt));
            merged.addAll(newList.subList(1, newList.size()));
         } else {
            merged.addAll(newList);
            merged.addAll(oldList.subList(mergeAt + 1, oldList.size()));
         }
         this.activity.runOnUiThread(() -> applyRefresh(merged, requestTime));
      }
   }

   /**
    * The loading animation plays until onResult gets data. The adapter and its selection listener
    * are created only once, and the section decoration receives the adapter for both of its
    * arguments.
    */
   private void initRecyclerView() {
      loadingView.setVisibility(View.VISIBLE);
      loadingView.playAnimation();
      this.layoutManager = new GridLayoutManager(this.activity, GridConfig.getInstance().getColumns());
      this.recyclerView.setLayoutManager(this.layoutManager);
      if (this.adapter == null) {
         this.adapter = new GroupImageAdapter(this.activity, null);
         this.adapter.bindSlidingLayout(this.selectLayout, this.recyclerView);
         this.recyclerView.setAdapter(this.adapter);
         this.adapter.getSelectManager().setListener(this);
      }
      this.recyclerView.addItemDecoration(new SectionDecoration(this.activity, this.adapter, this.adapter));
   }

   private void initViews() {
      // The select bar is the page's root view, which the screen shows in its title flipper in selection mode.
      this.rootView = this.selectModeView = this.activity.getLayoutInflater().inflate(StringIds.select_title_bar, null);
      this.selectAllButton = this.selectModeView.findViewById(IdRes.select_all);
      this.selectAllButton.setBackgroundView(this.selectModeView.findViewById(IdRes.select_all_bg));
      this.selectAllButton.setOnClickListener(this);
      this.titleView = this.selectModeView.findViewById(IdRes.select_count);
      this.selectModeView.findViewById(IdRes.delete).setOnClickListener(this);
      this.selectModeView.findViewById(IdRes.share).setOnClickListener(this);
      this.selectModeView.findViewById(IdRes.more).setOnClickListener(this);
      this.view = this.activity.getLayoutInflater().inflate(StringIds.page_gallery, null);
      this.permissionView = this.view.findViewById(IdRes.permission_layout);
      this.view.findViewById(IdRes.permission_allow).setOnClickListener(this);

      this.selectLayout = this.view.findViewById(IdRes.sliding_select_layout);
      this.loadingView = this.view.findViewById(IdRes.loading_view);
      this.recyclerView = this.view.findViewById(IdRes.recycler_view);
      this.recyclerView.addItemDecoration(new SpacingDecoration(2));
      this.recyclerView.setPadding(0, 0, 0, DensityUtils.dp2px(this.activity, 56.0F));
      this.recyclerView.setVisibility(View.GONE);
      this.emptyView = this.view.findViewById(IdRes.empty_view);
      this.expandLayout = this.view.findViewById(IdRes.expand_layout);
      this.expandLayout.setChildView(this.recyclerView);
   }

   /**
    * Installs the partial list only while a refresh count is pending, and resetting the count
    * makes a second posted merge a no-op. Storing requestTime makes onResult discard full results
    * from loads that started earlier. The comparison is strict, so the full result of this same
    * load is still applied.
    */
   private void applyRefresh(List<BaseImageEntity> newData, long requestTime) {
      if (pendingRefresh != 0) {
         adapter.setImageList(newData);
         lastRefreshTime = requestTime;
         pendingRefresh = 0;
      }
   }

   /**
    * These callbacks go to the activity and to ImageOperations. The first three leave select mode
    * whatever the flag says; refreshOnChecked leaves it only when needRefresh is true.
    */
   private void refreshOnToggle(boolean needRefresh) {
      adapter.exitSelectMode();
   }

   private void refreshOnDone() {
      adapter.exitSelectMode();
   }

   private void refreshOnResult(boolean needRefresh) {
      adapter.exitSelectMode();
   }

   private void refreshOnChecked(boolean needRefresh) {
      if (needRefresh) {
         adapter.exitSelectMode();
      }
   }

   /**
    * With showHidden this scrolls to the last adapter position, otherwise to the first.
    */
   private void scrollToEdge() {
      recyclerView.scrollToPosition(AppFlags.showHidden ? adapter.getItemCount() - 1 : 0);
      needScroll = false;
   }

   /**
    * Acts on a copy of the selection. Rename and set_as read only the first entry, and the image
    * menu offers them only for a single selection. For the state items, the boolean says whether
    * state_apply was chosen. For the mark items, select mode ends only if setRecycleState returns
    * true.
    */
   private void handleMenuAction(MenuItem2 item) {
      List<ImageEntity> selected = new ArrayList<>(adapter.getSelectManager().getSelected());
      if (item.getMenuId() == StringIds2.copy_to_album) {
         MoveToAlbumActivity.start(activity, selected, true);
      } else if (item.getMenuId() == StringIds2.move_to_album) {
         MoveToAlbumActivity.start(activity, selected, false);
      } else if (item.getMenuId() == StringIds2.rename) {
         activity.showImageNameDialog(selected.get(0), this::refreshOnToggle);
      } else if (item.getMenuId() == StringIds2.privacy) {
         activity.checkPrivacyBeforeAction(selected, this::refreshOnDone);
      } else if (item.getMenuId() == StringIds2.mark_off || item.getMenuId() == StringIds2.mark_on) {
         if (ImageOperations.setRecycleState(activity, selected, !mediaOnly)) {
            adapter.exitSelectMode();
         }
      } else if (item.getMenuId() == StringIds2.collage) {
         ImageOperations.pickForCollage(activity, selected);
      } else if (item.getMenuId() == StringIds2.set_as) {
         ImageOperations.setAsWallpaper(activity, selected.get(0));
      } else if (item.getMenuId() == StringIds2.state_apply || item.getMenuId() == StringIds2.state_clear) {
         activity.moveImages(selected, item.getMenuId() == StringIds2.state_apply, this::refreshOnResult);
      } else if (item.getMenuId() == StringIds2.details) {
         DetailActivity.startDetail(activity, selected);
      }
   }

   private void setSelectAllState(boolean selected) {
      selectAllButton.setSelected(selected);
   }

   private void resetTitle() {
      titleView.setText(this.activity.getString(StringIds2.selected_count, 0));
      selectAllButton.setSelected(false);
   }

   /**
    * Returns 0 before the adapter or grid exists. Otherwise it returns the adapter's index and
    * scrolls only when that index is zero or more, so a negative value is passed back unchanged.
    */
   @Override
   public int getImageIndex(ImageEntity imageEntity) {
      if (this.adapter == null || this.recyclerView == null) {
         return 0;
      }
      int index = adapter.indexOfImage(imageEntity);
      if (index >= 0) {
         recyclerView.scrollToPosition(index);
      }
      return index;
   }

   /**
    * When the boundary entries of the two slices share a path, this keeps that group once. It
    * walks back from upper's second-to-last entry to the nearest entry whose isSelected() is true;
    * for size 5 it checks indices 3, 2, 1, 0. It appends lower's first group's images to that
    * entry, then removes lower's first entry even if no match was found. Empty lists or different
    * paths leave both lists untouched. Both entries involved must be ImageGroupEntity instances,
    * or the casts throw.
    */
   public void mergeGroupBoundary(List<BaseImageEntity> upper, List<BaseImageEntity> lower) {
      if (upper.isEmpty() || lower.isEmpty() || !upper.get(upper.size() - 1).getPath().equals(lower.get(0).getPath())) {
         return;
      }
      for (int i = 2; i <= upper.size(); i++) {
         if (upper.get(upper.size() - i).isSelected()) {
            ((ImageGroupEntity) upper.get(upper.size() - i)).getImages().addAll(((ImageGroupEntity) lower.get(0)).getImages());
            break;
         }
      }
      lower.remove(0);
   }

   /**
    * true reads getLatestImages and false reads getImagesFromOffset; loadData calls this once with
    * AppFlags.showHidden and once with its negation.
    */
   public List<BaseImageEntity> loadEntities(boolean showHidden, int offset) {
      if (showHidden) {
         return ImageDatabase.getInstance().getLatestImages(offset);
      }
      return ImageDatabase.getInstance().getImagesFromOffset(offset);
   }

   /**
    * Ignored in select mode, so onSelectModeChange alone controls expanding during selection.
    */
   public void setExpandEnabled(boolean enable) {
      if (this.expandLayout == null || this.inSelectMode) {
         return;
      }
      this.expandLayout.setExpandEnabled(enable);
   }

   /**
    * Marks select-all when the count equals all images, e.g. 12 of 12; with no images, a count of
    * 0 also marks it.
    */
   @Override
   public void onCountChanged(int count) {
      this.titleView.setText(this.activity.getString(StringIds2.selected_count, count));
      setSelectAllState(count == this.adapter.countImages());
      mediaOnly = this.adapter.getSelectManager().isMediaOnly();
   }

   @Override
   public void attach(ViewGroup parent) {
      super.attach(parent);
      EventBus.getDefault().register(this);
   }

   @Override
   public void onDetach() {
      EventBus.getDefault().unregister(this);
      super.onDetach();
   }

   /**
    * The activity must implement ItemOperationListener, or the cast throws. Selecting disables
    * expanding, leaving re-enables it, and the title resets either way.
    */
   @Override
   public void onSelectModeChange(boolean selectMode) {
      ((listener.ItemOperationListener)activity).onSelectModeChange(selectMode);
      resetTitle();
      inSelectMode = selectMode;
      this.expandLayout.setExpandEnabled(!selectMode);
   }

   /**
    * view_mode, columns and sort_by are added through createHidden, and trash is omitted when
    * preferences hide it.
    */
   @Override
   public List<MenuItem2> getGroupMenuItems() {
      List<MenuItem2> items = new ArrayList<MenuItem2>();
      items.add(MenuItem2.createFromResId(StringIds2.select));
      items.add(MenuItem2.createFromResId(StringIds2.group_option));
      items.add(MenuItem2.createHidden(StringIds2.view_mode));
      items.add(MenuItem2.createHidden(StringIds2.columns));
      items.add(MenuItem2.createHidden(StringIds2.sort_by));
      items.add(MenuItem2.createFromResId(StringIds2.preview));
      if (!AppPreferences.getInstance().isHideTrash()) {
         items.add(MenuItem2.createFromResId(StringIds2.trash));
      }
      items.add(MenuItem2.createFromResId(StringIds2.more_option));
      return items;
   }

   /**
    * Depends on the current selection. rename needs exactly one image, and set_as needs one image
    * for which containsDisplayableImage is false. collage is added unless noImageFlagged is true.
    * state_apply replaces state_clear when hasUnnamedImage is true.
    */
   @Override
   public List<MenuItem2> getImageMenuItems() {
      List<ImageEntity> selectedImages = this.adapter.getSelectManager().getSelected();
      List<MenuItem2> items = new ArrayList<>();
      items.add(MenuItem2.createFromResId(StringIds2.copy_to_album));
      items.add(MenuItem2.createFromResId(StringIds2.move_to_album));
      if (selectedImages.size() == 1) {
         items.add(MenuItem2.createFromResId(StringIds2.rename));
      }
      items.add(MenuItem2.createFromResId(StringIds2.privacy));
      items.add(MenuItem2.createFromResId(mediaOnly ? StringIds2.mark_off : StringIds2.mark_on));
      if (!AlbumHelper.noImageFlagged(selectedImages)) {
         items.add(MenuItem2.createFromResId(StringIds2.collage));
      }
      if (selectedImages.size() == 1 && !AlbumHelper.containsDisplayableImage(selectedImages)) {
         items.add(MenuItem2.createFromResId(StringIds2.set_as));
      }
      if (AlbumHelper.hasUnnamedImage(selectedImages)) {
         items.add(MenuItem2.createFromResId(StringIds2.state_apply));
      } else {
         items.add(MenuItem2.createFromResId(StringIds2.state_clear));
      }
      items.add(MenuItem2.createFromResId(StringIds2.details));
      return items;
   }

   /**
    * Only redraws selection checks; unlike reload it does not query the database.
    */
   @Override
   public void reloadData() {
      this.adapter.refreshChecked();
   }

   /**
    * isFastClick drops rapid repeat clicks. Select-all passes the inverse of the button's state,
    * so each click toggles it. Delete, share and more show a toast while nothing is selected.
    * Share receives the whole entity list together with the selection manager.
    */
   @Override
   public void onClick(View v) {
      if (ViewUtils.isFastClick()) {
         return;
      }
      int vid = v.getId();
      if (vid == IdRes.select_all) {
         if (!this.hasData) {
            app.gallery.ui.ToastUtils.showTopToastRes(this.activity, StringIds2.no_data);
            return;
         }
         this.adapter.selectAll(!v.isSelected());
      } else if (vid == IdRes.permission_allow) {
         GridSpacingUtils.request(this.activity, 2000, 3, new FolderPickerDialog());
      } else if (vid == IdRes.delete) {
         List<ImageEntity> selected = new ArrayList<>(this.adapter.getSelectManager().getSelected());
         if (selected.isEmpty()) {
            ToastUtils.show(this.activity, StringIds2.none_selected);
            return;
         }
         ImageOperations.deleteImages(this.activity, selected, this::refreshOnChecked);
      } else if (vid == IdRes.share) {
         if (this.adapter.getSelectManager().getSelected().isEmpty()) {
            ToastUtils.show(this.activity, StringIds2.none_selected);
            return;
         }
         ShareActivity.start(this.activity, this.adapter.getImageEntities(), this.adapter.getSelectManager());
      } else if (vid == IdRes.more) {
         if (this.adapter.getSelectManager().getSelected().isEmpty()) {
            ToastUtils.show(this.activity, StringIds2.none_selected);
            return;
         }
         new PhotoMenu(this.activity, this).show(v);
      }
   }

   @Subscribe
   public void onColumnsChange(ListColumnsEvent event) {
      if (this.layoutManager != null) {
         this.layoutManager.setSpanCount(GridConfig.getInstance().getColumns());
         this.adapter.refreshChecked();
      }
   }

   @Subscribe
   public void onConfigChange(ConfigChangeEvent event) {
      this.expandLayout.regainView();
   }

   @Subscribe
   public void onDataChange(DataEvent event) {
      this.reload();
   }

   @Subscribe
   public void onDataChange(ImageChangeEvent event) {
      this.reload();
   }

   /**
    * Only records the count; no load starts here, so it shapes the offset of the next loadData
    * triggered by another event.
    */
   @Subscribe
   public void onDataChange(RefreshCountEvent event) {
      pendingRefresh = event.getCount();
   }

   /**
    * Unlike data and image changes, reload, date-view and slide-mode events also request a scroll
    * to the edge.
    */
   @Subscribe
   public void onDataChange(ReloadEvent event) {
      needScroll = true;
      this.reload();
   }

   @Subscribe
   public void onDateViewChange(DateViewEvent event) {
      needScroll = true;
      this.reload();
   }

   /**
    * The float padding is truncated to int and used both as bottom padding and as the topping
    * bottom padding.
    */
   @Subscribe
   public void onPaddingBottom(PaddingEvent event) {
      recyclerView.setPadding(0, 0, 0, (int) event.getPadding());
      recyclerView.setToppingBottomPadding((int) event.getPadding());
   }

   @Subscribe
   public void onPermissionAccess(PermissionEvent event) {
      if (this.permissionView != null) {
         this.permissionView.setVisibility(View.GONE);
      }
   }

   @Subscribe
   public void onSlideModeChange(SlideModeEvent event) {
      needScroll = true;
      this.reload();
   }

   @Override
   public void reload() {
      load(AppFlags.fullscreen);
   }

   /**
    * select and preview are refused while the adapter holds no entities, and preview needs a
    * BasePreviewActivity. Every other id falls through to handleMenuAction.
    */
   @Override
   public void onMenuItemClick(MenuItem2 menuItem, View anchorView) {
      if (menuItem.getMenuId() == StringIds2.select) {
         if (this.adapter.getImageEntities().isEmpty()) {
            ToastUtils.show(this.activity, StringIds2.no_images);
            return;
         }
         this.adapter.enterSelectMode();
      } else if (menuItem.getMenuId() == StringIds2.view_mode) {
         DetailDialog.showViewModeDialog(this.activity);
      } else if (menuItem.getMenuId() == StringIds2.columns) {
         DetailDialog.showColumnsDialog(this.activity, 1);
      } else if (menuItem.getMenuId() == StringIds2.sort_by) {
         DetailDialog.showSortDialog(this.activity);
      } else if (menuItem.getMenuId() == StringIds2.preview) {
         if (this.adapter.getImageEntities().isEmpty()) {
            ToastUtils.show(this.activity, StringIds2.no_images);
            return;
         }
         ((BasePreviewActivity)this.activity).showPreviewInGroup(this.adapter.getImageEntities(), null);
      } else {
         this.handleMenuAction(menuItem);
      }
   }

   /**
    * The offset is 0 unless pendingRefresh is from 1 to 199. In that case it is 200, or, with
    * showHidden and existing data, countImages() + pendingRefresh - 200, e.g. 500 + 3 - 200 = 303.
    * The first slice, read with the opposite flag, may be spliced in early through scheduleMerge.
    * Both slices are then joined by mergeGroupBoundary; the second slice comes first only with
    * showHidden.
    */
   @Override
   protected Object loadData(Object arg) {
      LoadResult result = new LoadResult();
      result.items = new ArrayList<>();
      result.timestamp = System.currentTimeMillis();
      List<BaseImageEntity> originalData = new ArrayList<>(adapter.getImageList());

      int currentOffset = 0;

      if (AppFlags.showHidden && !originalData.isEmpty()) {
         currentOffset = adapter.countImages() + pendingRefresh - 200;
      } else {
         currentOffset = 200;
      }

      if (pendingRefresh <= 0 || pendingRefresh >= 200) {
         currentOffset = 0;
      }

      List<BaseImageEntity> imagesSmallSliceFromTail = loadEntities(!AppFlags.showHidden, currentOffset);
      // An early splice needs an existing list and a slice that does not start at offset 0.
      if (!originalData.isEmpty() && currentOffset != 0) {
         scheduleMerge(originalData, imagesSmallSliceFromTail, result.timestamp);
      }
      List<BaseImageEntity> imagesBigSliceFromIndex = loadEntities(AppFlags.showHidden, currentOffset);
      if (AppFlags.showHidden) {
         mergeGroupBoundary(imagesBigSliceFromIndex, imagesSmallSliceFromTail);
         result.items.addAll(imagesBigSliceFromIndex);
         result.items.addAll(imagesSmallSliceFromTail);
      } else {
         mergeGroupBoundary(imagesSmallSliceFromTail, imagesBigSliceFromIndex);
         result.items.addAll(imagesSmallSliceFromTail);
         result.items.addAll(imagesBigSliceFromIndex);
      }
      result.groups = AlbumHelper.getAllAlbums();
      return result;
   }

   /**
    * While selecting, this leaves select mode and returns true; otherwise it changes nothing and
    * returns false.
    */
   @Override
   public boolean isReady() {
      if (this.adapter.getSelectManager().isSelectMode()) {
         this.adapter.exitSelectMode();
         return true;
      }
      return false;
   }

   /**
    * The album list is stored before the stale check, so it updates even when the items are
    * dropped. hasData is assigned on every call because the left side of the || always runs. The
    * scroll is posted so it runs on a later UI pass, after the new list is set.
    */
   @Override
   protected void onResult(Object caller, Object result) {
      LoadResult data = (LoadResult) result;
      List<BaseImageEntity> items = data.items;
      AlbumHelper.groupList = data.groups;
      if (data.timestamp < lastRefreshTime) {
         return; // Discard stale job results
      }
      adapter.setImageList(items);
      if ((hasData = (Boolean) caller) || !items.isEmpty()) {
         this.loadingView.pauseAnimation();
         this.loadingView.setVisibility(View.GONE);
         this.recyclerView.setEmptyView(this.emptyView);
      }
      if (needScroll) {
         this.recyclerView.post(this::scrollToEdge);
      }
      if (hasData) {
         expandLayout.setCounts(adapter.countLocked(), adapter.countUnlocked());
         expandLayout.showBottom(AppFlags.showHidden);
      }
      ((listener.ItemOperationListener)activity).onImageCountChanged(items.size());
      if (GridSpacingUtils.isDenied(this.activity, 3)) {
         this.permissionView.setVisibility(View.VISIBLE);
      } else {
         this.permissionView.setVisibility(View.GONE);
      }
   }

   /**
    * Carries one load's items, albums and start time from loadData to onResult.
    */
   static class LoadResult {
      List<BaseImageEntity> items;
      List<GroupEntity> groups;
      long timestamp;
   }
}
