package touch;

/**
 * Row side of drag-to-reorder: told when its drag starts and when it ends (ItemTouchCallback).
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onDragFinished();
}
