package sticker;

import android.view.MotionEvent;

/**
 * Told what happens to the stickers of a sticker view.
 */
public interface StickerOperationListener {
    void onStickerAdded(Sticker sticker);

    void onStickerRemoved(Sticker sticker);

    default void onStickerDoubleTap(Sticker sticker) {
    }

    void onStickerSelected(Sticker sticker);

    default void onStickerTouchUp(MotionEvent motionEvent) {
    }

    /** A touch went down where there is no sticker. */
    default void onBlankTouched(MotionEvent motionEvent) {
    }

    /** A drag or transform of the current sticker has ended. */
    default void onStickerTouchFinished(Sticker sticker) {
    }
}
