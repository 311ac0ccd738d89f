/*
 * Image picker panel for the template editor: a 4-column grid of device images, with a collapsible
 * folder list above it. loadData fetches all images and folders on an IO thread, picks a folder
 * and posts the results to the UI thread. Choosing a folder reloads its images the same way and
 * drops the result if another folder was chosen meanwhile. A grid tap, an external selection or a
 * path lookup adds a TemplatePhoto to the view group, or replaces the current one when the adapter
 * is in mode 2. The folder list opens and closes by animating its bottom margin.
 */
package photoeditor.template;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BucketAdapter;
import app.adapter.ImageAdapter;
import app.bridge.PhotoEditorLauncher;
import app.concurrent.ThreadPools;
import decoration.DividerDecoration;
import config.GridSpacingUtils;
import helper.AdPolicy;
import helper.CollageNavigator;
import helper.SettingsManager;
import gallery.media.ImageSearch;
import gallery.media.ImageSelectListener;
import base.BasePanel;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.util2.DensityUtils;
import util.ScreenUtils;
import util.SimpleAnimatorListener;
import util.ToastUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lfj.common.view.recycler.FastScrollView;

import java.util.List;

public class TemplateGalleryPanel extends BasePanel implements ImageSelectListener, View.OnClickListener {
    private TemplateActivity activity;
    private TemplateViewGroup viewGroup;

    private List<GroupEntity> groups;
    /**
     * Folder whose images the grid shows. Bucket 14 is shown from allImages instead of from a
     * per-folder query held in bucketImages.
     */
    private GroupEntity selectedGroup;
    private List<ImageEntity> allImages;
    /**
     * allImages, groups and bucketImages are written on the IO thread and read on the UI thread.
     */
    private List<ImageEntity> bucketImages;

    private AppCompatTextView bucketNameView;
    private RecyclerView groupRecycler;
    private BucketAdapter groupAdapter;
    private RecyclerView imageRecycler;
    private ImageAdapter imageAdapter;
    private FrameLayout.LayoutParams marginParams;
    private TextView hintView;
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    public TemplateGalleryPanel(TemplateActivity activity, TemplateViewGroup viewGroup) {
        super(activity);
        this.activity = activity;
        this.viewGroup = viewGroup;
        initViews();
    }

    /**
     * Counts duplicates with equals, because the same image can be in the selection more than
     * once. The image adapter calls it per cell through getSelectCount, so each call scans the
     * whole selection.
     */
    private int countImageOccurrences(ImageEntity target) {
        int count = 0;
        for (ImageEntity image : activity.getSelectedImages()) {
            if (image.equals(target)) {
                count++;
            }
        }
        return count;
    }

    private void collapsePanel() {
        // Animates the folder list's bottom margin from 0 up to the grid's height, then hides the
        // list when the animation ends. The selected flag on bucketNameView records the list as
        // closed for onClick's toggle.
        collapseAnimator.setIntValues(0, imageRecycler.getHeight());
        collapseAnimator.start();
        this.bucketNameView.setSelected(false);
    }

    private void loadBucketImages() {
        // The folder is captured so the UI callback can compare it with selectedGroup and discard
        // results from a folder that is no longer selected.
        final GroupEntity group = selectedGroup;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            public void run() {
                // bucket 14 shows the full image list instead of a single folder
                final List<ImageEntity> images = group != null && group.getBucketId() != 14
                        ? PhotoEditorLauncher.getConfig().getImageProvider().getBucketImages(group) : null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (selectedGroup != group) {
                            return;
                        }
                        // For bucket 14 the query is skipped and images is null, so bucketImages
                        // keeps its old value and allImages is shown instead.
                        if (images != null) {
                            bucketImages = images;
                        }
                        bucketNameView.setText(group.getBucketName());
                        imageAdapter.setImages(group.getBucketId() == 14 ? allImages : bucketImages);
                    }
                });
            }
        });
    }

    private void expandPanel() {
        // Reverse of collapsePanel: the margin runs from the grid's height down to 0, and the
        // start listener makes the list visible first.
        expandAnimator.setIntValues(imageRecycler.getHeight(), 0);
        expandAnimator.start();
        this.bucketNameView.setSelected(true);
    }

    private void updateHintVisibility(boolean visible) {
        // The global hint setting overrides the requested visibility, so the hint stays hidden
        // while hints are disabled.
        if (!SettingsManager.getInstance().isHintEnabled()) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void replaceTemplatePhoto(ImageEntity entity) {
        // Both adding and replacing go through AdPolicy.checkImage; when it returns false nothing
        // changes. notifySelectChanged refreshes the per-image selection counts in the grid.
        if (AdPolicy.checkImage(activity, entity)) {
            viewGroup.replacePhoto(new TemplatePhoto(activity, entity));
            imageAdapter.notifySelectChanged();
        }
    }

    public void initViews() {
        rootView.findViewById(IdRes.bucket_layout).setOnClickListener(this);
        rootView.findViewById(IdRes.back).setOnClickListener(this);
        this.bucketNameView = rootView.findViewById(IdRes.bucket_name);

        this.groupRecycler = rootView.findViewById(IdRes.bucket_recycler);
        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.groupRecycler.setLayoutManager(groupLayoutManager);
        this.groupRecycler.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(this.activity, 1.0f), 0x33CCCCCC, false));
        this.groupAdapter = new BucketAdapter(this.activity, new BucketAdapter.GroupAdapterCallback() {
            @Override
            public int getAllImageCount() {
                return allImages.size();
            }

            @Override
            public ImageEntity getFirstImage() {
                // Throws if allImages is still null or empty, for example before loadData has
                // delivered its results.
                return allImages.get(0);
            }

            @Override
            public void onGroupClick(int position, GroupEntity group) {
                // Bucket -1 opens the camera and bucket 11 opens the system gallery; both close
                // the folder list without changing the grid. Every other folder goes through
                // onGroupSelected.
                if (group.getBucketId() == -1) {
                    CollageNavigator.startCamera(activity);
                    collapsePanel();
                } else if (group.getBucketId() == 11) {
                    CollageNavigator.startSystemGallery(activity);
                    collapsePanel();
                } else {
                    TemplateGalleryPanel.this.onGroupSelected(group);
                }
            }
        });
        this.groupRecycler.setAdapter(this.groupAdapter);

        this.imageRecycler = rootView.findViewById(IdRes.image_recycler);
        this.imageRecycler.setHasFixedSize(true);
        // With no item animator, selection-count updates redraw cells without change animations.
        this.imageRecycler.setItemAnimator(null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, 4, RecyclerView.VERTICAL, false);
        this.imageRecycler.setLayoutManager(gridLayoutManager);
        this.imageAdapter = new ImageAdapter(this.activity, new ImageAdapter.ImageAdapterListener() {
            @Override
            public int getSelectCount(ImageEntity entity) {
                return countImageOccurrences(entity);
            }

            @Override
            public void onImageClick(int position, ImageEntity entity) {
                if (entity != null) {
                    // mode 2 replaces the current photo instead of adding one
                    if (imageAdapter.getMode() == 2) {
                        replaceTemplatePhoto(entity);
                    } else {
                        addTemplatePhoto(entity);
                    }
                }
            }

            @Override
            public void onImageLongClick(int position, ImageEntity entity) {}

            @Override
            public void onImagePreview(ImageEntity image) {
                activity.previewImage(image);
                updateHintVisibility(false);
            }
        });
        this.imageRecycler.setAdapter(this.imageAdapter);
        FastScrollView scrollBar = rootView.findViewById(IdRes.fast_scroll);
        scrollBar.setRecyclerView(this.imageRecycler);
        // This is the recycler's own layout-params object. The shared listener mutates it and sets
        // it back each frame so a new layout is requested.
        this.marginParams = (FrameLayout.LayoutParams) this.groupRecycler.getLayoutParams();
        // One listener serves both animators, since each only needs to copy its animated value
        // into the bottom margin.
        MarginUpdateListener listener = new MarginUpdateListener();
        this.expandAnimator = ValueAnimator.ofInt();
        this.expandAnimator.setDuration(100);
        this.expandAnimator.addUpdateListener(listener);
        this.expandAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                groupRecycler.setVisibility(View.VISIBLE);
                updateHintVisibility(false);
            }
        });
        this.collapseAnimator = ValueAnimator.ofInt();
        this.collapseAnimator.setDuration(100);
        this.collapseAnimator.addUpdateListener(listener);
        this.collapseAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                groupRecycler.setVisibility(View.GONE);
                updateHintVisibility(true);
            }
        });
        this.hintView = rootView.findViewById(IdRes.select_hint);
        // The hint can only be initialised after hintView is looked up. loadData is asynchronous,
        // so the grid stays empty until its UI callback runs.
        updateHintVisibility(true);
        reloadImageList();
        loadData();
    }

    /**
     * Same dispatch as a grid tap, but without the null check on entity.
     */
    public void onImageSelected(ImageEntity entity) {
        if (imageAdapter.getMode() == 2) {
            replaceTemplatePhoto(entity);
        } else {
            addTemplatePhoto(entity);
        }
    }

    public void selectImageByPath(String path) {
        // Searches only allImages, not the current folder. A path missing from that list shows a
        // toast instead of selecting anything.
        ImageEntity entity = ImageSearch.findByPath(allImages, path);
        if (entity != null) {
            if (imageAdapter.getMode() == 2) {
                replaceTemplatePhoto(entity);
            } else {
                addTemplatePhoto(entity);
            }
        } else {
            ToastUtils.show(activity, StringIds2.image_not_found);
        }
    }

    public void reloadImageList() {
        // Despite its name, this only resets the grid spacing and does not reload any images.
        this.imageAdapter.setSpacing(GridSpacingUtils.getSpacing(this.activity, 1));
    }

    public void addTemplatePhoto(ImageEntity entity) {
        if (AdPolicy.checkImage(activity, entity)) {
            viewGroup.addPhoto(new TemplatePhoto(activity, entity));
            imageAdapter.notifySelectChanged();
        }
    }

    private class MarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator anim) {
            // The animated int is used directly as the bottom margin in pixels.
            marginParams.bottomMargin = (Integer) anim.getAnimatedValue();
            groupRecycler.setLayoutParams(marginParams);
        }
    }

    public void selectImagePosition(int position) {
        imageAdapter.setSelectedPosition(position);
    }

    public void onGroupSelected(GroupEntity entity) {
        // The list collapses even when the same folder is chosen again; that case stops here
        // without reloading. The scroll to the top happens immediately, before the new images
        // arrive.
        collapsePanel();
        if (selectedGroup == entity) {
            return;
        }
        selectedGroup = entity;
        loadBucketImages();
        imageRecycler.scrollToPosition(0);
    }

    @Override
    public int getPanelHeight() {
        // 40% of the screen height, truncated; for example a 2000 px screen gives 800 px.
        return (int) ((float) ScreenUtils.getScreenHeight(this.activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.layout_template_gallery;
    }

    @Override
    public void loadData() {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            public void run() {
                allImages = PhotoEditorLauncher.getConfig().getImageProvider().getAllImages();
                groups = PhotoEditorLauncher.getConfig().getImageProvider().getGroups();

                // The previous folder is kept only if the new list still contains it (by equals).
                // Otherwise the first folder is used, or null when there are no folders. With
                // null, the UI shows an empty name and no images.
                if (selectedGroup != null && !groups.contains(selectedGroup)) {
                    selectedGroup = null;
                }
                if (selectedGroup == null && groups.size() > 0) {
                    selectedGroup = groups.get(0);
                }
                if (selectedGroup != null && selectedGroup.getBucketId() != 14) {
                    bucketImages = PhotoEditorLauncher.getConfig().getImageProvider().getBucketImages(selectedGroup);
                }

                activity.runOnUiThread(() -> {
                    bucketNameView.setText(selectedGroup == null ? "" : selectedGroup.getBucketName());
                    groupAdapter.setGroups(groups);
                    imageAdapter.setImages(selectedGroup == null ? null : (selectedGroup.getBucketId() == 14 ? allImages : bucketImages));
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // bucketNameView's selected flag tracks whether the folder list is open, so this toggles
        // between expandPanel and collapsePanel.
        int id = v.getId();
        if (id == IdRes.bucket_layout) {
            if (bucketNameView.isSelected()) {
                collapsePanel();
            } else {
                expandPanel();
            }
        } else if (id == IdRes.back) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onShow() {}

    @Override
    public void onHide() {
        // Refreshes the selection marks on hide, and leaves the view group's replace mode when the
        // adapter is in mode 2.
        imageAdapter.notifySelectChanged();
        if (imageAdapter.getMode() == 2) {
            viewGroup.exitReplaceMode();
        }
    }
}
