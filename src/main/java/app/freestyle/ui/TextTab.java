package app.freestyle.ui;

import app.photoeditor.textsticker.TextStylePanel;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

/**
 * The text tab of the freestyle tool panel: the text style panel of the texts that lie over the
 * canvas (the activity's text layer). Shown with no text on the canvas yet, it opens the text
 * input; the typed text is placed by the activity.
 */
public class TextTab extends TextStylePanel {
    private final FreestyleActivity activity;

    public TextTab(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity, null, activity.getTextStickerView(), true);
        this.activity = activity;
    }

    public void setPanelVisible(boolean visible) {
        if (!visible) {
            commitChanges();
            activity.hideTextInput();
        } else if (activity.getTextStickerView().getCurrentTextSticker() == null) {
            activity.showTextInput();
        }
    }
}
