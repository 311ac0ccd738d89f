package app.editor.panel;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.photoeditor.textsticker.TextStylePanel;
import base.BasePanel;

/**
 * Extra page of the tool panel (ToolPanelManager): the style of the selected text on the sticker
 * view, through the editors' text style panel (TextStylePanel).
 */
public class ExtraPanel extends BasePanel {
    private final TextStylePanel textStylePanel;

    public ExtraPanel(PhotoEditorActivity activity, View anchorView, StickerView stickerView) {
        this(activity, stickerView);
    }

    protected ExtraPanel(AppCompatActivity activity, StickerView stickerView) {
        super(activity);
        FrameLayout page = new FrameLayout(activity);
        textStylePanel = new TextStylePanel(activity, null, stickerView, true);
        textStylePanel.attach(page);
        rootView = page;
    }

    /** Shown, the page takes the selected text's style. */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            textStylePanel.refresh();
        }
    }
}
