/*
 * Bottom picker panel for choosing photos for the freestyle canvas. loadData fetches the selected
 * images, the groups and the current group's images on an IO thread, then fills the group list and
 * a 4-column photo grid on the UI thread. A group list slides in and out by animating its bottom
 * margin. Image clicks are routed by the adapter's select mode: mode 0 adds a photo, up to 9, and
 * any other mode replaces one. A group with bucket id 14 shows selectedImages instead of loaded
 * group images, and currentGroup decides which background result is shown.
 */
package app.freestyle.ui;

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
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.recycler.FastScrollView;

import java.util.List;

import app.adapter.BucketAdapter;
import app.adapter.ImageAdapter;
import app.bridge.PhotoEditorLauncher;
import app.concurrent.ThreadPools;
import collage.FreestylePhoto;
import helper.AdPolicy;
import helper.CollageNavigator;
import helper.SettingsManager;
import base.BasePanel;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import gallery.media.ImageSearch;
import gallery.media.ImageSelectListener;
import app.util2.DensityUtils;
import config.GridSpacingUtils;
import util.ScreenUtils;
import util.SimpleAnimatorListener;
import util.ToastUtils;
import decoration.DividerDecoration;

public class PhotoPickerPanel extends BasePanel implements ImageSelectListener, View.OnClickListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private ImageAdapter adapter;
    private BucketAdapter groupAdapter;
    private List<GroupEntity> groups;
    private GroupEntity currentGroup;
    private List<ImageEntity> groupImages;
    private List<ImageEntity> selectedImages;
    private AppCompatTextView groupNameView;
    private RecyclerView groupList;
    private RecyclerView photoList;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private FrameLayout.LayoutParams groupListParams;
    private TextView selectedCountView;

    public PhotoPickerPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initViews();
    }

    /**
     * Counts matches with equals, so an image added twice gives 2; the grid uses this as the
     * image's added count.
     */
    private int countSelected(ImageEntity entity) {
        int count = 0;
        for (ImageEntity ie : activity.getAddedImages()) {
            if (ie.equals(entity))
                count++;
        }
        return count;
    }

    private void collapseGroupPanel() {
        // The margin runs from 0 up to the grid's height, pushing the list down out of view;
        // hideAnimator's end listener then hides it and restores the count view.
        hideAnimator.setIntValues(0, photoList.getHeight());
        hideAnimator.start();
        groupNameView.setSelected(false);
    }

    private void loadGroupImages() {
        // Captures the group at call time, so the background query and the later check compare the
        // same object.
        final GroupEntity group = currentGroup;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Bucket id 14 is never queried, because its images come from selectedImages.
                final List<ImageEntity> images = group != null && group.getBucketId() != 14
                        ? PhotoEditorLauncher.getConfig().getImageProvider().getGroupImages(group) : null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load for a group that is no longer current is dropped, so only the
                        // group chosen last is shown.
                        if (group != currentGroup) {
                            return;
                        }
                        if (group != null && group.getBucketId() != 14) {
                            groupImages = images;
                        }
                        groupNameView.setText(currentGroup.getBucketName());
                        // currentGroup is the captured group here, since the check above returned
                        // otherwise.
                        adapter.setImages(currentGroup.getBucketId() == 14 ? selectedImages : groupImages);
                    }
                });
            }
        });
    }

    private void expandGroupPanel() {
        // Runs from the grid's height down to 0; the start listener makes the list visible first
        // so it slides up into view.
        showAnimator.setIntValues(photoList.getHeight(), 0);
        showAnimator.start();
        groupNameView.setSelected(true);
    }

    private void updateSelectedCountView(boolean setVisible) {
        // The global setting overrides the argument, so the count view stays hidden whenever it is
        // off.
        if (!SettingsManager.getInstance().isShowSelectedCount()) {
            selectedCountView.setVisibility(View.GONE);
            return;
        }
        selectedCountView.setVisibility(setVisible ? View.VISIBLE : View.GONE);
    }

    public void selectImage(ImageEntity image) {
        if (freeStyleView.isLocked()) {
            return;
        }
        // Guards run in order (locked view, photo limit, ad policy); with 9 photos already added,
        // a 10th click only shows a toast with 9 formatted into the message.
        if (activity.getAddedImages().size() >= 9) {
            ToastUtils.showMessage(activity, String.format(activity.getString(StringIds.photo_max_number), 9));
            return;
        }
        if (!AdPolicy.isAllowed(activity, image)) {
            return;
        }
        freeStyleView.addPhoto(new FreestylePhoto(activity, image));
        adapter.notifySelectionChanged();
    }

    public void deselectImage(ImageEntity image) {
        if (freeStyleView.isLocked()) {
            return;
        }
        // Refuses to remove when exactly one photo is left, so the canvas keeps at least one.
        if (activity.getAddedImages().size() == 1) {
            ToastUtils.showMessageRes(activity, StringIds.freestyle_min_photos);
            return;
        }
        freeStyleView.removePhoto(new FreestylePhoto(activity, image));
        adapter.notifySelectionChanged();
    }

    public void initViews() {
        rootView.findViewById(IdRes.bucket_entry).setOnClickListener(this);
        rootView.findViewById(IdRes.photo_picker_confrim).setOnClickListener(this);
        groupNameView = rootView.findViewById(IdRes.group_name_view);
        groupList = rootView.findViewById(IdRes.group_recycler_view);
        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        groupList.setLayoutManager(groupLayoutManager);
        groupList.addItemDecoration(new DividerDecoration(DensityUtils.dpToPx(activity, 1f), 0x33CCCCCC, false));
        groupAdapter = new BucketAdapter(activity, new BucketAdapter.GroupAdapterCallback() {
            @Override
            public int getSelectedCount() {
                return selectedImages.size();
            }

            @Override
            public ImageEntity getFirstSelected() {
                // List.get(0) throws on an empty or unloaded list, so this must only be called
                // when getSelectedCount is above 0.
                return selectedImages.get(0);
            }

            @Override
            public void onGroupSelected(int position, GroupEntity groupEntity) {
                // Bucket ids -1 and 11 act as actions rather than groups: each opens another
                // source and collapses the list without changing currentGroup.
                if (groupEntity.getBucketId() == -1) {
                    CollageNavigator.openCamera(activity);
                    collapseGroupPanel();
                    return;
                }
                if (groupEntity.getBucketId() == 11) {
                    CollageNavigator.openSystemGallery(activity);
                    collapseGroupPanel();
                    return;
                }
                selectGroup(groupEntity);
            }
        });
        groupList.setAdapter(groupAdapter);
        photoList = rootView.findViewById(IdRes.photo_list);
        photoList.setHasFixedSize(true);
        // With no item animator, selection refreshes redraw cells without the default change
        // animation.
        photoList.setItemAnimator(null);
        GridLayoutManager photoLayoutManager = new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false);
        photoList.setLayoutManager(photoLayoutManager);
        adapter = new ImageAdapter(activity, new ImageAdapter.ImageAdapterListener() {
            @Override
            public int getAddedCount(ImageEntity image) {
                return PhotoPickerPanel.this.countSelected(image);
            }

            @Override
            public void onImageClick(int position, ImageEntity image) {
                if (image != null) {
                    // A null image is ignored; the select mode decides between adding and
                    // replacing.
                    if (adapter.getSelectMode() == 0) {
                        selectImage(image);
                    } else {
                        addImageDirectly(image);
                    }
                }
            }

            @Override
            public void onImageRemove(int position, ImageEntity image) {
                deselectImage(image);
            }

            @Override
            public void onImagePreview(ImageEntity image) {
                activity.previewImage(image);
                // Hides the count view while a preview is open.
                updateSelectedCountView(false);
            }
        });
        photoList.setAdapter(adapter);

        FastScrollView fastScrollView = rootView.findViewById(IdRes.fastScrollView);
        fastScrollView.setRecyclerView(photoList);
        // These params are captured once and then changed in place by GroupAnimatorListener on
        // every frame.
        groupListParams = (FrameLayout.LayoutParams) groupList.getLayoutParams();
        GroupAnimatorListener listener = new GroupAnimatorListener();
        showAnimator = ValueAnimator.ofInt();
        showAnimator.setDuration(100);
        showAnimator.addUpdateListener(listener);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                groupList.setVisibility(View.VISIBLE);
                updateSelectedCountView(false);
            }
        });
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(100);
        hideAnimator.addUpdateListener(listener);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                groupList.setVisibility(View.GONE);
                updateSelectedCountView(true);
            }
        });
        selectedCountView = rootView.findViewById(IdRes.selected_photo_count);
        // selectedCountView must be found before this call, and loadData runs last because its UI
        // callback needs both adapters.
        updateSelectedCountView(true);
        updatePhotoSpacing();
        loadData();
    }

    /*目录选择*/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.bucket_entry) {
            // The group name's selected state tracks whether the group list is open, so the same
            // entry toggles it.
            if (groupNameView.isSelected()) {
                collapseGroupPanel();
            } else {
                expandGroupPanel();
            }
        } else if (id == IdRes.photo_picker_confrim) {
            activity.onPickerConfirmed();
        }
    }

    @Override
    public void onPanelClosed() {

    }

    /*照片选择*/
    public void onImageClicked(ImageEntity image) {
        if (adapter.getSelectMode() == 0) {
            selectImage(image);
        } else {
            addImageDirectly(image);
        }
    }

    /*查找并选择图片*/
    public void selectImageByName(String name) {
        // Searches only selectedImages, not the visible group's images; when no match is found, a
        // toast is shown.
        ImageEntity entity = ImageSearch.findByName(selectedImages, name);
        if (entity != null) {
            if (adapter.getSelectMode() == 0) {
                selectImage(entity);
            } else {
                addImageDirectly(entity);
            }
        } else
            ToastUtils.showMessageRes(activity, StringIds.freestyle_photo_not_found);
    }

    /*选择器项目间隔*/
    public void updatePhotoSpacing() {
        adapter.setSpacing(GridSpacingUtils.getSpacing(activity, 1));
    }

    /*添加图片*/
    public void addImageDirectly(ImageEntity image) {
        // No count limit applies here, because the photo replaces one on the canvas instead of
        // adding to it.
        if (freeStyleView.isLocked() || !AdPolicy.isAllowed(activity, image)) {
            return;
        }
        freeStyleView.replacePhoto(new FreestylePhoto(activity, image));
        adapter.notifySelectionChanged();
    }

    /*滚动图片至指定位置*/
    public void scrollPhotosTo(int index) {
        adapter.scrollTo(index);
    }

    /*更新选择的目录*/
    public void selectGroup(GroupEntity group) {
        // Collapses even when the same group is picked again, but reloads and scrolls to the top
        // only when it changes.
        collapseGroupPanel();
        if (currentGroup == group) {
            return;
        }
        currentGroup = group;
        loadGroupImages();
        photoList.scrollToPosition(0);
    }

    @Override
    public int getPanelHeight() {
        // Forty percent of the screen height, e.g. 2000 px gives 800.
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.panel_picker_layout;
    }

    /*加载图片*/
    @Override
    public void loadData() {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                selectedImages = PhotoEditorLauncher.getConfig().getImageProvider().getSelectedImages();
                groups = PhotoEditorLauncher.getConfig().getImageProvider().getGroups();
                // Keeps the previous group if the new list still contains it (by equals),
                // otherwise falls back to the first group; with no groups it stays null.
                if (currentGroup != null && !groups.contains(currentGroup)) {
                    currentGroup = null;
                }
                if (currentGroup == null && groups.size() > 0) {
                    currentGroup = groups.get(0);
                }
                if (currentGroup != null && currentGroup.getBucketId() != 14) {
                    groupImages = PhotoEditorLauncher.getConfig().getImageProvider().getGroupImages(currentGroup);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null group the name is empty and the grid gets null images.
                        groupNameView.setText(currentGroup == null ? "" : currentGroup.getBucketName());
                        groupAdapter.setGroups(groups);
                        adapter.setImages(currentGroup == null ? null : (currentGroup.getBucketId() == 14 ? selectedImages : groupImages));
                    }
                });
            }
        });
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public void onSelectionChanged() {
        // Redraws the added-count badges after the canvas selection changes.
        adapter.notifySelectionChanged();
    }

    /**
     * Both animators share this listener; each frame sets the animated int as the list's bottom
     * margin and reapplies the params so the change is laid out.
     */
    private class GroupAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            groupListParams.bottomMargin = (int) animation.getAnimatedValue();
            groupList.setLayoutParams(groupListParams);
        }
    }
}
