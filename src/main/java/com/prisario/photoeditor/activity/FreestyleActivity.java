package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bridge.BitmapProvider;
import app.freestyle.ui.BrushTab;
import app.freestyle.ui.FreestyleToolPanel;
import app.freestyle.ui.PhotoPickerPanel;
import collage.FreestylePhoto;
import com.lfj.draw.DrawView;
import com.prisario.photoeditor.view.sticker.StickerView;
import gallery.media.ImageSearch;
import helper.CollageNavigator;
import helper.SettingsManager;
import sticker.TextSticker;

/**
 * Freestyle collage: the photos lie freely on the FreeStyleView canvas (each at a random place);
 * the pen's strokes and the texts lie on layers over it. Save ("done") renders the canvas with its
 * layers at the output width of the settings.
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
    private FreestyleToolPanel toolPanel;
    private BrushTab brushTab;
    private DrawView drawView;
    private StickerView textStickerView;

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
        drawView = findViewById(R.id.draw_view);
        textStickerView = findViewById(R.id.freestyle_text_sticker_view);
        panelContainer = findViewById(R.id.canvas_panel_container);
        loadingView = findViewById(R.id.canvas_loading);
        textInputLayout = findViewById(R.id.canvas_text_input_layout);
        textInput = findViewById(R.id.canvas_text_input);
        colorPickerView = findViewById(R.id.canvas_color_picker);
        findViewById(R.id.canvas_back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.freestyle_add).setOnClickListener(this);
        findViewById(R.id.freestyle_adjust).setOnClickListener(this);
        findViewById(R.id.canvas_text_input_confirm).setOnClickListener(this);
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

    /** The layer the pen draws on, over the canvas. */
    public DrawView getDrawView() {
        return drawView;
    }

    /** The layer of the texts, over the canvas. */
    public StickerView getTextStickerView() {
        return textStickerView;
    }

    /** The tool panel's pen tab, which starts drawing when the pen page asks (hideAllPanels). */
    public void setBrushTab(BrushTab brushTab) {
        this.brushTab = brushTab;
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

    /**
     * Opens the tool panel under the canvas on its adjust tab (mode 101), with the pen and text tabs
     * beside it: the adjust tab edits the selected photo's filters, or every photo's.
     */
    public void openAdjustPanel() {
        if (toolPanel == null) {
            toolPanel = new FreestyleToolPanel(this, freeStyleView);
        }
        toolPanel.attach((ViewGroup) panelContainer);
        toolPanel.showTabsForMode(101);
        toolPanel.showPanel();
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
        if (toolPanel != null && toolPanel.isShown()) {
            toolPanel.hidePanel();
            toolPanel.detach();
        }
        if (pickerPanel != null && pickerPanel.isShown()) {
            pickerPanel.detach();
        }
        panelContainer.setVisibility(View.GONE);
    }

    /** The pen page calls it before a pen, colour or size is set: the pop-ups close and the pen draws on the canvas. */
    public void hideAllPanels() {
        hideColorPicker();
        hideTextInput();
        if (brushTab != null && toolPanel.isShown()) {
            brushTab.setPanelVisible(true);
        }
    }

    /** Leaves drawing mode: the pen panel closes. */
    public void clearPen() {
        closePanel();
    }

    /** Text input for a new text, or for the selected one's text; OK places it on the text layer. */
    public void showTextInput() {
        TextSticker current = textStickerView.getCurrentTextSticker();
        textInput.setText(current == null ? "" : current.getText());
        textInputLayout.setVisibility(View.VISIBLE);
        textInput.requestFocus();
    }

    public void hideTextInput() {
        textInputLayout.setVisibility(View.GONE);
    }

    private void commitTextInput() {
        hideTextInput();
        String text = textInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textStickerView.placeText(text);
        if (toolPanel != null) {
            toolPanel.showPanel();
        }
    }

    public void showColorPicker() {
        colorPickerView.setVisibility(View.VISIBLE);
    }

    public void hideColorPicker() {
        colorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (colorPickerView.getVisibility() == View.VISIBLE || textInputLayout.getVisibility() == View.VISIBLE) {
            hideColorPicker();
            hideTextInput();
        } else if (toolPanel != null && toolPanel.isShown() && toolPanel.handleBack()) {
            // The tool panel's tab used it (the pen leaves its drawing).
        } else if (panelContainer.getVisibility() == View.VISIBLE) {
            closePanel();
        } else {
            super.onBackPressed();
        }
    }

    /** A photo picked with another app (the picker's folder cell) goes on the canvas like a tapped one. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CollageNavigator.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null && pickerPanel != null) {
            String path = ImageSearch.getRealPathFromUri(this, data.getData());
            pickerPanel.selectImageByName(path == null ? null : new File(path).getName());
        }
    }

    private void save() {
        final int width = SettingsManager.getInstance().getOutputWidth();
        final FreeStyleView content = freeStyleView;
        if (content.getWidth() == 0 || content.getHeight() == 0 || content.isDirty()) {
            return;
        }
        content.clearCurrentLayout();
        textStickerView.setHandlingSticker(null);
        final View[] layers = {drawView, textStickerView};
        EditorImages.save(this, params, new BitmapProvider() {
            @Override
            public Bitmap getBitmap() {
                float scale = width / (float) content.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, (int) (content.getHeight() * scale), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(-1);
                canvas.scale(scale, scale);
                content.draw(canvas);
                for (View layer : layers) {
                    layer.draw(canvas);
                }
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
        } else if (id == R.id.canvas_text_input_confirm) {
            commitTextInput();
        } else if (id == R.id.done) {
            save();
        }
    }
}
