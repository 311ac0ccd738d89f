/*
 * Calls fitCurrentSticker on the sticker view when the finger lifts from the icon. Touch-down and
 * move events are ignored.
 */
package app.sticker.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.StickerIconEvent;

public class StickerFitListener implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.fitCurrentSticker();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }
}
