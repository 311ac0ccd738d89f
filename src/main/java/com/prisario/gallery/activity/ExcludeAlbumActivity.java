/*
 * Lists every album group with a button that marks the group hidden or shown, and saves each
 * change to the image database. bindView builds a vertical list, starts a loading animation and
 * runs this activity as a Runnable on the primary executor. run loads the groups off the UI thread
 * and hands them back through runOnUiThread to showGroups, which refills the shared groups list
 * and hides the loader. Each ImageChangeEvent reloads the list the same way. Any toggle sets
 * refreshNeeded, and onPause then posts a DataEvent so other listeners can reload.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.adapter.BaseGalleryAdapter;
import app.gallery.adapter.BaseGalleryAdapter.BaseGalleryViewHolder;
import app.gallery.album.AlbumHelper;
import app.data.ImageDatabase;
import app.gallery.ui.AppFlags;
import app.gallery.ui.TextFormats;
import app.gallery.ui.ViewUtils;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;

import app.util2.DensityUtils;
import util.FileUtils;

import org.greenrobot.eventbus.Subscribe;

public class ExcludeAlbumActivity extends BaseActivity implements Runnable {
    /**
     * Backing list for GroupAdapter, refilled only on the UI thread in showGroups.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    private LottieAnimationView loadingView;
    private GalleryRecyclerView recyclerView;
    private GroupAdapter adapter;
    private View emptyView;
    /**
     * Becomes true on the first hide toggle and is never reset, so every onPause after that posts
     * a DataEvent.
     */
    private boolean refreshNeeded = false;

    private void onGroupsLoaded(List<GroupEntity> groups) {
        showGroups(groups);
    }

    private void showGroups(List<GroupEntity> groups) {
        // The contents are replaced in place because groups is final and GroupAdapter reads it
        // directly; notifyDataSetChanged then rebinds every row.
        this.groups.clear();
        this.groups.addAll(groups);
        adapter.notifyDataSetChanged();
        // The empty view is attached only once data has arrived, in the same step that hides the
        // loader.
        recyclerView.setEmptyView(emptyView);
        loadingView.setVisibility(View.GONE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ExcludeAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        final CustomToolbarLayout customToolbarLayout = findViewById(IdRes.toolbar_layout);
        customToolbarLayout.setupToolbar(this, StringIds2.exclude_album);
        loadingView = mContentView.findViewById(IdRes.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        recyclerView = findViewById(IdRes.recycler_view);
        recyclerView.setFastScrollEnabled(false);
        emptyView = findViewById(IdRes.empty_view);
        ViewUtils.setupEmptyView(emptyView, new GroupEntity());
        this.recyclerView.setHasFixedSize(false);
        // A 2 dp padding is converted to pixels for all four sides, e.g. 6 px at a density of 3.0.
        int size = DensityUtils.dp2px(this, 2.0f);
        this.recyclerView.setPadding(size, size, size, size);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new GroupAdapter();
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // The load runs on the executor, and the theme is applied right after without waiting for
        // it.
        ThreadPools.getPrimaryExecutor().execute(this);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_exclude_album;
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent imageChangeEvent) {
        // Each image change reloads the whole list through the same background run.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void onPause() {
        // The DataEvent is posted before super.onPause, each time this screen pauses after a
        // toggle.
        if (refreshNeeded) {
            EventBus.getDefault().post(DataEvent.create(0));
        }
        super.onPause();
    }

    // loads the groups in the background and shows them on the UI thread
    @Override
    public void run() {
        // loadGroups runs on the executor thread, and its result is captured in a local so the
        // UI-thread lambda receives that exact list.
        List<GroupEntity> list = AlbumHelper.loadGroups(this);
        runOnUiThread(() -> onGroupsLoaded(list));
    }

    /**
     * Row count and bindings read the activity's groups list directly, so they match what
     * showGroups last put in it.
     */
    class GroupAdapter extends BaseGalleryAdapter {
        @Override
        protected int getDataCount() {
            return groups.size();
        }

        @Override
        public void onBindHolder(BaseGalleryViewHolder baseHolder, int i, List<Object> list) {
            GroupViewHolder holder = (GroupViewHolder) baseHolder;
            // A bind with no payload fills the whole row; any payload only redraws the hide button
            // from the already bound entity.
            if (list == null || list.isEmpty()) {
                holder.bind(groups.get(i));
            } else {
                holder.refreshHideState();
            }
        }

        @Override
        public BaseGalleryViewHolder onCreateHolder(ViewGroup viewGroup, int i) {
            return new GroupViewHolder(getLayoutInflater().inflate(StringIds.item_exclude_album, viewGroup, false));
        }

        /**
         * Cancels any thumbnail load on a recycled row's image view.
         */
        @Override
        public void onViewRecycled(BaseGalleryViewHolder baseHolder) {
            if (baseHolder instanceof GroupViewHolder) {
                GroupViewHolder holder = (GroupViewHolder) baseHolder;
                ImageLoader.cancelImage(ExcludeAlbumActivity.this, holder.thumbView);
            }
        }
    }

    class GroupViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        ImageView thumbView;
        ImageView iconView;
        TextView nameView, countView;
        ColorImageView hideButton;
        GroupEntity groupEntity;

        GroupViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(IdRes.item_thumb);
            iconView = itemView.findViewById(IdRes.item_icon);
            nameView = itemView.findViewById(IdRes.item_name);
            countView = itemView.findViewById(IdRes.item_count);
            hideButton = itemView.findViewById(IdRes.item_hide);
            hideButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The new state is the opposite of the button's selected state, so a selected, hidden
            // group becomes shown and the reverse. Button, colour and entity all change at once on
            // the UI thread.
            boolean isHide = !v.isSelected();
            hideButton.setSelected(isHide);
            hideButton.setColorEnabled(isHide);
            groupEntity.setHide(isHide);
            refreshNeeded = true;
            // The entity is copied to a final local so the background save uses this row's group
            // even if the holder is rebound before it runs.
            final GroupEntity entity = groupEntity;
            ThreadPools.getPrimaryExecutor().execute(() -> saveHide(entity));
        }

        private void saveHide(GroupEntity groupEntity) {
            ImageDatabase.getInstance().updateHideState(groupEntity);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadAlbumCover(ExcludeAlbumActivity.this, groupEntity, thumbView);
            // The icon shows only when AppFlags.animateEnabled is set, the group is not a system
            // album and its path is on the SD card.
            boolean showIcon = AppFlags.animateEnabled && !AlbumHelper.isSystemAlbum(groupEntity) && FileUtils.isOnSdCard(groupEntity.getPath());
            iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            int imageCount = groupEntity.getImageCount();
            int videoCount = groupEntity.getVideoCount();
            String imageText = "";
            String videoText = "";
            StringBuilder sb = new StringBuilder();
            // Each count uses the plural string above 1 and the singular string at exactly 1; a
            // count of 0 leaves that text empty.
            if (imageCount > 1) {
                imageText = ExcludeAlbumActivity.this.getString(StringIds2.images_count, TextFormats.formatCount(imageCount));
            } else if (imageCount == 1){
                imageText = ExcludeAlbumActivity.this.getString(StringIds2.image_count, TextFormats.formatCount(imageCount));
            }
            if (!TextUtils.isEmpty(imageText)) {
                sb.append(imageText);
            }
            if (videoCount > 1) {
                videoText = ExcludeAlbumActivity.this.getString(StringIds2.videos_count, TextFormats.formatCount(videoCount));
            } else if (videoCount == 1) {
                videoText = ExcludeAlbumActivity.this.getString(StringIds2.video_count, TextFormats.formatCount(videoCount));
            }
            if (!TextUtils.isEmpty(videoText)) {
                // Video text follows any image text after a comma, so 3 images and 1 video read as
                // the image string, then ", ", then the video string. A group with neither shows
                // an empty line.
                if (sb.length() > 0) {
                    sb.append(", ").append(videoText);
                } else {
                    sb.append(videoText);
                }
            }
            countView.setText(sb.toString());
            nameView.setText(groupEntity.getBucketName());
            // groupEntity must be set before refreshHideState, which reads it, and onClick also
            // relies on it being bound.
            this.groupEntity = groupEntity;
            refreshHideState();
        }

        void refreshHideState() {
            // The colour follows the selected state set just before it, so the two always agree
            // after a bind.
            this.hideButton.setSelected(groupEntity.isHide());
            this.hideButton.setColorEnabled(hideButton.isSelected());
        }
    }
}
