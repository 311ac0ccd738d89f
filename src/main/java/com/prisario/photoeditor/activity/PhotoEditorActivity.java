/*
 * Edits one photo: the image is decoded on an I/O thread, limited by the configured output width,
 * then shown and the caller's first tool opened. Most tools run as fragments in the fragment
 * container, while crop, text and the filter tool panel are layers over the photo in this
 * activity. Each result replaces currentBitmap, which every later tool starts from. Back closes
 * the topmost open layer in a fixed order, and Save first merges an open tool panel and any
 * pending text into the bitmap before writing it.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.crop.CropView;

import app.bridge.BitmapProvider;
import app.concurrent.ThreadPools;
import app.editor.panel.ToolPanelManager;
import app.photoeditor.dialog.CropSizeDialog;
import app.photoeditor.textsticker.TextStylePanel;
import base.BaseFragment;
import doodle.fragment.CutoutFragment;
import doodle.fragment.DoodleFragment;
import doodle.fragment.EditorController;
import doodle.fragment.EditorFragment;
import doodle.fragment.EditorPanelHost;
import doodle.fragment.MirrorFragment;
import doodle.fragment.PhotoBlurFragment;
import gallery.media.ImageSearch;
import helper.SettingsManager;
import sticker.BitmapSticker;
import sticker.Sticker;
import sticker.StickerOperationListener;
import sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Single-photo editor. Its tools (doodle, blur, mirror, cut-out, frame, border...) take the current
 * bitmap, and hand the result back through setCurrentBitmap/applyBitmap/updateBitmap; Save writes
 * the current bitmap next to the output folder of the params.
 */
public class PhotoEditorActivity extends BaseEditorActivity implements View.OnClickListener, ColorPickerView.ColorPickerListener {
    /**
     * Read in bindView; without it or its image the activity finishes before anything is bound.
     */
    private EditorParams params;
    private ImageView photoView;
    private View loadingView;
    private View textInputLayout;
    private EditText textInput;
    private ColorPickerView colorPickerView;
    private StickerView textStickerView;
    private View textPanelLayout;
    private TextStylePanel textStylePanel;
    /**
     * Null until decoding ends; onClick ignores the tool buttons while it is null.
     */
    private Bitmap currentBitmap;
    private View cropLayout;
    private CropView cropView;
    /**
     * Replaced by a new manager on every showToolPanel; null until the first opening.
     */
    private ToolPanelManager toolPanelManager;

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
        colorPickerView.setOnColorPickerChangeListener(this);
        textStickerView = findViewById(R.id.editor_text_sticker_view);
        // A double tap on a text sticker reopens the input with its text, and selecting a sticker
        // refreshes the style panel when it exists.
        textStickerView.setOnStickerOperationListener(new StickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onStickerRemoved(Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTap(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    showTextInput();
                }
            }

            @Override
            public void onStickerSelected(Sticker sticker) {
                if (textStylePanel != null) {
                    textStylePanel.refresh();
                }
            }
        });
        textPanelLayout = findViewById(R.id.editor_text_panel_layout);
        findViewById(R.id.editor_text_input_confirm).setOnClickListener(this);
        findViewById(R.id.editor_text_done).setOnClickListener(this);
        findViewById(R.id.editor_tool_text_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_adjust_button).setOnClickListener(this);
        findViewById(R.id.editor_back).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        cropLayout = findViewById(R.id.editor_crop_layout);
        cropView = findViewById(R.id.editor_crop_view);
        findViewById(R.id.editor_crop_cancel).setOnClickListener(this);
        findViewById(R.id.editor_crop_size).setOnClickListener(this);
        findViewById(R.id.editor_crop_done).setOnClickListener(this);
        findViewById(R.id.editor_tool_crop_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_filter_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_doodle_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_sticker_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_border_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_mirror_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_blur_button).setOnClickListener(this);
        findViewById(R.id.editor_tool_cutout_button).setOnClickListener(this);
        final String path = params.getImageEntity().getPath();
        // The decode limit comes from the output width setting, so the working bitmap matches what
        // is saved.
        final int maxSide = SettingsManager.getInstance().getOutputWidth();
        // The loading view stays up until the background decode returns on the UI thread.
        showLoading(true);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = EditorImages.decode(path, maxSide);
                // Views may only be touched on the UI thread, so the result is posted back before
                // use.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        // A photo that cannot be decoded closes the editor rather than leaving it
                        // empty.
                        if (bitmap == null) {
                            finish();
                        } else {
                            setCurrentBitmap(bitmap);
                            // Runs after setCurrentBitmap because crop reads currentBitmap when it
                            // opens.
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
        // Only "crop" and "cutout" are recognised; any other name, including null, opens nothing.
        if ("crop".equals(name)) {
            showCrop();
        } else if ("cutout".equals(name)) {
            addFragment(new CutoutFragment());
        }
    }

    private void showCrop() {
        // The crop view is reloaded from the current bitmap on each opening, so it includes
        // earlier edits.
        cropView.setBitmap(currentBitmap);
        cropLayout.setVisibility(View.VISIBLE);
    }

    private void showCropSizeDialog() {
        // The dialog's size choice is applied to this crop view through the listener.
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
        // Returns the same bitmap as getCurrentBitmap.
        return currentBitmap;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    public void updateBitmap(Bitmap bitmap) {
        setCurrentBitmap(bitmap);
    }

    /**
     * updateBitmap and applyBitmap both simply replace the current bitmap and refresh the photo
     * view.
     */
    public void applyBitmap(Bitmap bitmap) {
        setCurrentBitmap(bitmap);
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * setLoading and showProgress both toggle the same loading view.
     */
    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    public void showProgress(boolean show) {
        showLoading(show);
    }

    /**
     * The tool panel (ToolPanelManager) in place of the tool bar. The photo is the first sticker of
     * the sticker view over it, drawn from a copy of the current bitmap that the panel's filters
     * start from; tool type 104 is the colour filter page alone. The panel is made for each
     * opening, as its colour page reads the photo sticker's filters when it is made.
     */
    private void showToolPanel(int toolType) {
        // The copy goes to one fixed cache file, overwritten on each opening; if writing fails,
        // the panel does not open. PNG ignores the quality value.
        File file = new File(getCacheDir(), "editor_tool_panel.png");
        try (OutputStream out = new FileOutputStream(file)) {
            currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        // Sizing the sticker view first matters because the scale below reads its layout width,
        // which is set here before any layout pass.
        fitOverPhoto(textStickerView);
        BitmapSticker photo = new BitmapSticker(this, currentBitmap, file.getPath(), 0);
        textStickerView.addSticker(photo);
        // Scales the full-size bitmap down to the fitted view, for example 1080 / 2000 = 0.54 for
        // a 2000 px wide photo.
        float scale = (float) textStickerView.getLayoutParams().width / currentBitmap.getWidth();
        photo.getMatrix().setScale(scale, scale);
        toolPanelManager = new ToolPanelManager(this, findViewById(android.R.id.content), textStickerView);
        toolPanelManager.setupTabs(toolType);
        toolPanelManager.setPanelVisible(true);
        findViewById(R.id.editor_tool_bar).setVisibility(View.GONE);
    }

    /** Hides the tool panel; the photo sticker's picture, as the panel left it, becomes the photo. */
    private void closeToolPanel() {
        toolPanelManager.setPanelVisible(false);
        findViewById(R.id.editor_tool_bar).setVisibility(View.VISIBLE);
        // Assumes the photo sticker is still at index 0, which holds because it was added to the
        // sticker view in showToolPanel.
        BitmapSticker photo = (BitmapSticker) textStickerView.getStickers().get(0);
        setCurrentBitmap(photo.getBitmap());
        textStickerView.removeSticker(photo);
    }

    /** Text input for a new text, or for the selected one's text; OK places it over the photo. */
    public void showTextInput() {
        fitOverPhoto(textStickerView);
        fitOverPhoto(colorPickerView);
        TextSticker current = textStickerView.getCurrentTextSticker();
        // A new text starts empty; with a text sticker selected, its text is loaded for editing.
        textInput.setText(current == null ? "" : current.getText());
        textInputLayout.setVisibility(View.VISIBLE);
        textInput.requestFocus();
    }

    /** Sizes the view to the photo's fitted area on screen. */
    private void fitOverPhoto(View view) {
        // Fit-centre scale: for a 1080x1500 view and a 2000x1000 bitmap, min(0.54, 1.5) = 0.54
        // gives 1080x540. The view's parent must be a FrameLayout for the cast.
        float scale = Math.min((float) photoView.getWidth() / currentBitmap.getWidth(), (float) photoView.getHeight() / currentBitmap.getHeight());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The floor of 1 keeps a very thin photo from giving a zero-size view.
        layoutParams.width = Math.max(1, Math.round(currentBitmap.getWidth() * scale));
        layoutParams.height = Math.max(1, Math.round(currentBitmap.getHeight() * scale));
        view.setLayoutParams(layoutParams);
    }

    private void commitTextInput() {
        textInputLayout.setVisibility(View.GONE);
        String text = textInput.getText().toString();
        // Empty input only hides the input layout and leaves the tool bar shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textStickerView.placeText(text);
        if (textStylePanel == null) {
            // The style panel is created and attached once, then only refreshed on later texts.
            textStylePanel = new TextStylePanel(this, null, textStickerView, true);
            textStylePanel.attach((FrameLayout) findViewById(R.id.editor_text_panel));
        }
        textStylePanel.refresh();
        findViewById(R.id.editor_tool_bar).setVisibility(View.GONE);
        textPanelLayout.setVisibility(View.VISIBLE);
    }

    /** Closes the text tool; with apply, the texts are drawn into the photo, else they are dropped. */
    private void closeTextTool(boolean apply) {
        hideColorPicker();
        textPanelLayout.setVisibility(View.GONE);
        findViewById(R.id.editor_tool_bar).setVisibility(View.VISIBLE);
        // With no stickers there is nothing to draw or remove, and the photo stays unchanged.
        if (textStickerView.getStickerCount() == 0) {
            return;
        }
        // Clears the handling sticker before the stickers are drawn into the photo.
        textStickerView.setHandlingSticker(null);
        if (apply) {
            // Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn on and the
            // original is left as it was.
            Bitmap result = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Maps view pixels to bitmap pixels, for example 2000 / 1000 = 2 when the photo is
            // twice the view width.
            float scale = (float) result.getWidth() / textStickerView.getWidth();
            new Canvas(result).drawBitmap(textStickerView.createBitmap(scale, result.getWidth(), result.getHeight()), 0, 0, null);
            setCurrentBitmap(result);
        }
        // Iterates over a copy so removing stickers does not change the list being walked.
        for (Sticker sticker : new ArrayList<>(textStickerView.getStickers())) {
            textStickerView.removeSticker(sticker);
        }
    }

    /** The eyedropper over the photo; the colour under the finger styles the text (TextStylePanel.applyStyle). */
    public void showColorPicker() {
        colorPickerView.setVisibility(View.VISIBLE);
        // The picker samples the current bitmap, so colours match the photo as edited so far.
        colorPickerView.setCurrentBitmap(currentBitmap);
        colorPickerView.startPicking();
    }

    @Override
    public void onPanelValueChanged(int color) {
        if (textStylePanel != null) {
            textStylePanel.applyStyle(color);
        }
    }

    public void hideColorPicker() {
        colorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes in order: a tool fragment, the tool panel, crop, text input, colour picker,
        // the text panel (dropping its texts), then the activity.
        BaseFragment tool = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (tool != null) {
            // A fragment that does not handle back itself is closed.
            if (!tool.handleBack()) {
                tool.close();
            }
        } else if (toolPanelManager != null && toolPanelManager.isPanelShown()) {
            closeToolPanel();
        } else if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.GONE);
        } else if (textInputLayout.getVisibility() == View.VISIBLE) {
            textInputLayout.setVisibility(View.GONE);
        } else if (colorPickerView.getVisibility() == View.VISIBLE) {
            hideColorPicker();
        } else if (textPanelLayout.getVisibility() == View.VISIBLE) {
            closeTextTool(false);
        } else {
            super.onBackPressed();
        }
    }

    private void save() {
        if (currentBitmap == null) {
            return;
        }
        // The panel's picture must become currentBitmap before saving, or its filter result would
        // be lost.
        if (toolPanelManager != null && toolPanelManager.isPanelShown()) {
            closeToolPanel();
        }
        // Draws any pending texts into the photo; with none it only hides the text panel.
        closeTextTool(true);
        // The provider returns this bitmap, captured now, even if currentBitmap changes later.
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
        } else if (id == R.id.editor_tool_filter_button) {
            // 104 opens the tool panel on the colour filter page alone.
            showToolPanel(104);
        } else if (id == R.id.editor_crop_cancel) {
            cropLayout.setVisibility(View.GONE);
        } else if (id == R.id.editor_crop_size) {
            showCropSizeDialog();
        } else if (id == R.id.editor_crop_done) {
            // The crop result replaces the photo, and later tools start from it.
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
        } else if (id == R.id.editor_tool_adjust_button) {
            addFragment(new EditorFragment());
        } else if (id == R.id.editor_tool_text_button) {
            showTextInput();
        } else if (id == R.id.editor_text_input_confirm) {
            commitTextInput();
        } else if (id == R.id.editor_text_done) {
            closeTextTool(true);
        }
    }
}
