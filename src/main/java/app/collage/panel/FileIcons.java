package app.collage.panel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.editor.panel.BasicPanel;

/**
 * Background page of a picture sticker's tabs (CollageTabsPanel): the photo editor's basic page
 * (rubs the sticker's background out), with the collage's edit bars (StickerEditMenu: erase or
 * restore, brush size, flips, done and cancel) as its toolbar.
 */
public class FileIcons extends BasicPanel implements StickerEditCallback {
    private final StickerEditMenu editMenu;

    public FileIcons(CollageActivity activity, StickerView stickerView) {
        super(activity, stickerView);
        editMenu = new StickerEditMenu(activity, stickerView, this);
        editMenu.setMenusVisible(false);
    }

    @Override
    protected void showBars(boolean visible) {
        editMenu.setMenusVisible(visible);
    }

    public void setToolbarVisible(boolean visible) {
        setPanelVisible(visible);
    }

    /** Done or cancel on the edit bars. */
    @Override
    public void onEditStateChanged(boolean editing) {
        setPanelVisible(editing);
    }
}
