package listener;

/**
 * Told when the gallery header moves between hidden (0), dragging (1) and shown (2).
 */
public interface OnStateChangeListener {
    void onStateChanged(int state);
}
