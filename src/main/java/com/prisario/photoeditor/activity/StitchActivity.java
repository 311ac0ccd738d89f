/*
 * Requires photos in the params, copies them into photoList and decodes each on the IO pool at the
 * settings' output width, skipping any that fail, before handing the resulting StitchPhotos to the
 * StitchView on the UI thread. The photo, border and filter panels share one container and are
 * created on first use; opening one detaches the others, and back closes the container before
 * leaving the screen. A photo picked for request 49 is decoded the same way and appended to the
 * view. Save renders through the view at the output width, using the extension of the first
 * photo's path.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.stitch.StitchView;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import gallery.media.ImageSearch;
import helper.SettingsManager;

/**
 * Stitch editor: the chosen photos one below the other in one long image, saved at the output
 * width of the settings.
 */
public class StitchActivity extends BaseEditorActivity implements View.OnClickListener {
    private StitchParams params;
    private StitchView stitchView;
    private android.widget.FrameLayout panelContainer;
    /**
     * Panel fields stay null until their panel is first opened, then are reused; closePanel and
     * the show methods null-check them.
     */
    private stitch.BorderPanel borderPanel;
    private stitch.FilterPanel filterPanel;
    private stitch.StitchPhotoPanel photoPanel;
    /**
     * Holds only the starting photos from the params; later additions, deletions and reorders live
     * in StitchView, which getPhotoList reads.
     */
    private final List<ImageEntity> photoList = new ArrayList<>();

    public static void launch(Activity activity, int requestCode, StitchParams params) {
        Intent intent = new Intent(activity, StitchActivity.class);
        intent.putExtra(StitchParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stitch;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(StitchParams.TAG);
        // Null params, or a null or empty photo list, closes the screen before any view is bound.
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return;
        }
        photoList.addAll(params.getPhotos());
        stitchView = findViewById(R.id.stitch_view);
        panelContainer = findViewById(R.id.stitch_panel_container);
        findViewById(R.id.stitch_back).setOnClickListener(this);
        findViewById(R.id.stitch_save).setOnClickListener(this);
        findViewById(R.id.stitch_photos).setOnClickListener(this);
        findViewById(R.id.stitch_border).setOnClickListener(this);
        findViewById(R.id.stitch_filter).setOnClickListener(this);
        // The width is read once here and captured by the background task.
        final int width = SettingsManager.getInstance().getOutputWidth();
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<StitchPhoto> bitmaps = new ArrayList<>();
                for (ImageEntity photo : photoList) {
                    Bitmap bitmap = EditorImages.decode(photo.getPath(), width);
                    // Photos that fail to decode are dropped, so the view can receive fewer photos
                    // than the params held, or an empty list if all fail.
                    if (bitmap != null) {
                        StitchPhoto stitchPhoto = new StitchPhoto(StitchActivity.this, photo);
                        stitchPhoto.setBitmap(bitmap);
                        bitmaps.add(stitchPhoto);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stitchView.setPhotos(bitmaps);
                    }
                });
            }
        });
    }

    /** The photos being stitched now (the panel adds and deletes them). */
    public List<ImageEntity> getPhotoList() {
        // Rebuilt from the view on each call, so it reflects the current order after the panel
        // reorders or deletes.
        List<ImageEntity> photos = new ArrayList<>();
        for (StitchPhoto photo : stitchView.getPhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    public void closePanel() {
        if (photoPanel != null) {
            photoPanel.detach();
        }
        if (borderPanel != null) {
            borderPanel.detach();
        }
        if (filterPanel != null) {
            // The filter panel is hidden before it is detached, as in showBorderPanel; the other
            // two panels are only detached.
            filterPanel.setVisible(false);
            filterPanel.detach();
        }
        panelContainer.setVisibility(View.GONE);
    }

    /** The photos in their order: drag to reorder, delete, or add one (picked for request 49). */
    private void showPhotoPanel() {
        // Clearing every panel first leaves the photo panel alone in the shared container.
        closePanel();
        if (photoPanel == null) {
            photoPanel = new stitch.StitchPhotoPanel(this, stitchView);
        }
        panelContainer.setVisibility(View.VISIBLE);
        photoPanel.attach(panelContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 49 with RESULT_OK and a non-null "key_selected_photo" extra adds a photo;
        // any other result is ignored.
        if (requestCode == 49 && resultCode == RESULT_OK && data != null) {
            final ImageEntity photo = data.getParcelableExtra("key_selected_photo");
            if (photo == null) {
                return;
            }
            final int width = SettingsManager.getInstance().getOutputWidth();
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs off the UI thread; a photo that fails to decode is dropped
                    // with no message.
                    final Bitmap bitmap = EditorImages.decode(photo.getPath(), width);
                    if (bitmap == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StitchPhoto stitchPhoto = new StitchPhoto(StitchActivity.this, photo);
                            stitchPhoto.setBitmap(bitmap);
                            stitchView.addPhoto(stitchPhoto);
                            // An open photo panel is refreshed so the newly appended photo shows
                            // in its list.
                            if (photoPanel != null && photoPanel.isShown()) {
                                photoPanel.onShow();
                            }
                        }
                    });
                }
            });
        }
    }

    /** Border width and colour of the stitched picture. */
    private void showBorderPanel() {
        // The other two panels are detached by hand here instead of through closePanel, so the
        // container is not hidden between the detach and the attach below.
        if (photoPanel != null) {
            photoPanel.detach();
        }
        if (borderPanel == null) {
            borderPanel = new stitch.BorderPanel(this, stitchView);
        }
        if (filterPanel != null) {
            filterPanel.setVisible(false);
            filterPanel.detach();
        }
        panelContainer.setVisibility(View.VISIBLE);
        borderPanel.attach(panelContainer);
    }

    /** Adjust filters of the selected photo, or of every photo when none is selected. */
    private void showFilterPanel() {
        if (photoPanel != null) {
            photoPanel.detach();
        }
        if (borderPanel != null) {
            borderPanel.detach();
        }
        // Created on first open; later opens call refresh so the panel reflects the current
        // selection.
        if (filterPanel == null) {
            filterPanel = new stitch.FilterPanel(this, stitchView);
        } else {
            filterPanel.refresh();
        }
        panelContainer.setVisibility(View.VISIBLE);
        filterPanel.attach(panelContainer);
        filterPanel.setVisible(true);
    }

    @Override
    public void onBackPressed() {
        // Back with a panel open only closes the panels; the next back leaves the screen.
        if (panelContainer.getVisibility() == View.VISIBLE) {
            closePanel();
        } else {
            super.onBackPressed();
        }
    }

    private void save() {
        final int width = SettingsManager.getInstance().getOutputWidth();
        // A snapshot of the view's photos; with none left nothing is saved.
        final List<StitchPhoto> photos = new ArrayList<>(stitchView.getPhotos());
        if (photos.isEmpty()) {
            return;
        }
        EditorImages.save(this, params, new app.bridge.BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                // The output bitmap is only built when the save asks the provider for it.
                return stitchView.createOutputBitmap(width);
            }
        }, ImageSearch.resolveExtension(photos.get(0).getPhoto().getPath()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stitch_back) {
            onBackPressed();
        } else if (id == R.id.stitch_photos) {
            showPhotoPanel();
        } else if (id == R.id.stitch_border) {
            showBorderPanel();
        } else if (id == R.id.stitch_filter) {
            showFilterPanel();
        } else if (id == R.id.stitch_save) {
            save();
        }
    }
}
