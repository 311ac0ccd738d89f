package app.collage.panel;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import base.BasePanel;
import sticker.BitmapSticker;

/**
 * Background page of a picture sticker's tabs (CollageTabsPanel): rubs the sticker's background
 * out. Its button turns the sticker view's eraser on and shows the edit bars (StickerEditMenu:
 * erase or restore, brush size, flips, done and cancel); done, cancel or a page change leave it.
 */
public class FileIcons extends BasePanel implements StickerEditCallback {
    private final StickerView stickerView;
    private final StickerEditMenu editMenu;
    private boolean editing;

    public FileIcons(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        editMenu = new StickerEditMenu(activity, stickerView, this);
        editMenu.setMenusVisible(false);
        TextView eraseButton = new TextView(activity);
        eraseButton.setText(R.string.editor_blur_erase);
        eraseButton.setTextColor(0xFFFFFFFF);
        eraseButton.setGravity(Gravity.CENTER);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolbarVisible(true);
            }
        });
        rootView = eraseButton;
    }

    /** Shows the edit bars with the eraser on, or hides them; leaving keeps what was rubbed out. */
    public void setToolbarVisible(boolean visible) {
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        if (visible && sticker == null) {
            return;
        }
        if (!visible && editing && sticker != null) {
            sticker.applyEdit();
        }
        editing = visible;
        editMenu.setMenusVisible(visible);
        stickerView.setEraser(visible);
    }

    @Override
    public void onEditStateChanged(boolean editing) {
        setToolbarVisible(editing);
    }

    @Override
    public boolean isActive() {
        return editing;
    }
}
