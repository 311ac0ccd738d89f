/*
 * Drives a free transform of the selected sticker. Touch-down calls beginStickerTouch, each move
 * passes the event to transformCurrentSticker, and the lift reports the sticker to the view's
 * operation listener if one is set. It differs from the drag handler only in the call made on
 * move.
 */
package app.sticker.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.StickerIconEvent;

public class StickerEditListener implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // With no operation listener set, the lift has no effect.
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerTouchFinished(stickerView.getCurrentSticker());
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.transformCurrentSticker(event);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        stickerView.beginStickerTouch();
    }
}
