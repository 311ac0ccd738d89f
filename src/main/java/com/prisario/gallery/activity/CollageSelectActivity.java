/*
 * Lets the user pick photos for an editor mode chosen by the integer "type" extra, then passes the
 * picks to the photo editor. interceptBeforeSetContentView reads the mode and the lists shared
 * through BundleUtil. bindView then builds a two-tab pager (all-photos grid and album list), a
 * grid for one album, and a horizontal strip of selected photos that can be reordered by dragging,
 * all sharing one ImageSelector. Album and image lists load on the primary executor and are
 * applied on the UI thread. Selection changes return through onSelectionChanged, and a static flag
 * set by CollageListener when the editor saves lets onActivityResult close the screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.gallery.ui.FileUtils;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ImageOperations;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.DragMoveCallback;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.viewpager.CollageSelectPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import app.gallery.adapter.CollageGroupAdapter;
import app.gallery.adapter.CollageImageAdapter;
import app.gallery.adapter.GalleryPagerAdapter;
import app.gallery.adapter.ImageSelectAdapter;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;

import app.data.ImageDatabase;

import util.BundleUtil;
import app.util2.DensityUtils;
import util.ScreenUtils;
import com.lb.library.ToastUtil;

import app.bridge.PhotoEditorLauncher;
import concurrent.ThreadPools;
import res.DrawableCache;
import theme.ThemeManager;
import app.theme.ThemeColors;
import helper.AdPolicy;

public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, ImageSelector.SelectListener {

    /**
     * Carries results from loadGroupsTask's background thread to the UI thread; images stays null
     * when the activity already had a full image list.
     */
    static class PickerData {
        List<GroupEntity> groups;
        List<ImageEntity> images;
    }

    /**
     * Handed to every editor params object in onClick. It writes nothing to its Parcel, so a copy
     * rebuilt through CREATOR behaves the same, and its only effect is setting the static
     * collageSaved flag.
     */
    public static class CollageListener implements IPhotoSaveListener {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public CollageListener() {
        }

        @Override
        public void onPhotosSaved(List<String> paths2) {
            // Sets the static field rather than touching an activity instance; onActivityResult
            // reads it when request code 2 returns.
            collageSaved = true;
        }

        protected CollageListener(Parcel in) {
        }

        public static final Parcelable.Creator<CollageListener> CREATOR = new Parcelable.Creator<CollageListener>() {
            @Override
            public CollageListener createFromParcel(Parcel source) {
                return new CollageListener(source);
            }

            @Override
            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };
    }

    /**
     * Static so that a listener holding no activity reference can still signal a save; bindView
     * resets it to false on each new screen.
     */
    private static boolean collageSaved = false;

    /**
     * Mode from the "type" extra, default 1. onClick sends 1 to collage, 2 to freestyle, 3 to
     * stitch and 4 to multi-fit; with 5 a tapped photo goes straight to ImageOperations.editPhoto.
     * Type 1 allows 18 selected photos, every other type 9.
     */
    private int type;
    /**
     * Either handed in through BundleUtil under "all_images_data" or, when null or empty, filled
     * from ImageDatabase by loadGroupsTask.
     */
    private List<ImageEntity> allImages;
    /**
     * Preselection read from "selected_images_data"; restoreSelection replays it into
     * selectionManager.
     */
    private List<ImageEntity> selectedImages;
    private ImageSelector selectionManager;

    /**
     * Set by selectGroup before loadImagesTask is queued; the task reads it on the background
     * thread, and showBucketImages and onBackPressed use its bucket name as the title.
     */
    private GroupEntity currentGroup;

    private TextView titleText;
    private AppCompatImageView previewCloseButton;

    private GalleryRecyclerView imageGrid;
    private GalleryRecyclerView bucketGrid;

    /**
     * imageAdapter and bucketAdapter both wrap selectionManager, so a pick in either grid shows as
     * selected in the other after onSelectionChanged refreshes them.
     */
    private CollageImageAdapter imageAdapter;
    private CollageGroupAdapter groupAdapter;

    private View bucketPanel;
    private CollageImageAdapter bucketAdapter;
    private TextView doneButton;
    private TextView countText;
    private RecyclerView selectedRecycler;
    private ImageSelectAdapter selectedAdapter;
    private CollageSelectPager previewPanel;

    /**
     * Called by DragMoveCallback while the user drags in the selected strip; both values are
     * adapter positions there.
     */
    private void moveSelected(int before, int after) {
        selectionManager.moveItem(before, after);
    }

    /**
     * With AppFlags.reverseOrder the grid starts from the end, so it scrolls to the last index,
     * e.g. 120 items give position 119; otherwise to 0.
     */
    private void scrollBucketGrid() {
        bucketGrid.scrollToPosition(AppFlags.reverseOrder ? bucketAdapter.getItemCount() - 1 : 0);
    }

    /**
     * Also reveals the all-photos grid, which stays hidden until its first list has been applied.
     */
    private void scrollImageGrid() {
        imageGrid.scrollToPosition(AppFlags.reverseOrder ? imageAdapter.getItemCount() - 1 : 0);
        imageGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the primary executor and loads the images of whatever group currentGroup holds at
     * run time, honouring AppFlags.playMode.
     */
    private final Runnable loadImagesTask = new Runnable() {
        private void deliverImages(List arrayList) {
            showBucketImages(arrayList);
        }

        @Override
        public void run() {
            final List<ImageEntity> images = AlbumHelper.getImagesOfAlbum(currentGroup, AppFlags.playMode);
            // Adapters and views are touched only on the UI thread, so the result is posted back.
            runOnUiThread(() -> deliverImages(images));
        }
    };

    /**
     * Loads the album list and, only when no full image list exists yet, every image from
     * ImageDatabase.
     */
    private final Runnable loadGroupsTask = new Runnable() {
        private void deliverData(PickerData pickerData) {
            applyLoadedData(pickerData);
        }

        @Override
        public void run() {
            PickerData pickerData = new PickerData();
            pickerData.groups = AlbumHelper.getPhotoAlbums(CollageSelectActivity.this);
            if (allImages == null || allImages.isEmpty()) {
                pickerData.images = ImageDatabase.getInstance().getAllImages();
            }
            runOnUiThread(() -> deliverData(pickerData));
        }
    };

    /**
     * Shows the bucket panel over the tabs with the group's images and makes its bucket name the
     * title.
     */
    private void showBucketImages(List<ImageEntity> images) {
        bucketAdapter.setImages(images);
        if (bucketPanel.getVisibility() != View.VISIBLE) {
            bucketPanel.setVisibility(View.VISIBLE);
        }
        // Posted so the scroll runs after the grid has laid out the new items.
        bucketGrid.post(this::scrollBucketGrid);
        setTitleText(currentGroup.getBucketName());
    }

    private void applyLoadedData(PickerData pickerData) {
        if (pickerData == null) {
            return;
        }
        groupAdapter.setGroups(pickerData.groups);
        // allImages is checked again on the UI thread so a list set while the query ran is not
        // replaced.
        if (pickerData.images != null && (allImages == null || allImages.isEmpty())) {
            allImages = pickerData.images;
            imageAdapter.setImages(allImages);
            imageGrid.post(this::scrollImageGrid);
        }
    }

    /**
     * Opens the picker in type 5 with an empty preselection; request code 2 is the one
     * onActivityResult checks against collageSaved.
     */
    public static void startPicking(Activity act) {
        // Stores an empty list under the key interceptBeforeSetContentView reads as the
        // preselection.
        BundleUtil.put("selected_images_data", new ArrayList<ImageEntity>());
        Intent intent = new Intent(act, CollageSelectActivity.class);
        intent.putExtra("type", 5);
        act.startActivityForResult(intent, 2);
    }

    /**
     * Opens the picker in type 2 with the given photos preselected.
     */
    public static void startFreestyle(Activity act, List<ImageEntity> selectedImageEntities) {
        BundleUtil.put("selected_images_data", selectedImageEntities);
        Intent intent = new Intent(act, CollageSelectActivity.class);
        intent.putExtra("type", 2);
        act.startActivityForResult(intent, 2);
    }

    /**
     * Opens the picker in type 1 (18-photo limit) with the given photos preselected.
     */
    public static void startCollage(Activity act, List<ImageEntity> selectedImageEntities) {
        BundleUtil.put("selected_images_data", selectedImageEntities);
        Intent intent = new Intent(act, CollageSelectActivity.class);
        intent.putExtra("type", 1);
        act.startActivityForResult(intent, 2);
    }

    /**
     * Handles a tap on a photo from either grid or from the preview's select button. SVG paths and
     * items AdPolicy refuses are not added.
     */
    public void selectImage(ImageEntity item) {
        if (type == 5) {
            ImageOperations.editPhoto(this, item);
        } else {
            if (FileUtils.isSvgPath(item.getPath())) {
                ToastUtil.show(this, StringIds2.unsupported_image);
            } else if (AdPolicy.canSelect(this, item)) {
                // Only in type 4 does tapping a photo that is already selected remove it; in other
                // modes the tap goes on to select.
                if (type == 4 && selectionManager.isSelected(item)) {
                    int index = selectionManager.getSelected().indexOf(item);
                    selectionManager.remove(index);
                } else {
                    // Cap is 18 for type 1 and 9 otherwise, e.g. type 2 with 9 already selected
                    // shows the limit toast and adds nothing.
                    if (selectionManager.getSelected().size() >= (type == 1 ? 18 : 9)) {
                        ToastUtil.showText(this, String.format(getString(StringIds2.max_select_count), type == 1 ? 18 : 9));
                        return;
                    }
                    selectionManager.select(item);
                }
                // Scrolls to the item count, the end of the strip, so the newest pick comes into
                // view.
                selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount());
            }
        }
    }

    /**
     * Replays the preselection into selectionManager with the same SVG, limit and AdPolicy checks
     * as selectImage, shows any supplied image list, then starts the album load.
     */
    public void restoreSelection() {
        // Collage mode allows up to 18 photos, the other modes 9.
        int allowed = type == 1 ? 18 : 9;
        if (selectedImages != null) {
            for (ImageEntity item : selectedImages) {
                if (FileUtils.isSvgPath(item.getPath())) {
                    ToastUtil.show(this, StringIds2.unsupported_image);
                } else if (selectionManager.getSelected().size() >= allowed) {
                    ToastUtil.showText(this, String.format(getString(StringIds2.max_select_count), allowed));
                    break;
                } else if (AdPolicy.canSelect(this, item)) {
                    selectionManager.select(item);
                }
            }
        }

        if (allImages != null) {
            imageAdapter.setImages(allImages);
        }

        // Queued last, after the preselection and any supplied list have been applied on the UI
        // thread.
        ThreadPools.getPrimaryExecutor().execute(loadGroupsTask);
    }

    public void showPreview(List<ImageEntity> images, int position) {
        previewPanel.show(images, position);
        previewCloseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores count and reads the size from selectionManager. An empty selection gives the done
     * button its disabled background, any other size the theme-tinted one.
     */
    @Override
    public void onSelectionChanged(int count) {
        countText.setText(String.format(getString(StringIds2.selected_count_format), selectionManager.getSelected().size(), type == 1 ? 18 : 9));
        if (selectionManager.getSelected().size() == 0) {
            Drawable normalDrawable = DrawableCache.getDrawable(
                    this, DrawableRes.done_bg_disabled);
            doneButton.setBackground(normalDrawable);
        } else {
            Drawable highlightDrawable = DrawableCache.getDrawable(
                    this, DrawableRes.done_bg_enabled);
            // LightingColorFilter multiplies each channel by the theme colour and adds 1, tinting
            // the drawable toward the theme colour.
            highlightDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance()
                    .getTheme()
                    .getThemeColor(), 1));
            doneButton.setBackground(highlightDrawable);
        }
        // All three views redraw because each shows the same shared selection.
        imageAdapter.refreshSelection();
        bucketAdapter.refreshSelection();
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds every view and adapter, wiring them to one new ImageSelector, then replays the
     * preselection.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        collageSaved = false;
        selectionManager = new ImageSelector();
        selectionManager.setSelectListener(this);

        final CustomToolbarLayout toolbarLayout = findViewById(IdRes.toolbar_layout);
        toolbarLayout.setTitleWithBack(this, "");
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(StringIds.collage_select_title, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        toolbarLayout.addToToolbar(titleView, params);
        titleText = titleView.findViewById(IdRes.select_title);
        titleText.setText(StringIds2.select_photos_title);
        previewCloseButton = titleView.findViewById(IdRes.preview_select_button);
        previewCloseButton.setOnClickListener(this);
        // In type 5 the preview button gets the edit icon and the selected bar is hidden.
        if (type == 5) {
            previewCloseButton.setImageResource(DrawableRes.ic_preview_edit);
            findViewById(IdRes.selected_bar).setVisibility(View.GONE);
        }

        // Both photo grids use 6 columns in landscape and 4 in portrait.
        int spanCount = ScreenUtils.isLandscape(this) ? 6 : 4;

        imageGrid = new GalleryRecyclerView(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        imageGrid.setLayoutManager(gridLayoutManager);
        imageGrid.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 1.0f)));
        imageAdapter = new CollageImageAdapter(this, selectionManager);
        imageGrid.setAdapter(imageAdapter);

        GalleryRecyclerView groupGrid = new GalleryRecyclerView(this);
        groupGrid.setAutoReverse(false);
        groupGrid.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        groupAdapter = new CollageGroupAdapter(this);
        groupGrid.setAdapter(groupAdapter);

        // The pager pages and their titles are added in the same order, photos first and albums
        // second.
        ViewPager viewPager = findViewById(IdRes.view_pager);
        List<GalleryRecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(imageGrid);
        recyclerViews.add(groupGrid);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(StringIds2.tab_photos));
        titles.add(getString(StringIds2.tab_albums));
        viewPager.setAdapter(new GalleryPagerAdapter(recyclerViews, titles));
        PagerSlidingTabStrip bottomTabStrip = findViewById(IdRes.tab_strip);
        final ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getTheme();
        bottomTabStrip.setTabTextColors(themeColors.getAccentColor(), themeColors.getTextColor());
        bottomTabStrip.setIndicatorColor(themeColors.getAccentColor());
        bottomTabStrip.setViewPager(viewPager);

        bucketPanel = findViewById(IdRes.bucket_layout);
        bucketGrid = findViewById(IdRes.bucket_recycler);
        GridLayoutManager bucketLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        bucketGrid.setLayoutManager(bucketLayoutManager);
        bucketGrid.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 1.0f)));
        bucketAdapter = new CollageImageAdapter(this, selectionManager);
        bucketGrid.setAdapter(bucketAdapter);

        selectedRecycler = findViewById(IdRes.selected_recycler);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new ImageSelectAdapter(this, selectionManager);
        selectedRecycler.setAdapter(selectedAdapter);
        // Drag-and-drop in the selected strip reorders the selection through moveSelected.
        new ItemTouchHelper(new DragMoveCallback(this::moveSelected)).attachToRecyclerView(selectedRecycler);

        countText = findViewById(IdRes.selected_count);
        // Starts the counter at 0 out of the mode's limit before any selection is restored.
        countText.setText(String.format(getString(StringIds2.selected_count_format), 0, type == 1 ? 18 : 9));
        doneButton = findViewById(IdRes.done_button);
        doneButton.setOnClickListener(this);
        findViewById(IdRes.clear_button).setOnClickListener(this);

        previewPanel = new CollageSelectPager(this);

        // Runs after every view and adapter exists, because it selects items and fills
        // imageAdapter.
        restoreSelection();
    }


    public void setTitleText(String title) {
        // Guards against calls made before bindView has found the title view.
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
    }

    /**
     * Null groups are ignored; otherwise the group is stored and its images load in the
     * background.
     */
    public void selectGroup(GroupEntity group) {
        if (group == null) {
            return;
        }
        this.currentGroup = group;
        ThreadPools.getPrimaryExecutor().execute(loadImagesTask);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_collage_select;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Missing "type" extra falls back to 1, the collage mode; bindView reads these fields.
        this.type = getIntent().getIntExtra("type", 1);
        this.allImages = (List<ImageEntity>) BundleUtil.get("all_images_data", false);
        this.selectedImages = (List<ImageEntity>) BundleUtil.get("selected_images_data", false);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the picker when the editor returns on request code 2 after CollageListener saw a
        // save, or when request code 3 comes back with RESULT_OK.
        if ((collageSaved && requestCode == 2) || (requestCode == 3 && resultCode == RESULT_OK)) {
            finish();
        }
    }

    /**
     * Back steps out one layer at a time: the preview first, then the bucket panel, and only then
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (previewPanel.isShowing()) {
            previewPanel.hide();
            previewCloseButton.setVisibility(View.INVISIBLE);
            // After closing the preview the title goes back to the open album's name, or to the
            // default title when no album panel is shown.
            if (bucketPanel.isShown()) {
                setTitleText(currentGroup.getBucketName());
            } else {
                setTitleText(getString(StringIds2.select_photos_title));
            }
        } else if (bucketPanel.isShown()) {
            bucketPanel.setVisibility(View.GONE);
            setTitleText(getString(StringIds2.select_photos_title));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.clear_button) {
            if (selectionManager.getSelected().size() > 0) {
                selectionManager.clearSelection();
            }
        } else if (id == IdRes.done_button) {
            if (selectionManager.getSelected().size() > 0) {
                // Only items that are images and pass FileUtils.isSupportedImage are passed on, so
                // the editor may get fewer photos than were selected.
                ArrayList<ImageEntity> selectedPhotos = new ArrayList<>();
                for (ImageEntity item : selectionManager.getSelected()) {
                    if (item.isImage()) {
                        if (FileUtils.isSupportedImage(item)) {
                            selectedPhotos.add(item);
                        }
                    }
                }
                // Every editor launch uses request code 2 and a new CollageListener, which
                // onActivityResult depends on to close this screen after a save.
                if (type == 1) {
                    PhotoEditorLauncher.openCollage(this, 2, new CollageParams()
                            .setPhotos(selectedPhotos)
                            .setOutputDir(AlbumHelper.collageDir)
                            .setPhotoSaveListener(new CollageListener()));
                } else if (type == 2) {
                    PhotoEditorLauncher.openFreestyle(this, 2, new FreestyleParams()
                            .setPhotos(selectedPhotos)
                            .setOutputDir(AlbumHelper.collageDir)
                            .setPhotoSaveListener(new CollageListener()));
                } else if (type == 3) {
                    PhotoEditorLauncher.openStitch(this, 2, new StitchParams()
                            .setPhotos(selectedPhotos)
                            .setOutputDir(AlbumHelper.collageDir)
                            .setPhotoSaveListener(new CollageListener()));
                } else if (type == 4) {
                    PhotoEditorLauncher.openMultiFit(this, 2, new MultiFitParams()
                            .setPhotos(selectedPhotos)
                            .setOutputDir(AlbumHelper.collageDir)
                            .setPhotoSaveListener(new CollageListener()));
                }
            }
        } else if (id == IdRes.preview_select_button) {
            // Checks the mode's limit before passing the photo in view to selectImage.
            if (selectionManager.getSelected().size() >= (type == 1 ? 18 : 9)) {
                ToastUtil.showText(this, String.format(getString(StringIds2.max_select_count), type == 1 ? 18 : 9));
            } else {
                selectImage(previewPanel.getCurrentImage());
            }
        }
    }
}
