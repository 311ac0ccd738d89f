/*
 * Bottom panel for picking up to nine images: a four-column grid shows one group's images at a
 * time, and tapping the title area animates a group list in or out. The selection lives in the
 * host MultiFitActivity; this panel only adds, removes and counts entries there, then asks
 * ImageAdapter to redraw. Images and groups are loaded by the configured image loader on the IO
 * executor, and the results are applied on the UI thread through runOnUiThread. allImages, groups,
 * groupImages and selectedGroup are written from both threads, and initView must create the
 * adapters before reloadData posts to them.
 */
package app.ui.panel;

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
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.lfj.common.view.recycler.FastScrollView;

import config.GridSpacingUtils;

import base.BasePanel;

import gallery.media.ImageSearch;
import gallery.media.ImageSelectListener;

import decoration.DividerDecoration;

import java.util.List;

import app.util2.DensityUtils;
import util.ScreenUtils;
import util.SimpleAnimatorListener;
import util.ToastUtils;

import helper.AdPolicy;
import helper.CollageNavigator;
import helper.SettingsManager;

public class MultiFitPanel extends BasePanel implements ImageSelectListener, View.OnClickListener {
    /**
     * Cap checked in selectImage against the size of the activity's selection.
     */
    private static final int MAX_SELECT_COUNT = 9;

    private MultiFitActivity activity;
    private AppCompatTextView titleView;    // DOC: shows the name of the selected group
    private RecyclerView groupRecycler;
    /**
     * The group list's own layout params, kept so both animators change bottomMargin on the same
     * object every frame.
     */
    private FrameLayout.LayoutParams layoutParams;
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private BucketAdapter groupAdapter;
    private RecyclerView imageRecycler; // DOC: show image with group (eg camera, download, all images,...)
    private ImageAdapter imageAdapter;
    private GroupEntity selectedGroup;  // DOC: refer to the group we select images from
    private List<ImageEntity> groupImages;  // DOC: all images of the selected group
    private List<ImageEntity> allImages;    // DOC: all images
    private List<GroupEntity> groups;
    private TextView tipView;

    public MultiFitPanel(MultiFitActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    /**
     * Counts the selection entries equal to the image; ImageAdapter reads this through
     * getSelectCount. Because selectImage never adds an image that is already selected, selections
     * made through this panel give 0 or 1.
     */
    private int countInSelection(ImageEntity image) {
        int count = 0;
        for (ImageEntity selected : activity.getSelectedImages()) {
            if (selected.equals(image)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Animates the group list's bottom margin from 0 up to the grid's current height; the hide
     * listener then sets the list GONE and shows the tip. onClick reads the cleared selected flag
     * on titleView as the collapsed state.
     */
    private void animateCollapse() {
        hideAnimator.setIntValues(0, imageRecycler.getHeight());
        hideAnimator.start();
        titleView.setSelected(false);
    }

    /**
     * Captures the group before moving to the IO thread so the UI step can compare it with
     * selectedGroup; if another group was picked meanwhile, the stale result is dropped. Group 14
     * skips the query and shows allImages, and a null result leaves the previous groupImages in
     * place.
     */
    private void loadSelectedGroupImages() {
        final GroupEntity group = selectedGroup;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<ImageEntity> images = (group != null && group.getBucketId() != 14)
                        ? PhotoEditorLauncher.getConfig().getImageLoader().loadGroupImages(group) : null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (group != selectedGroup) {
                            return;
                        }
                        if (images != null) {
                            groupImages = images;
                        }
                        titleView.setText(group.getBucketName());
                        imageAdapter.setImages(group.getBucketId() == 14 ? allImages : groupImages);
                    }
                });
            }
        });
    }

    /**
     * Reverse of animateCollapse: the margin runs from the grid's height back to 0, and the show
     * listener makes the list visible as the animation starts.
     */
    private void animateExpand() {
        showAnimator.setIntValues(imageRecycler.getHeight(), 0);
        showAnimator.start();
        titleView.setSelected(true);
    }

    /**
     * The setting wins: when tips are turned off, the view stays gone even if visible is true.
     */
    private void updateTip(boolean visible) {
        if (!SettingsManager.getInstance().isShowTip()) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // DOC: users can only select a maximum of 9 images.
    public void selectImage(ImageEntity image) {
        // Tapping an already selected image deselects it, so this acts as a toggle. For a new
        // image with 9 already chosen, the toast formats 9 into its message and nothing is added;
        // below the cap, the image is added only when AdPolicy.isSelectable allows it.
        if (activity.getSelectedImages().contains(image)) {
            deselectImage(image);
        } else {
            if (activity.getSelectedImages().size() >= MAX_SELECT_COUNT) {
                ToastUtils.showText(activity, String.format(activity.getString(StringIds2.select_max_count), MAX_SELECT_COUNT));
                return;
            }
            if (AdPolicy.isSelectable(activity, image)) {
                activity.addSelectedImage(image);
                imageAdapter.refresh();
            }
        }
    }

    /**
     * Refuses while exactly one image is selected, which keeps the selection from becoming empty;
     * this size check runs before the passed image is looked at. Otherwise, removal also goes
     * through AdPolicy.isSelectable.
     */
    public void deselectImage(ImageEntity image) {
        if (activity.getSelectedImages().size() == 1) {
            ToastUtils.showResource(activity, StringIds2.select_at_least_one);
            return;
        }
        if (AdPolicy.isSelectable(activity, image)) {
            activity.removeSelectedImage(image);
            imageAdapter.refresh();
        }
    }

    /**
     * Wires both recyclers and both animators, then ends with updateTip, updateSpanCount and
     * reloadData. Those last calls use imageAdapter and groupAdapter, so they must stay after the
     * adapter setup.
     */
    public void initView() {
        rootView.findViewById(IdRes.group_layout).setOnClickListener(this);
        rootView.findViewById(IdRes.btn_done).setOnClickListener(this);
        titleView = rootView.findViewById(IdRes.tv_group_name);
        groupRecycler = rootView.findViewById(IdRes.rv_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        groupRecycler.setLayoutManager(layoutManager);
        groupRecycler.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(activity, 1.0f), 0x33CCCCCC, false));

        this.groupAdapter = new BucketAdapter(activity, new BucketAdapter.GroupAdapterCallback() {
            @Override
            public int getAllImageCount() {
                return allImages.size();
            }

            @Override
            public ImageEntity getFirstImage() {
                return allImages.get(0);
            }

            @Override
            public void onGroupClick(int position, GroupEntity entity) {
                // Entries with bucket ids -1 and 11 act as launchers: they open an outside picker
                // through CollageNavigator and collapse the list without changing selectedGroup.
                if (entity.getBucketId() == -1) {
                    CollageNavigator.openGooglePhotos(activity);
                    animateCollapse();
                    return;
                } else if (entity.getBucketId() == 11) {
                    CollageNavigator.openOtherSource(activity);
                    animateCollapse();
                    return;
                }
                MultiFitPanel.this.onGroupSelected(entity);
            }
        });
        groupRecycler.setAdapter(groupAdapter);

        imageRecycler = rootView.findViewById(IdRes.rv_image);
        imageRecycler.setHasFixedSize(true);
        // With no item animator, refresh rebinds cells without change animations.
        imageRecycler.setItemAnimator(null);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(activity,
                false,
                new ImageAdapter.ImageAdapterListener() {

                    @Override
                    public int getSelectCount(ImageEntity entity) {
                        return countInSelection(entity);
                    }

                    @Override
                    public void onImageClick(int position, ImageEntity entity) {
                        if (entity != null) {
                            selectImage(entity);
                        }
                    }

                    @Override
                    public void onImageRemove(int position, ImageEntity entity) {
                        deselectImage(entity);
                    }

                    @Override
                    public void onImagePreview(ImageEntity entity) {
                        // DOC: preview the image that users clicked
                        activity.previewImage(entity);
                        updateTip(false);
                    }
                });

        imageRecycler.setAdapter(imageAdapter);

        FastScrollView fastScrollView = rootView.findViewById(IdRes.fast_scroll_view);
        fastScrollView.setRecyclerView(imageRecycler);

        layoutParams = (FrameLayout.LayoutParams) groupRecycler.getLayoutParams();
        // Shared by both animators: each frame writes the animated int into bottomMargin and
        // reapplies the params so the list is laid out again.
        ValueAnimator.AnimatorUpdateListener groupHeightListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                layoutParams.bottomMargin = (Integer) animator.getAnimatedValue();
                groupRecycler.setLayoutParams(layoutParams);
            }
        };

        // DOC: the group view creates an expand animation to show all groups of image
        showAnimator = ValueAnimator.ofInt();
        // Visibility changes at opposite ends: show makes the list visible at the start so it is
        // seen growing, and hide removes it only at the end so it stays visible while shrinking.
        showAnimator.setDuration(100);
        showAnimator.addUpdateListener(groupHeightListener);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                groupRecycler.setVisibility(View.VISIBLE);
                updateTip(false);
            }
        });

        // DOC: animation to hide the group view
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(100);
        hideAnimator.addUpdateListener(groupHeightListener);
        hideAnimator.addListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                groupRecycler.setVisibility(View.GONE);
                updateTip(true);
            }
        });

        tipView = rootView.findViewById(IdRes.tv_tip);
        updateTip(true);
        updateSpanCount();
        reloadData();
    }

    public void onImageClicked(ImageEntity imageEntity) {
        selectImage(imageEntity);
    }

    /**
     * Searches allImages rather than the current group, so an image outside the shown group can
     * still be selected; if nothing is found, a toast is shown.
     */
    public void selectImageByName(String fileName) {
        ImageEntity image = ImageSearch.find(allImages, fileName);
        if (image != null) {
            selectImage(image);
        } else {
            ToastUtils.showResource(activity, StringIds2.image_not_found);
        }
    }

    /**
     * Passes the result of GridSpacingUtils.hasPermission(activity, 1) to the adapter; it is
     * called once from initView and can be called again later.
     */
    public void updateSpanCount() {
        imageAdapter.setPermissionGranted(GridSpacingUtils.hasPermission(activity, 1));
    }

    /**
     * The list always collapses, even when the same group is tapped again. Only a different group,
     * compared by reference, triggers a reload. The grid scrolls to the top at once, before the
     * new images arrive.
     */
    public void onGroupSelected(GroupEntity group) {
        animateCollapse();

        if (selectedGroup == group) {
            return;
        }

        selectedGroup = group;
        loadSelectedGroupImages();
        imageRecycler.scrollToPosition(0);
    }

    @Override
    public int getPanelHeight() {
        // Forty percent of the screen height, truncated: a 2340 px screen gives 936.
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.multi_fit_panel;
    }

    @Override
    public void reloadData() {
        // The loading runs on the IO thread. The old selection survives only if the new groups
        // list contains it by equals; otherwise the first group is chosen, or none if the list is
        // empty. Group images are fetched here too, except for group 14, which reuses allImages. A
        // null selection shows an empty title and a null image list.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                allImages = PhotoEditorLauncher.getConfig().getImageLoader().loadImages();
                groups = PhotoEditorLauncher.getConfig().getImageLoader().loadGroups();
                if (selectedGroup != null) {
                    if (!groups.contains(selectedGroup)) {
                        selectedGroup = null;
                    }
                }
                if (selectedGroup == null && groups.size() > 0) {
                    selectedGroup = groups.get(0);
                }
                if (selectedGroup != null && selectedGroup.getBucketId() != 14) {
                    groupImages = PhotoEditorLauncher.getConfig().getImageLoader().loadGroupImages(selectedGroup);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(selectedGroup == null ? "" : selectedGroup.getBucketName());
                        groupAdapter.setGroups(groups);
                        imageAdapter.setImages(selectedGroup == null ? null : selectedGroup.getBucketId() == 14 ? allImages : groupImages);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == IdRes.group_layout) {
            // The selected flag on titleView is the expanded state; animateExpand sets it and
            // animateCollapse clears it.
            if (titleView.isSelected()) {
                animateCollapse();
            } else {
                animateExpand();
            }
        } else if (id == IdRes.btn_done) {
            // Finishing is handed to the activity, which holds the selection.
            activity.confirmSelection();
        }
    }



    @Override
    public void onDestroy() {

    }

    @Override
    public void refreshImages() {
        // Redraws the grid against the current selection, so the owner can trigger a redraw after
        // changing the selection elsewhere.
        imageAdapter.refresh();
    }
}
