/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class HideLocationEvent {

    private HideLocationEvent() {

    }

    public static HideLocationEvent create() {
        return new HideLocationEvent();
    }


}
