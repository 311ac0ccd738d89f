package com.prisario.photoeditor.activity;

import android.app.Activity;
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
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import java.util.ArrayList;
import java.util.List;

import app.bridge.BitmapProvider;
import app.freestyle.ui.FilterAdjustPanel;
import app.freestyle.ui.PhotoPickerPanel;
import collage.FreestylePhoto;
import gallery.media.ImageSearch;
import helper.SettingsManager;

/**
 * Freestyle collage: the photos lie freely on the FreeStyleView canvas (each at a random place);
 * Save ("done") renders the canvas at the output width of the settings.
 */
public class FreestyleActivity extends BaseEditorActivity implements View.OnClickListener {
    private FreestyleParams params;
    private FreeStyleView freeStyleView;
    private View panelContainer;
    private View loadingView;
    private View textInputLayout;
    private EditText textInput;
    private View colorPickerView;
    private final List<ImageEntity> addedImages = new ArrayList<>();
    private PhotoPickerPanel pickerPanel;
    private FilterAdjustPanel adjustPanel;

    public static void launch(Activity activity, int requestCode, FreestyleParams params) {
        Intent intent = new Intent(activity, FreestyleActivity.class);
        intent.putExtra(FreestyleParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freestyle;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(FreestyleParams.TAG);
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return;
        }
        freeStyleView = findViewById(R.id.freestyle_view);
        freeStyleView.setFreestylePhotos(new ArrayList<FreestylePhoto>());
        panelContainer = findViewById(R.id.canvas_panel_container);
        loadingView = findViewById(R.id.canvas_loading);
        textInputLayout = findViewById(R.id.canvas_text_input_layout);
        textInput = findViewById(R.id.canvas_text_input);
        colorPickerView = findViewById(R.id.canvas_color_picker);
        findViewById(R.id.canvas_back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.freestyle_add).setOnClickListener(this);
        findViewById(R.id.freestyle_adjust).setOnClickListener(this);
        for (ImageEntity photo : params.getPhotos()) {
            addPhoto(photo);
        }
    }

    private void addPhoto(ImageEntity photo) {
        freeStyleView.addPhoto(new FreestylePhoto(this, photo));
    }

    public FreeStyleView getFreeStyleView() {
        return freeStyleView;
    }

    /** The photos on the canvas (the picker counts and limits by them). */
    public List<ImageEntity> getAddedImages() {
        addedImages.clear();
        for (FreestylePhoto photo : freeStyleView.getFreestylePhotos()) {
            addedImages.add(photo.getPhoto());
        }
        return addedImages;
    }

    /** Opens the photo picker under the canvas. */
    public void openPicker() {
        if (pickerPanel == null) {
            pickerPanel = new PhotoPickerPanel(this, freeStyleView);
        }
        pickerPanel.attach((ViewGroup) panelContainer);
        panelContainer.setVisibility(View.VISIBLE);
    }

    /** Opens the adjust panel under the canvas: it edits the selected photo's filters, or every photo's. */
    public void openAdjustPanel() {
        if (adjustPanel == null) {
            adjustPanel = new FilterAdjustPanel(this, freeStyleView);
        } else {
            adjustPanel.reload();
        }
        adjustPanel.attach((ViewGroup) panelContainer);
        adjustPanel.setAdjustBarVisible(true);
        panelContainer.setVisibility(View.VISIBLE);
    }

    public void previewImage(ImageEntity image) {
        showPreviewImage(image);
    }

    /** The photo picker panel was confirmed: its panel closes. */
    public void onPickerConfirmed() {
        closePanel();
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void closePanel() {
        if (adjustPanel != null && adjustPanel.isShown()) {
            adjustPanel.setAdjustBarVisible(false);
            adjustPanel.detach();
        }
        if (pickerPanel != null && pickerPanel.isShown()) {
            pickerPanel.detach();
        }
        panelContainer.setVisibility(View.GONE);
    }

    public void hideAllPanels() {
        closePanel();
        hideColorPicker();
        textInputLayout.setVisibility(View.GONE);
    }

    /** Leaves drawing mode: the pen panel closes. */
    public void clearPen() {
        closePanel();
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
        if (panelContainer.getVisibility() == View.VISIBLE || colorPickerView.getVisibility() == View.VISIBLE
                || textInputLayout.getVisibility() == View.VISIBLE) {
            hideAllPanels();
        } else {
            super.onBackPressed();
        }
    }

    private void save() {
        final int width = SettingsManager.getInstance().getOutputWidth();
        final FreeStyleView content = freeStyleView;
        if (content.getWidth() == 0 || content.getHeight() == 0 || content.isDirty()) {
            return;
        }
        content.clearCurrentLayout();
        EditorImages.save(this, params, new BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                float scale = width / (float) content.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, (int) (content.getHeight() * scale), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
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
        if (id == R.id.canvas_back) {
            onBackPressed();
        } else if (id == R.id.freestyle_add) {
            openPicker();
        } else if (id == R.id.freestyle_adjust) {
            openAdjustPanel();
        } else if (id == R.id.done) {
            save();
        }
    }
}
