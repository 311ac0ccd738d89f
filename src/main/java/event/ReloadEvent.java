/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class ReloadEvent {

    private ReloadEvent() {

    }

    public static ReloadEvent create() {
        return new ReloadEvent();
    }


}
