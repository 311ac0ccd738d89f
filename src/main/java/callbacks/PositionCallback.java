package callbacks;

/**
 * put the position as callback
 */
public interface PositionCallback {

    /**
     * Receives the newly selected position.
     */
    void onIndexChanged(int position);
}
