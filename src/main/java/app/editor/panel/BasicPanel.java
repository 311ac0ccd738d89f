package app.editor.panel;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import base.BasePanel;
import sticker.BitmapSticker;

/**
 * Basic page of the tool panel (ToolPanelManager): rubs the picture sticker's background out.
 * Its button turns the sticker view's eraser on and shows the eraser's bars (EraserPanel: erase or
 * restore, brush width, flip, rotate); a page change or back leaves that mode.
 */
public class BasicPanel extends BasePanel {
    private final StickerView stickerView;
    private final EraserPanel eraserPanel;
    private boolean editing;

    public BasicPanel(PhotoEditorActivity activity, View anchorView, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        eraserPanel = new EraserPanel(activity, anchorView, stickerView);
        eraserPanel.setPanelVisible(false);
        TextView eraseButton = new TextView(activity);
        eraseButton.setText(R.string.editor_blur_erase);
        eraseButton.setTextColor(0xFFFFFFFF);
        eraseButton.setGravity(Gravity.CENTER);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelVisible(true);
            }
        });
        rootView = eraseButton;
    }

    /** Shows the eraser's bars with the eraser on, or hides them and keeps what was rubbed out. */
    public void setPanelVisible(boolean visible) {
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        if (visible && sticker == null) {
            return;
        }
        if (!visible && editing && sticker != null) {
            sticker.applyEdit();
        }
        editing = visible;
        eraserPanel.setPanelVisible(visible);
        stickerView.setEraser(visible);
    }

    @Override
    public boolean isActive() {
        return editing;
    }
}
