/*
 * Shows the images of one privacy album in a grid backed by ImageAdapter. The base constructor
 * calls initAdapter, which sets up the grid and adapter and starts reload. getData reads from
 * HideDbManager and sorts the images. onLoaded installs them, reports the count to
 * AlbumPrivacyActivity, or finishes the activity when an ordinary album is empty.
 */
package app.gallery.ui2;

import androidx.recyclerview.widget.GridLayoutManager;

import app.database3.HideDbManager;

import app.gallery.adapter.ImageAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class PrivacyAlbumPage2 extends PrivacyGroupPage {

   /**
    * These fields must stay without initializers: the base constructor runs initAdapter before
    * subclass initializers, and an initializer would overwrite the values it set.
    */
   private ImageAdapter adapter;
   private GridLayoutManager layoutManager;

   public PrivacyAlbumPage2(BaseActivity activity, GroupEntity entityData) {
      super(activity, entityData);
   }

   /**
    * With showHidden this jumps to the last position, otherwise to the first, and it clears the
    * base flag so later loads keep their place.
    */
   private void scrollToStart() {
      this.recyclerView.scrollToPosition(AppFlags.showHidden ? this.adapter.getItemCount() - 1 : 0);
      this.scrollOnLoad = false;
   }

   @Override
   public int getImageIndex(ImageEntity imageEntity) {
      if (this.adapter == null || this.recyclerView == null) {
         return 0;
      }
      int index = this.adapter.indexOf(imageEntity);
      if (index >= 0) {
         this.recyclerView.scrollToPosition(index);
      }
      return index;
   }

   @Override
   public void onEmptyAction() {
      if (this.adapter != null) {
         this.adapter.clearSelection();
      }
   }

   @Override
   public void setSelectEnabled(boolean enable) {
      if (this.adapter != null) {
         this.adapter.setSelectMode(enable);
      }
   }

   @Override
   public List<ImageEntity> getImageItems() {
      return this.adapter.getImageList();
   }

   @Override
   public SelectionManager getAdapterState() {
      return this.adapter.getSelectionHelper();
   }

   @Override
   public List<ImageEntity> getSelectedItems() {
      return this.adapter.getSelectionHelper().getSelected();
   }

   @Override
   protected void initAdapter() {
      this.layoutManager = new GridLayoutManager(this.activity, GridConfig.getInstance().getColumns());
      this.recyclerView.setLayoutManager(this.layoutManager);
      if (this.adapter == null) {
         this.adapter = new ImageAdapter(this.activity, null);
         this.adapter.attachLayouts(this.selectLayout, this.recyclerView);
         this.recyclerView.setAdapter(this.adapter);
         this.adapter.getSelectionHelper().setListener(this);
      }
      this.reload();
   }

   @Override
   public void redrawChecks() {
      if (this.adapter != null) {
         this.adapter.refreshChecks();
      }
   }

   /**
    * Changes the span count in place and rebinds all items so they take the new cell width.
    */
   @Override
   public void notifyLayoutChange() {
      if (this.layoutManager != null) {
         this.layoutManager.setSpanCount(GridConfig.getInstance().getColumns());
         this.adapter.notifyDataSetChanged();
      }
   }

   @Override
   public void clearSelection() {
      if (this.adapter != null) {
         this.adapter.selectAll();
      }
   }

   /**
    * The default privacy album lists images outside albums; any other album lists its bucket with
    * date labels. A sort type above 0 stored on the group wins together with its own order;
    * otherwise the privacy grid preferences apply.
    */
   @Override
   protected Object getData() {
      List<ImageEntity> items;
      if (this.isPrivacyAlbum()) {
         items = HideDbManager.getInstance().getImagesExcludingAlbums(true);
      } else {
         items = HideDbManager.getInstance().getAlbumImagesWithDateLabels(this.group.getBucketName(), true);
      }
      int sortType;
      boolean isDesc;
      if (this.group.getImageSortType() > 0) {
         sortType = this.group.getImageSortType();
         isDesc = this.group.isImageSortDesc();
      } else {
         sortType = AppPreferences.getInstance().getPrivateGridSortType();
         isDesc = AppPreferences.getInstance().isPrivacyGridSortReverse();
      }
      AlbumHelper.sortImages(items, sortType, isDesc);
      return items;
   }

   /**
    * An empty ordinary album closes the activity instead of showing an empty grid. The refresh
    * spinner is stopped once the list is shown.
    */
   @Override
   protected void onLoaded(Object params) {
      List<ImageEntity> items = (List<ImageEntity>) params;
      if (!this.isPrivacyAlbum() && items.isEmpty()) {
         this.activity.finish();
         return;
      }
      this.adapter.setImages(items);
      this.recyclerView.setEmptyView(this.emptyView);
      if (this.scrollOnLoad) {
         this.recyclerView.post(this::scrollToStart);
      }
      ((AlbumPrivacyActivity) this.activity).setImageCount(items.size());
      if (this.refreshLayout != null) {
         this.refreshLayout.setRefreshing(false);
      }
   }
}
