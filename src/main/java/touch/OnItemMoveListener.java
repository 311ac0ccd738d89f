package touch;

/**
 * Drag-to-reorder through ItemTouchCallback for lists that move their own rows, in any direction:
 * says which rows may be picked up and moves a row, answering whether the move was made.
 */
public interface OnItemMoveListener extends ItemTouchCallback.DragPermission {
    boolean onItemMove(int fromPosition, int toPosition);

    boolean canDrag(int position);

    @Override
    default boolean isDraggable(int position) {
        return canDrag(position);
    }
}
