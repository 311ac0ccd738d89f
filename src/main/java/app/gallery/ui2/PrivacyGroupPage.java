/*
 * Base for privacy album pages. The constructor stores the group, inflates the page through
 * initViews and then calls the subclass initAdapter, so a subclass can rely on the grid, sliding
 * layout and refresh layout being set. Count and select-mode callbacks are forwarded to the
 * activity, which must be an AlbumPrivacyActivity or the casts throw. The empty view's add button
 * opens AddPrivacyActivity for this album.
 */
package app.gallery.ui2;

import android.view.View;

import app.gallery.album.SelectionManager;
import app.gallery.ui.ViewUtils;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.spacing.ListSpacingDecoration;

import java.util.List;

public abstract class PrivacyGroupPage extends BaseAlbumPage implements SelectionManager.ImageSelectListener {

   protected final GroupEntity group;
   protected AutoRefreshLayout refreshLayout;
   protected GalleryRecyclerView recyclerView;
   protected View emptyView;
   /**
    * Requests a scroll after loading; PrivacyAlbumPage2 clears it once it has scrolled.
    */
   protected boolean scrollOnLoad = true;
   protected SlidingSelectLayout selectLayout;

   public PrivacyGroupPage(BaseActivity activity, GroupEntity entityData) {
      super(activity);
      this.group = entityData;
      this.initViews();
      this.initAdapter();
   }

   /**
    * The empty view is set up for the privacy album title whatever group this page shows.
    */
   private void initViews() {
      this.view = this.activity.getLayoutInflater().inflate(StringIds.page_privacy_album, null);
      this.refreshLayout = this.view.findViewById(IdRes.refresh_layout);
      this.selectLayout = this.view.findViewById(IdRes.sliding_select_layout);
      this.recyclerView = this.view.findViewById(IdRes.recycler_view);
      this.refreshLayout.setTargetView(this.recyclerView);
      this.recyclerView.addItemDecoration(new SpacingDecoration(2));
      this.recyclerView.addItemDecoration(new ListSpacingDecoration());
      this.recyclerView.setVisibility(View.GONE);
      this.emptyView = this.view.findViewById(IdRes.empty_view);
      this.emptyView.findViewById(IdRes.empty_add).setOnClickListener(this);
      ViewUtils.setupEmptyView(this.emptyView, new GroupEntity(GroupEntity.PRIVACY_ID, this.activity.getString(StringIds2.privacy_album)));
   }

   public abstract void setSelectEnabled(boolean enabled);

   public abstract List<ImageEntity> getImageItems();

   public abstract SelectionManager getAdapterState();

   public abstract List<ImageEntity> getSelectedItems();

   protected abstract void initAdapter();

   /**
    * True only for the default app locker album id.
    */
   public boolean isPrivacyAlbum() {
      return this.group.getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT;
   }

   public abstract void redrawChecks();

   public abstract void notifyLayoutChange();

   public abstract void clearSelection();

   @Override
   public void onCountChanged(int count) {
      ((AlbumPrivacyActivity) this.activity).onCountChanged(count);
   }

   /**
    * The refresh layout is told first, then the activity.
    */
   @Override
   public void onSelectModeChange(boolean enter) {
      this.refreshLayout.setSelectModel(enter);
      ((AlbumPrivacyActivity) this.activity).onSelectModeChange(enter);
   }

   @Override
   public void reloadData() {
      this.redrawChecks();
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == IdRes.empty_add) {
         AddPrivacyActivity.start(this.activity, this.group.getAlbumId(), "");
      } else {
         super.onClick(v);
      }
   }

   /**
    * While selecting, this calls onEmptyAction (in PrivacyAlbumPage2 it clears the selection) and
    * returns true; otherwise it returns false.
    */
   @Override
   public boolean isReady() {
      if (this.getAdapterState().isSelectMode()) {
         this.onEmptyAction();
         return true;
      }
      return false;
   }
}
