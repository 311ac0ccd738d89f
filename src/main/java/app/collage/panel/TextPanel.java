package app.collage.panel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.editor.panel.ExtraPanel;

/**
 * Text page of a sticker's tabs (CollageTabsPanel): the photo editor's extra page, the style of
 * the selected text sticker (TextStylePanel).
 */
public class TextPanel extends ExtraPanel {
    public TextPanel(CollageActivity activity, StickerView stickerView) {
        super(activity, stickerView);
    }
}
