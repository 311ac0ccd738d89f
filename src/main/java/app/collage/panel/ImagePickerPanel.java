/*
 * Shows the device gallery inside the collage editor: a bucket name header, a slide-in bucket list
 * and a four-column photo grid. loadData and loadBucketImages fetch lists from the launcher's
 * image source on the IO executor. They apply the results on the UI thread, so allImages,
 * bucketImages and currentBucket are written off the UI thread and read on it. Tapping a photo
 * either adds a new collage photo or places it into the current layout, depending on the adapter's
 * select mode. Every change goes through collageView's busy check and AdPolicy.checkImage, then
 * refreshes the grid's selection counts. The bucket list opens and closes by animating its bottom
 * margin.
 */
package app.collage.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.recycler.FastScrollView;

import java.util.List;

import app.adapter.BucketAdapter;
import app.adapter.ImageAdapter;
import app.bridge.PhotoEditorLauncher;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import decoration.DividerDecoration;
import app.concurrent.ThreadPools;
import config.GridSpacingUtils;
import helper.AdPolicy;
import helper.CollageNavigator;
import helper.SettingsManager;
import base.BasePanel;
import gallery.media.ImageSearch;
import gallery.media.ImageSelectListener;
import app.util2.DensityUtils;
import util.ScreenUtils;
import util.SimpleAnimatorListener;
import util.ToastUtils;

public class ImagePickerPanel extends BasePanel implements ImageSelectListener, View.OnClickListener {
    private CollageActivity activity;
    private CollageView collageView;
    private AppCompatTextView bucketNameView;
    private RecyclerView bucketList;
    private BucketAdapter bucketAdapter;
    private RecyclerView photoGrid;
    private ImageAdapter photoAdapter;

    private List<GroupEntity> buckets;
    /**
     * The bucket whose images the grid shows; loadBucketImages compares against it to drop results
     * for a bucket that is no longer selected.
     */
    private GroupEntity currentBucket;

    private List<ImageEntity> bucketImages;
    /**
     * Filled by loadData; null until the first background load finishes, so callbacks that read it
     * depend on that load.
     */
    private List<ImageEntity> allImages;

    private ValueAnimator hideAnimator, showAnimator;
    private FrameLayout.LayoutParams listLayoutParams;

    private TextView countView;

    public ImagePickerPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    /**
     * Counts every entry equal to the image, so a photo used twice gives 2; the grid uses this as
     * its per-image selection count.
     */
    private int countInCollage(ImageEntity image) {
        int count = 0;
        for (ImageEntity entity : activity.getPhotoEntities()) {
            if (entity.equals(image)) {
                count++;
            }
        }
        return count;
    }

    private void updateCountVisibility(boolean visible) {
        // The setting overrides the requested state: when the count tip is off, the view stays
        // hidden even if visible is true.
        if (!SettingsManager.getInstance().isCountTipEnabled()) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void collapseBucketList() {
        // The margin grows from 0 to the grid height, pushing the list out of view; hideAnimator's
        // end listener then hides it.
        hideAnimator.setIntValues(0, photoGrid.getHeight());
        hideAnimator.start();
        bucketNameView.setSelected(false);
    }

    private void expandBucketList() {
        // The margin shrinks from the grid height to 0; showAnimator's start listener makes the
        // list visible first, so it slides in.
        showAnimator.setIntValues(photoGrid.getHeight(), 0);
        showAnimator.start();
        // The header's selected state records whether the list is open; onClick reads it to
        // toggle.
        bucketNameView.setSelected(true);
    }

    private void loadBucketImages() {
        // Captured so the UI-thread block can tell whether the user switched buckets while the
        // load ran.
        final GroupEntity bucket = currentBucket;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Bucket id 14 shows the complete image list instead of a bucket query
                final List<ImageEntity> images = bucket != null && bucket.getBucketId() != 14
                        ? PhotoEditorLauncher.getConfig().getImageSource().getBucketImages(bucket) : null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped: if another bucket was picked meanwhile, that
                        // bucket's own load updates the grid.
                        if (currentBucket != bucket) {
                            return;
                        }
                        // No fetch happens for id 14 or a null bucket, so bucketImages keeps its
                        // last value and the grid uses allImages.
                        if (images != null) {
                            bucketImages = images;
                        }
                        bucketNameView.setText(bucket.getBucketName());
                        photoAdapter.setImages(bucket.getBucketId() == 14 ? allImages : bucketImages);
                    }
                });
            }
        });
    }


    public void addImageToCollage(ImageEntity image) {
        // While the collage view reports busy, the tap is ignored without feedback.
        if (collageView.isBusy())
            return;
        // The collage holds at most 18 photos; at 18 the toast shows the formatted limit and
        // nothing is added.
        if (activity.getPhotoEntities().size() >= 18) {
            ToastUtils.showToast(activity, String.format(activity.getString(StringIds2.maxPhotoCount), 18));
        } else if (AdPolicy.checkImage(activity, image)) {
            collageView.addPhoto(new CollagePhoto(activity, image));
            // Refreshed so the grid's per-image counts include the added photo.
            photoAdapter.refreshSelection();
        }

    }

    public void replaceImageInCollage(ImageEntity image) {
        if (collageView.isBusy())
            return;
        // With exactly one photo in the collage, replacement is refused with a toast.
        if (activity.getPhotoEntities().size() == 1) {
            ToastUtils.showToast(activity, activity.getString(StringIds2.minPhotoCount));
        } else if (AdPolicy.checkImage(activity, image)) {
            collageView.replacePhoto(new CollagePhoto(activity, image));
            photoAdapter.refreshSelection();
        }
    }


    public void initViews() {
        rootView.findViewById(IdRes.bucketSelector).setOnClickListener(this);
        rootView.findViewById(IdRes.pickerClose).setOnClickListener(this);
        bucketNameView = rootView.findViewById(IdRes.bucketName);
        bucketList = rootView.findViewById(IdRes.bucketRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        bucketList.setLayoutManager(linearLayoutManager);
        // One-pixel-per-dp divider between bucket rows.
        bucketList.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(activity, 1), 0x33cccccc, false));
        bucketAdapter = new BucketAdapter(activity, new BucketAdapter.GroupAdapterCallback() {
            @Override
            public int getAllImageCount() {
                return allImages.size();
            }

            @Override
            public ImageEntity getFirstImage() {
                // Requires allImages to be loaded and non-empty.
                return allImages.get(0);
            }

            @Override
            public void onBucketClick(int position, GroupEntity item) {
                // Bucket id -1 opens the camera and id 11 opens the album picker, closing the list
                // in both cases; any other id switches the grid to that bucket.
                if (item.getBucketId() == -1) {
                    CollageNavigator.openCamera(activity);
                    collapseBucketList();
                } else if (item.getBucketId() == 11) {
                    CollageNavigator.openAlbumPicker(activity);
                    collapseBucketList();
                } else {
                    selectBucket(item);
                }
            }
        });
        bucketList.setAdapter(bucketAdapter);
        photoGrid = rootView.findViewById(IdRes.imageRecycler);
        photoGrid.setHasFixedSize(true);
        // With no item animator, selection refreshes redraw cells without change animations.
        photoGrid.setItemAnimator(null);
        GridLayoutManager manager = new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false);
        photoGrid.setLayoutManager(manager);
        photoAdapter = new ImageAdapter(activity, new ImageAdapter.ImageAdapterListener() {
            @Override
            public int getSelectCount(ImageEntity item) {
                return countInCollage(item);
            }

            @Override
            public void onImageClick(int position, ImageEntity item) {
                if (item != null) {
                    // Select mode 0 adds a new photo to the collage; any other mode places the
                    // image into the current layout.
                    if (photoAdapter.getSelectMode() == 0) {
                        addImageToCollage(item);
                    } else {
                        insertImageToLayout(item);
                    }
                }
            }

            @Override
            public void onReplaceClick(int position, ImageEntity item) {
                replaceImageInCollage(item);
            }

            @Override
            public void onImagePreview(ImageEntity item) {
                activity.showPreviewImage(item);
                // The count tip stays hidden during preview until updateCountVisibility(true) runs
                // again, for example when the bucket list finishes closing.
                updateCountVisibility(false);
            }
        });
        photoGrid.setAdapter(photoAdapter);

        FastScrollView fastScroller = rootView.findViewById(IdRes.imageFastScroll);
        fastScroller.setRecyclerView(photoGrid);

        listLayoutParams = (FrameLayout.LayoutParams) bucketList.getLayoutParams();
        // One updater serves both animators; the start and end values are set on each run by
        // expandBucketList and collapseBucketList.
        LayoutAnimatorUpdater layoutAnimatorUpdater = new LayoutAnimatorUpdater();
        showAnimator = ValueAnimator.ofInt();
        // Both slides last 100 milliseconds.
        showAnimator.setDuration(100);
        showAnimator.addUpdateListener(layoutAnimatorUpdater);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bucketList.setVisibility(View.VISIBLE);
                updateCountVisibility(false);
            }
        });
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(100);
        hideAnimator.addUpdateListener(layoutAnimatorUpdater);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bucketList.setVisibility(View.GONE);
                updateCountVisibility(true);
            }
        });

        // Looked up before the first updateCountVisibility call, which needs it.
        countView = rootView.findViewById(IdRes.countTip);
        updateCountVisibility(true);
        refreshPhotoGrid();
        // Starts the background load last, after the adapters are attached, so its UI-thread
        // update has lists to fill.
        loadData();
    }

    public void selectBucket(GroupEntity bucketEntity) {
        // Closes the list even when the same bucket is tapped again; only a new bucket triggers a
        // load.
        collapseBucketList();
        if (currentBucket == bucketEntity) {
            return;
        }
        currentBucket = bucketEntity;
        loadBucketImages();
        // The grid jumps to the top for the new bucket right away, before its images arrive.
        photoGrid.scrollToPosition(0);
    }

    public void selectImageByPath(String path) {
        // Searches allImages only, so the image is found only after loadData has finished and only
        // if the path is in that list.
        ImageEntity image = ImageSearch.findByPath(allImages, path);
        if (image != null) {
            if (photoAdapter.getSelectMode() == 0) {
                addImageToCollage(image);
            } else {
                insertImageToLayout(image);
            }
        } else {
            ToastUtils.showToastRes(activity, StringIds2.imageNotFound);
        }
    }

    public void refreshPhotoGrid() {
        // Cell size comes from GridSpacingUtils for the activity and an argument of 1.
        photoAdapter.setItemSize(GridSpacingUtils.getItemSize(activity, 1));
    }

    @Override
    public int getPanelHeight() {
        // 40% of the screen height; for example, 800 px on a 2000 px screen.
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.imagePickerLayout;
    }

    @Override
    public void loadData() {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                allImages = PhotoEditorLauncher.getConfig().getImageSource().getAllImages();
                buckets = PhotoEditorLauncher.getConfig().getImageSource().getBuckets();
                // A bucket that no longer exists after the reload is dropped, and the first bucket
                // becomes the selection; with no buckets, currentBucket stays null.
                if (currentBucket != null && !buckets.contains(currentBucket)) {
                    currentBucket = null;
                }
                if (currentBucket == null && buckets.size() > 0) {
                    currentBucket = buckets.get(0);
                }
                // Bucket id 14 skips the per-bucket query because the grid uses allImages for it.
                if (currentBucket != null && currentBucket.getBucketId() != 14) {
                    bucketImages = PhotoEditorLauncher.getConfig().getImageSource().getBucketImages(currentBucket);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no bucket, the header is blank and the grid gets a null list.
                        bucketNameView.setText(currentBucket == null ? "" : currentBucket.getBucketName());
                        bucketAdapter.setBuckets(buckets);
                        photoAdapter.setImages(currentBucket == null ? null : currentBucket.getBucketId() == 14 ? allImages : bucketImages);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.bucketSelector) {
            if (bucketNameView.isSelected()) {
                collapseBucketList();
            } else {
                expandBucketList();
            }
        } else if (view.getId() == IdRes.pickerClose) {
            activity.clearOperation();
        }
    }

    @Override
    public void onHide() {
        collageView.setSwapEnabled(true);
        collageView.invalidate();
    }

    @Override
    public void onShow() {
        // Swapping on the collage is off while the picker is shown; onHide turns it back on.
        collageView.setSwapEnabled(false);
        collageView.invalidate();
        photoAdapter.refreshSelection();
        // In add mode the current layout selection is cleared; in the other mode it is kept as the
        // target for insertImageToLayout.
        if (photoAdapter.getSelectMode() == 0) {
            collageView.clearCurrentLayout();
        }
    }

    public void setType(int type) {
        setSelectedPosition(type);
    }

    public void setImagePath(String path) {
        selectImageByPath(path);
    }

    public void setImage(ImageEntity image) {
        onPhotoSelected(image);
    }

    public void onPhotoSelected(ImageEntity image) {
        // Uses the same mode split as a grid tap: mode 0 adds, any other mode places the image
        // into the current layout.
        if (photoAdapter.getSelectMode() == 0) {
            addImageToCollage(image);
        } else {
            insertImageToLayout(image);
        }
    }

    public void insertImageToLayout(ImageEntity image) {
        if (collageView.isBusy())
            return;
        if (collageView.getCurrentLayout() == null) {
            ToastUtils.showToastRes(activity, StringIds2.noLayoutSelected);
        }
        // The image is only applied after AdPolicy.checkImage accepts it; the grid counts are then
        // refreshed.
        if (AdPolicy.checkImage(activity, image)) {
            collageView.setPhotoToCurrentLayout(new CollagePhoto(activity, image));
            photoAdapter.refreshSelection();
        }
    }

    public void setSelectedPosition(int position) {
        photoAdapter.setSelectedPosition(position);
    }

    // Slides the bucket list by changing its bottom margin
    private class LayoutAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The same params object captured in initViews is changed each frame; setLayoutParams
            // is called again so the new margin is laid out.
            listLayoutParams.bottomMargin = (int) animation.getAnimatedValue();
            bucketList.setLayoutParams(listLayoutParams);
        }
    }
}
