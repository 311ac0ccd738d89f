package com.prisario.gallery.view.recyclerview;

/**
 * An adapter whose items can be dragged to a new place; the touch callbacks report the move.
 */
public interface ItemDragListener {
    default void onItemMove(int fromPosition, int toPosition) {
    }

    default void onItemMoved(int fromPosition, int toPosition) {
        onItemMove(fromPosition, toPosition);
    }

    default boolean isDraggable(int position) {
        return true;
    }

    default void onItemSelected(int position) {
    }

    default void onItemDismissed(int position) {
    }

    default void onDragFinished() {
    }
}
