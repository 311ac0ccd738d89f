package callbacks;

/**
 * callback after selection changed
 */
public interface SelectionListener {

    /**
     * The flag is passed through from the caller as is.
     */
    void onSelectionChanged(PositionCallback callback, int flag);
}
