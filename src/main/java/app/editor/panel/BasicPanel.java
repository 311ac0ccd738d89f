package app.editor.panel;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
    private EraserPanel eraserPanel;
    private boolean editing;

    public BasicPanel(PhotoEditorActivity activity, View anchorView, StickerView stickerView) {
        this(activity, stickerView);
        eraserPanel = new EraserPanel(activity, anchorView, stickerView);
        eraserPanel.setPanelVisible(false);
    }

    /** The page alone, for an editor that shows its own edit bars (see showBars). */
    protected BasicPanel(AppCompatActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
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

    protected void showBars(boolean visible) {
        eraserPanel.setPanelVisible(visible);
    }

    /** Shows the edit bars with the eraser on, or hides them; leaving keeps what was rubbed out. */
    public void setPanelVisible(boolean visible) {
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        if (visible && sticker == null) {
            return;
        }
        if (!visible && editing && sticker != null) {
            sticker.applyEdit();
        }
        editing = visible;
        showBars(visible);
        stickerView.setEraser(visible);
    }

    @Override
    public boolean isActive() {
        return editing;
    }
}
