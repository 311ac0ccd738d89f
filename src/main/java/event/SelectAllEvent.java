/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class SelectAllEvent {

    private SelectAllEvent() {

    }

    public static SelectAllEvent create() {
        return new SelectAllEvent();
    }

}
