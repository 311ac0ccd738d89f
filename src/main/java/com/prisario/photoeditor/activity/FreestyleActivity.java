package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.FreestyleParams;

import java.util.ArrayList;
import java.util.List;

import app.bridge.BitmapProvider;
import gallery.media.ImageSearch;
import helper.SettingsManager;
import loader.ImageLoader;

/**
 * Freestyle collage: the photos lie freely on a canvas (at first fanned out from the top-left);
 * Save renders the canvas at the output width of the settings.
 */
public class FreestyleActivity extends BaseEditorActivity implements View.OnClickListener {
    private FreestyleParams params;
    private FrameLayout canvasView;
    private View panelContainer;
    private View loadingView;
    private View textInputLayout;
    private EditText textInput;
    private View colorPickerView;
    private final List<ImageEntity> addedImages = new ArrayList<>();

    public static void launch(Activity activity, int requestCode, FreestyleParams params) {
        Intent intent = new Intent(activity, FreestyleActivity.class);
        intent.putExtra(FreestyleParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor_canvas;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(FreestyleParams.TAG);
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return;
        }
        canvasView = findViewById(R.id.canvas_content);
        panelContainer = findViewById(R.id.canvas_panel_container);
        loadingView = findViewById(R.id.canvas_loading);
        textInputLayout = findViewById(R.id.canvas_text_input_layout);
        textInput = findViewById(R.id.canvas_text_input);
        colorPickerView = findViewById(R.id.canvas_color_picker);
        findViewById(R.id.canvas_back).setOnClickListener(this);
        findViewById(R.id.canvas_save).setOnClickListener(this);
        for (ImageEntity photo : params.getPhotos()) {
            addPhoto(photo);
        }
    }

    private void addPhoto(ImageEntity photo) {
        int size = (int) (getResources().getDisplayMetrics().widthPixels * 0.45f);
        int offset = addedImages.size() * size / 6;
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.leftMargin = offset;
        lp.topMargin = offset;
        canvasView.addView(imageView, lp);
        ImageLoader.loadImage(this, photo.getPath(), imageView);
        addedImages.add(photo);
    }

    public List<ImageEntity> getAddedImages() {
        return addedImages;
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
        final ViewGroup content = canvasView;
        if (content.getWidth() == 0 || content.getHeight() == 0) {
            return;
        }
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
        } else if (id == R.id.canvas_save) {
            save();
        }
    }
}
