package com.prisario.gallery.view.recyclerview;

/**
 * A view holder told when a drag of its item starts and ends.
 */
public interface ItemStateCallback {
    default void onDragStarted() {
        onItemSelected();
    }

    default void onDragFinished() {
        onItemClear();
    }

    default void onItemSelected() {
    }

    default void onItemClear() {
    }
}
