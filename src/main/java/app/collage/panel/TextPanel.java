package app.collage.panel;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.photoeditor.textsticker.TextStylePanel;
import base.BasePanel;

/**
 * Text page of a sticker's tabs (CollageTabsPanel): the style of the selected text sticker,
 * through the editors' text style panel (TextStylePanel).
 */
public class TextPanel extends BasePanel {
    private final TextStylePanel textStylePanel;

    public TextPanel(CollageActivity activity, StickerView stickerView) {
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
