package app.drag;

/**
 * A list item told when the user starts and stops dragging it.
 */
public interface ItemDragListener {
    void onDragStart();

    void onDragEnd();
}
