package touch;

/**
 * Adapter side of drag-to-reorder: told each time a dragged row passes another.
 */
public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
