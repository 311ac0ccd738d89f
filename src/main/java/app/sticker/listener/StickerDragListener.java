/*
 * Moves the selected sticker with the finger. Touch-down calls beginStickerTouch, each move calls
 * dragCurrentSticker with the event, and the lift reports the current sticker to the view's
 * operation listener. The down step runs before any move, so the view's touch state is set up
 * before dragging starts.
 */
package app.sticker.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.StickerIconEvent;

/**
 * 移动贴纸
 */
public class StickerDragListener implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The operation listener is optional; when none is set, the lift does nothing.
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerTouchFinished(stickerView.getCurrentSticker());
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.dragCurrentSticker(event);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        stickerView.beginStickerTouch();
    }
}
