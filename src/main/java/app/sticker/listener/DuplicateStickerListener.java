/*
 * Copies the currently selected sticker when the finger lifts from the icon. A drawable sticker is
 * rebuilt from its drawable and source, and a text sticker from its text data. The copy takes the
 * original's matrix and both flip flags, so it is drawn with the same transform, and is then added
 * to the view. Down and move events do nothing.
 */
package app.sticker.listener;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.Sticker;
import sticker.StickerIconEvent;

import stickerimpl.DrawableSticker;
import sticker.TextSticker;

import helper.AdPolicy;

public class DuplicateStickerListener implements StickerIconEvent {
    private BaseActivity activity;

    public DuplicateStickerListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The limit is checked before any copy is made. With 24 stickers one copy is added, making
        // 25, and the next attempt shows the limit notice and returns.
        if (stickerView.getStickerCount() >= 25) {
            AdPolicy.showStickerLimit(activity);
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            // Built from the same drawable reference and source as the original.
            DrawableSticker pasterItem = new DrawableSticker((Drawable) currentSticker.getDrawable(), ((DrawableSticker) currentSticker).getSource());
            pasterItem.setMatrix(currentSticker.getMatrix());
            pasterItem.setFlippedHorizontally(currentSticker.isFlippedHorizontally());
            pasterItem.setFlippedVertically(currentSticker.isFlippedVertically());
            stickerView.addSticker(pasterItem);
        } else if (currentSticker instanceof TextSticker) {
            // The copy starts from the activity and this fixed argument, and the next line
            // overwrites its text data with the original's.
            TextSticker textItem = new TextSticker(activity, 0);
            textItem.setTextData(((TextSticker) currentSticker).getTextData());
            textItem.setMatrix(currentSticker.getMatrix());
            textItem.setFlippedHorizontally(currentSticker.isFlippedHorizontally());
            textItem.setFlippedVertically(currentSticker.isFlippedVertically());
            stickerView.addSticker(textItem);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }
}
