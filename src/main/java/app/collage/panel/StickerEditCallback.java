package app.collage.panel;

/** Told when editing a sticker's pixels (erase, restore) starts or ends. */
public interface StickerEditCallback {
    void onEditStateChanged(boolean editing);
}
