/*
 * Forwards a lift on the icon to StickerView.performAction with the currently selected sticker and
 * an action code fixed at construction. Different icons can share this class by passing different
 * codes. Down and move events do nothing.
 */
package app.sticker.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.StickerIconEvent;

public class StickerActionListener implements StickerIconEvent {
    /**
     * Interpreted only by StickerView.performAction.
     */
    private int action;

    public StickerActionListener(int action) {
        this.action = action;
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.performAction(stickerView.getCurrentSticker(), action);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }
}
