/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class ClearSelectionEvent {

    private ClearSelectionEvent() {

    }

    public static ClearSelectionEvent create() {
        return new ClearSelectionEvent();
    }

}
