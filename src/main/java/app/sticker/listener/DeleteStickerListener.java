/*
 * Removes the sticker view's currently selected sticker when the finger lifts from the icon. Down
 * and move events do nothing.
 */
package app.sticker.listener;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.StickerIconEvent;

/**
 * 删除贴纸
 */
public class DeleteStickerListener implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeSticker(stickerView.getCurrentSticker());
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }
}
