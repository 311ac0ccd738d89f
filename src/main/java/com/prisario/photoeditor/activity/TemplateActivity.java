/*
 * Requires photos in the CollageParams and adds each as a TemplatePhoto to the poster view. The
 * gallery and adjust panels share menuContainer, are created on first use and are detached by
 * closeMenu when shown. Back dismisses, in order, the menu, the colour picker and the text input
 * before leaving the screen. Save leaves replace mode, then renders the poster into a bitmap
 * scaled to the settings' output width on a white background, using the first entry of
 * ImageSearch.imageExtensions.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.bridge.BitmapProvider;
import gallery.media.ImageSearch;
import photoeditor.template.TemplateFilterPanel;
import photoeditor.template.TemplateGalleryPanel;
import helper.CollageNavigator;
import helper.SettingsManager;

/**
 * Poster editor: the photos fill the cells of a poster (two per row); text, pen and filter menus
 * work on it, and Save renders the poster at the output width of the settings. It is started with
 * collage params (photos and template).
 */
public class TemplateActivity extends BaseEditorActivity implements View.OnClickListener {
    private CollageParams params;
    private TemplateViewGroup posterView;
    private View menuContainer;
    private View textInputLayout;
    private EditText textInput;
    private View colorPickerView;
    /**
     * Filled from the params at start and refilled from the poster by getSelectedImages, so
     * between calls it may not match the poster.
     */
    private final List<ImageEntity> selectedImages = new ArrayList<>();
    private TemplateGalleryPanel galleryPanel;
    private TemplateFilterPanel adjustPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(CollageParams.TAG);
        // Null params, or a null or empty photo list, closes the screen before any view is bound.
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return;
        }
        posterView = findViewById(R.id.template_view);
        menuContainer = findViewById(R.id.canvas_panel_container);
        textInputLayout = findViewById(R.id.canvas_text_input_layout);
        textInput = findViewById(R.id.canvas_text_input);
        colorPickerView = findViewById(R.id.canvas_color_picker);
        findViewById(R.id.canvas_back).setOnClickListener(this);
        findViewById(R.id.canvas_save).setOnClickListener(this);
        findViewById(R.id.template_add).setOnClickListener(this);
        findViewById(R.id.template_adjust).setOnClickListener(this);
        selectedImages.addAll(params.getPhotos());
        for (ImageEntity image : selectedImages) {
            posterView.addPhoto(new TemplatePhoto(this, image));
        }
    }

    public TemplateViewGroup getTemplateView() {
        return posterView;
    }

    /** The photos on the poster (the gallery panel counts its picks from them). */
    public List<ImageEntity> getSelectedImages() {
        // The same list object is cleared and refilled on each call, so a caller holding an
        // earlier result sees it change.
        selectedImages.clear();
        for (TemplatePhoto photo : posterView.getPhotos()) {
            selectedImages.add(photo.getPhoto());
        }
        return selectedImages;
    }

    /** Opens the gallery panel under the poster: tapped photos are added to it. */
    public void openGallery() {
        if (galleryPanel == null) {
            galleryPanel = new TemplateGalleryPanel(this, posterView);
        }
        galleryPanel.attach((ViewGroup) menuContainer);
        menuContainer.setVisibility(View.VISIBLE);
    }

    /** Opens the adjust panel under the poster: it edits the selected photo's filters, or the poster's. */
    public void openAdjustPanel() {
        if (adjustPanel == null) {
            adjustPanel = new TemplateFilterPanel(this, posterView);
        } else {
            // A reused panel reloads its data so it reflects the currently selected photo.
            adjustPanel.refreshData();
        }
        adjustPanel.attach((ViewGroup) menuContainer);
        // Made visible after attaching; closeMenu reverses this by hiding it before detaching.
        adjustPanel.setPanelVisible(true);
        menuContainer.setVisibility(View.VISIBLE);
    }

    public void previewImage(ImageEntity image) {
        showPreviewImage(image);
    }

    public void closeMenu() {
        // Only panels currently shown are detached; the container is hidden in every case.
        if (adjustPanel != null && adjustPanel.isShown()) {
            adjustPanel.setPanelVisible(false);
            adjustPanel.detach();
        }
        if (galleryPanel != null && galleryPanel.isShown()) {
            galleryPanel.detach();
        }
        menuContainer.setVisibility(View.GONE);
    }

    public void showTextInput() {
        textInputLayout.setVisibility(View.VISIBLE);
        textInput.requestFocus();
    }

    public void showColorPicker() {
        colorPickerView.setVisibility(View.VISIBLE);
    }

    public void hideColorPicker() {
        colorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // One back press closes only the first of these that is visible, checked in this order.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            closeMenu();
        } else if (colorPickerView.getVisibility() == View.VISIBLE) {
            hideColorPicker();
        } else if (textInputLayout.getVisibility() == View.VISIBLE) {
            textInputLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /** A photo picked with another app (the gallery panel's folder cell) goes on the poster like a tapped one. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when a URI came back and the gallery panel exists; the URI is
        // resolved to a file path before the panel adds that image.
        if (requestCode == CollageNavigator.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null && galleryPanel != null) {
            galleryPanel.selectImageByPath(ImageSearch.getRealPathFromUri(this, data.getData()));
        }
    }

    private void save() {
        final int width = SettingsManager.getInstance().getOutputWidth();
        final TemplateViewGroup content = posterView;
        // Before layout the view measures 0 and the scale below would divide by zero, so save does
        // nothing.
        if (content.getWidth() == 0 || content.getHeight() == 0) {
            return;
        }
        content.exitReplaceMode();
        EditorImages.save(this, params, new BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                // Example: output width 1080 and a 540 by 720 poster give scale 2.0 and a 1080 by
                // 1440 bitmap.
                float scale = width / (float) content.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, (int) (content.getHeight() * scale), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // -1 is opaque white (ARGB all ones), filling any area the poster leaves
                // transparent.
                canvas.drawColor(-1);
                canvas.scale(scale, scale);
                content.draw(canvas);
                return bitmap;
            }
        }, ImageSearch.imageExtensions[0]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back goes through onBackPressed so an open menu or picker is dismissed first.
        if (id == R.id.canvas_back) {
            onBackPressed();
        } else if (id == R.id.template_add) {
            openGallery();
        } else if (id == R.id.template_adjust) {
            openAdjustPanel();
        } else if (id == R.id.canvas_save) {
            save();
        }
    }
}
