/*
 * Shows several photos in a horizontal list, each fitted on a shared background, and lets the user
 * change that background, blur, gradient, adjust filter and photo selection, then save. The
 * MultiFitParams from the intent supply the photos, output folder, save listener and optional
 * share step; without photos the activity closes at once. One MultiFitConfigure is shared by the
 * adapter, every panel and the save task, so a panel's edit reaches both the preview and the saved
 * files. The panels are built on first use and reused, and closePanel runs before any panel opens,
 * so at most one is attached to the panel container.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import com.bumptech.glide.load.resource.UnitTransformation;

import filter.FilterGroup;
import gallery.media.ImageSearch;
import helper.CollageNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.MultiFitAdapter;
import app.imagesave.PhotoSaveTask;
import app.glide.FilterTransformation;
import app.ui.panel.BlurPanel;
import app.ui.panel.FilterAdjustPanel;
import app.ui.panel.FrameEditTool;
import app.ui.panel.GradientPickerPopup;
import app.ui.panel.MultiFitPanel;
import app.ui.panel.OverlayHost;
import app.imagesave.SaveTaskManager;

/**
 * Multi-fit editor: every photo is fitted into its own square on a shared background (colour,
 * bitmap, or its own blurred copy), shown in a row of MultiFitViews, and saved as one square image
 * per photo.
 */
public class MultiFitActivity extends BaseEditorActivity implements View.OnClickListener, FrameEditTool {
    /**
     * Read in bindView; every later method assumes it is non-null, which holds because bindView
     * finishes the activity otherwise.
     */
    private MultiFitParams params;
    /**
     * The single settings object handed to the adapter, the panels, the gradient popup and the
     * save task.
     */
    private final MultiFitConfigure configure = new MultiFitConfigure();
    /**
     * Working selection edited by the photo panel and the picker result; it becomes the edited
     * photos only when confirmSelection copies it into photos.
     */
    private final List<ImageEntity> selectedImages = new ArrayList<>();
    /**
     * The photos shown and saved, rebuilt from selectedImages by confirmSelection.
     */
    private final List<MultiFitPhoto> photos = new ArrayList<>();
    private RecyclerView photoList;
    private MultiFitAdapter adapter;
    private View panelContainer;
    private OverlayHost overlayHost;
    /**
     * Held only here for the FrameEditTool getter and setter; this class never reads it itself.
     */
    private int selectedBg;
    private BlurPanel blurPanel;
    private app.ui.panel.BgPanel bgPanel;
    private MultiFitPanel photoPanel;
    private FilterAdjustPanel adjustPanel;

    /**
     * Passing 0 for both animations opens the editor with no transition.
     */
    public static void launch(Activity activity, int requestCode, MultiFitParams params) {
        Intent intent = new Intent(activity, MultiFitActivity.class);
        intent.putExtra(MultiFitParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_fit;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(MultiFitParams.TAG);
        // A missing params object, a null photo list and an empty list all close the editor before
        // any view is bound.
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return;
        }
        panelContainer = findViewById(R.id.canvas_panel_container);
        findViewById(R.id.canvas_back).setOnClickListener(this);
        findViewById(R.id.canvas_save).setOnClickListener(this);
        findViewById(R.id.multi_fit_bg).setOnClickListener(this);
        findViewById(R.id.multi_fit_gradient).setOnClickListener(this);
        findViewById(R.id.multi_fit_blur).setOnClickListener(this);
        findViewById(R.id.multi_fit_photos).setOnClickListener(this);
        findViewById(R.id.multi_fit_adjust).setOnClickListener(this);
        overlayHost = new OverlayHost((android.view.ViewGroup) findViewById(R.id.canvas_color_picker));
        photoList = new RecyclerView(this);
        photoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Each item is sized to half the screen width, for example 540 px on a 1080 px wide
        // screen.
        adapter = new MultiFitAdapter(this, configure, getResources().getDisplayMetrics().widthPixels / 2);
        photoList.setAdapter(adapter);
        ((android.view.ViewGroup) findViewById(R.id.canvas_content)).addView(photoList);
        selectedImages.addAll(params.getPhotos());
        // Must run after panelContainer is found, since confirmSelection ends with closePanel,
        // which hides that container.
        confirmSelection();
    }

    public List<ImageEntity> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(ImageEntity image) {
        selectedImages.add(image);
    }

    public void removeSelectedImage(ImageEntity image) {
        // Removes only the first element equal to the image; an image not in the list leaves it
        // unchanged.
        selectedImages.remove(image);
    }

    /** The selection becomes the photos being edited. */
    public void confirmSelection() {
        // Clearing and rebuilding gives every photo a new MultiFitPhoto, so an image selected
        // twice appears twice.
        photos.clear();
        for (ImageEntity image : selectedImages) {
            MultiFitPhoto photo = new MultiFitPhoto(image);
            // Each photo gets its own transformation, built from the adjust filter as it is at
            // this moment.
            photo.setTransformation(filterTransformation());
            photos.add(photo);
        }
        adapter.setPhotos(photos);
        closePanel();
    }

    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>();
        for (MultiFitPhoto photo : photos) {
            paths.add(photo.getRealPath());
        }
        return paths;
    }

    public void previewImage(ImageEntity image) {
        showPreviewImage(image);
    }

    /** Shows the configured background behind every photo. */
    public void refreshBackground() {
        adapter.notifyBackgroundChanged();
    }

    /** Photos are reloaded with the configured filter. */
    public void applyFilter() {
        for (MultiFitPhoto photo : photos) {
            photo.setTransformation(filterTransformation());
        }
        // Rebinds every item from position 0 with the "bitmap" payload, so the adapter can tell
        // this update from a full rebind.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "bitmap");
    }

    /** The photos' pixels through the configured adjust filters (unchanged while none are set). */
    private com.bumptech.glide.load.Transformation<android.graphics.Bitmap> filterTransformation() {
        // A null adjust filter means no adjust step is set; the cast requires any non-null filter
        // to be a FilterGroup.
        FilterGroup adjustFilter = (FilterGroup) configure.getAdjustFilter();
        if (adjustFilter == null) {
            return UnitTransformation.get();
        }
        // A new FilterTransformation is made on each call, so each photo holds its own instance.
        return new FilterTransformation(this).copyWithGroup(this, adjustFilter);
    }

    /** The adjust panel under the photos: its seek bar edits the selected filter of all photos. */
    public void openAdjustPanel() {
        // Closing first keeps a single panel in the container; the panel itself is built once and
        // keeps its state between openings.
        closePanel();
        if (adjustPanel == null) {
            adjustPanel = new FilterAdjustPanel(this, configure);
        }
        adjustPanel.attach((android.view.ViewGroup) panelContainer);
        adjustPanel.setPanelVisible(true);
        panelContainer.setVisibility(View.VISIBLE);
    }

    /** The blur panel under the photos: each photo blurred as its own background, or one photo for all. */
    public void openBlurPanel() {
        closePanel();
        if (blurPanel == null) {
            blurPanel = new BlurPanel(this, configure, this);
        }
        blurPanel.attach((android.view.ViewGroup) panelContainer);
        // Thumbnails are reloaded on every opening, while the panel object is only constructed
        // once.
        blurPanel.reloadThumbs();
        panelContainer.setVisibility(View.VISIBLE);
    }

    /** The background kinds under the photos: white and black apply at once, the others open their popup. */
    public void openBgPanel() {
        closePanel();
        if (bgPanel == null) {
            bgPanel = new app.ui.panel.BgPanel(this, configure, this, overlayHost);
        }
        bgPanel.attach((android.view.ViewGroup) panelContainer);
        bgPanel.refresh();
        panelContainer.setVisibility(View.VISIBLE);
    }

    /** The picker under the photos: taps select or deselect, done makes the selection the photos. */
    public void openPhotoPanel() {
        closePanel();
        if (photoPanel == null) {
            photoPanel = new MultiFitPanel(this);
        }
        photoPanel.attach((android.view.ViewGroup) panelContainer);
        panelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each panel is detached only if shown; the container is hidden even when no panel was open.
     */
    public void closePanel() {
        if (bgPanel != null && bgPanel.isShown()) {
            bgPanel.detach();
        }
        if (adjustPanel != null && adjustPanel.isShown()) {
            // The adjust and blur panels are also marked invisible before detaching, which the
            // background and photo panels do not need here.
            adjustPanel.setPanelVisible(false);
            adjustPanel.detach();
        }
        if (photoPanel != null && photoPanel.isShown()) {
            photoPanel.detach();
        }
        if (blurPanel != null && blurPanel.isShown()) {
            blurPanel.setBlurVisible(false);
            blurPanel.detach();
        }
        panelContainer.setVisibility(View.GONE);
    }

    private void save() {
        // The photo list is copied, so a later confirmSelection does not change the list the task
        // saves.
        PhotoSaveTask saveTask = new PhotoSaveTask(new ArrayList<>(photos), params.getOutputDir(), configure);
        saveTask.setSaveListener(params.getPhotoSaveListener());
        SaveTaskManager.getInstance().submit(saveTask);
        // Closes the editor with RESULT_OK; it runs at once without a share delegate, otherwise
        // whenever the delegate calls it.
        Runnable done = new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        };
        IGoShareDelegate goShareDelegate = params.getGoShareDelegate();
        if (goShareDelegate != null) {
            goShareDelegate.goShare(this, done);
        } else {
            done.run();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.canvas_back) {
            onBackPressed();
        } else if (id == R.id.multi_fit_bg) {
            openBgPanel();
        } else if (id == R.id.multi_fit_photos) {
            openPhotoPanel();
        } else if (id == R.id.multi_fit_adjust) {
            openAdjustPanel();
        } else if (id == R.id.multi_fit_blur) {
            openBlurPanel();
        } else if (id == R.id.multi_fit_gradient) {
            // A new gradient popup is made on each tap and shown in the overlay host, leaving any
            // open panel in place.
            new GradientPickerPopup(this, configure, this).show(overlayHost);
        } else if (id == R.id.canvas_save) {
            save();
        }
    }

    /** An open background popup closes first (restoring the background unless it was confirmed). */
    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: an overlay popup, then an open panel, and only then
        // the activity.
        if (overlayHost.hide()) {
            return;
        }
        if (panelContainer.getVisibility() == View.VISIBLE) {
            closePanel();
        } else {
            super.onBackPressed();
        }
    }

    /** A photo picked with another app (the photo panel's folder cell) is selected like a tapped one. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick with a URI, and only after the photo panel exists,
        // because that panel does the selecting.
        if (requestCode == CollageNavigator.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null && photoPanel != null) {
            String path = ImageSearch.getRealPathFromUri(this, data.getData());
            // The panel matches by file name; a URI that resolves to no path passes null.
            photoPanel.selectImageByName(path == null ? null : new File(path).getName());
        }
    }

    @Override
    public int getSelectedBg() {
        return selectedBg;
    }

    @Override
    public void setSelectedBg(int selectedBg) {
        this.selectedBg = selectedBg;
    }
}
