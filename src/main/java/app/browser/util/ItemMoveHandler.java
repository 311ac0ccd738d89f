package app.browser.util;

/**
 * An adapter whose items can be dragged to a new position; false refuses the move.
 */
public interface ItemMoveHandler {
    boolean onItemMove(int fromPosition, int toPosition);
}
