package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lfj.crop.CropView;

import app.bridge.BitmapProvider;
import app.concurrent.ThreadPools;
import app.photoeditor.dialog.CropSizeDialog;
import base.BaseFragment;
import doodle.fragment.CutoutFragment;
import doodle.fragment.DoodleFragment;
import doodle.fragment.EditorController;
import doodle.fragment.EditorPanelHost;
import doodle.fragment.MirrorFragment;
import doodle.fragment.PhotoBlurFragment;
import gallery.media.ImageSearch;
import helper.SettingsManager;

/**
 * Single-photo editor. Its tools (doodle, blur, mirror, cut-out, frame, border...) take the current
 * bitmap, and hand the result back through setCurrentBitmap/applyBitmap/updateBitmap; Save writes
 * the current bitmap next to the output folder of the params.
 */
public class PhotoEditorActivity extends BaseEditorActivity implements View.OnClickListener {
    private EditorParams params;
    private ImageView photoView;
    private View loadingView;
    private View textInputLayout;
    private EditText textInput;
    private View colorPickerView;
    private Bitmap currentBitmap;
    private View cropLayout;
    private CropView cropView;

    public static void launch(Activity activity, int requestCode, EditorParams params) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(EditorParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(EditorParams.TAG);
        if (params == null || params.getImageEntity() == null) {
            finish();
            return;
        }
        photoView = findViewById(R.id.editor_photo);
        loadingView = findViewById(R.id.editor_loading);
        textInputLayout = findViewById(R.id.editor_text_input_layout);
        textInput = findViewById(R.id.editor_text_input);
        colorPickerView = findViewById(R.id.editor_color_picker);
        findViewById(R.id.editor_back).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        cropLayout = findViewById(R.id.editor_crop_layout);
        cropView = findViewById(R.id.editor_crop_view);
        findViewById(R.id.editor_crop_cancel).setOnClickListener(this);
        findViewById(R.id.editor_crop_size).setOnClickListener(this);
        findViewById(R.id.editor_crop_done).setOnClickListener(this);
        findViewById(R.id.editor_tool_crop_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_doodle_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_sticker_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_border_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_mirror_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_blur_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_cutout_button).setOnClickListener(this);
        final String path = params.getImageEntity().getPath();
        final int maxSide = SettingsManager.getInstance().getOutputWidth();
        showLoading(true);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = EditorImages.decode(path, maxSide);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        if (bitmap == null) {
                            finish();
                        } else {
                            setCurrentBitmap(bitmap);
                            openFunction(params.getOpenFunctionName());
                            // A sticker group picked in the shop (resource type 2) opens the
                            // sticker tool on that group.
                            if (params.getOpenResourceType() == 2) {
                                addFragment(EditorPanelHost.newInstance(params.getOpenResourceGroupName()));
                            }
                        }
                    }
                });
            }
        });
    }

    /** The tool the caller asked to open first (EditorParams.setOpenFunctionName). */
    private void openFunction(String name) {
        if ("crop".equals(name)) {
            showCrop();
        } else if ("cutout".equals(name)) {
            addFragment(new CutoutFragment());
        }
    }

    private void showCrop() {
        cropView.setBitmap(currentBitmap);
        cropLayout.setVisibility(View.VISIBLE);
    }

    private void showCropSizeDialog() {
        CropSizeDialog dialog = new CropSizeDialog(cropView);
        dialog.setSizeListener(new CropSizeDialog.SizeListener() {
            @Override
            public void onSizeSelected(int width, int height) {
                cropView.setCropSize(width, height);
            }
        });
        dialog.show(getSupportFragmentManager(), "CropSizeDialog");
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /** The bitmap a tool starts from. */
    public Bitmap getEditBitmap() {
        return currentBitmap;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    public void updateBitmap(Bitmap bitmap) {
        setCurrentBitmap(bitmap);
    }

    public void applyBitmap(Bitmap bitmap) {
        setCurrentBitmap(bitmap);
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    public void showProgress(boolean show) {
        showLoading(show);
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
        BaseFragment tool = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (tool != null) {
            if (!tool.handleBack()) {
                tool.close();
            }
        } else if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.GONE);
        } else if (textInputLayout.getVisibility() == View.VISIBLE) {
            textInputLayout.setVisibility(View.GONE);
        } else if (colorPickerView.getVisibility() == View.VISIBLE) {
            hideColorPicker();
        } else {
            super.onBackPressed();
        }
    }

    private void save() {
        if (currentBitmap == null) {
            return;
        }
        final Bitmap bitmap = currentBitmap;
        ImageEntity photo = params.getImageEntity();
        EditorImages.save(this, params, new BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                return bitmap;
            }
        }, ImageSearch.resolveExtension(photo.getPath()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_back) {
            onBackPressed();
        } else if (id == R.id.editor_save) {
            save();
        } else if (currentBitmap == null) {
            return;
        } else if (id == R.id.editor_tool_crop_button) {
            showCrop();
        } else if (id == R.id.editor_crop_cancel) {
            cropLayout.setVisibility(View.GONE);
        } else if (id == R.id.editor_crop_size) {
            showCropSizeDialog();
        } else if (id == R.id.editor_crop_done) {
            setCurrentBitmap(cropView.getCroppedBitmap());
            cropLayout.setVisibility(View.GONE);
        } else if (id == R.id.editor_tool_border_button) {
            addFragment(new EditorController());
        } else if (id == R.id.editor_tool_sticker_button) {
            addFragment(EditorPanelHost.newInstance(params.getOpenResourceGroupName()));
        } else if (id == R.id.editor_tool_cutout_button) {
            addFragment(new CutoutFragment());
        } else if (id == R.id.editor_tool_blur_button) {
            addFragment(new PhotoBlurFragment());
        } else if (id == R.id.editor_tool_mirror_button) {
            addFragment(new MirrorFragment());
        } else if (id == R.id.editor_tool_doodle_button) {
            addFragment(new DoodleFragment());
        }
    }
}
