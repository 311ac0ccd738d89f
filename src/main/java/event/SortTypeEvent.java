/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class SortTypeEvent {

    private SortTypeEvent() {

    }

    public static SortTypeEvent create() {
        return new SortTypeEvent();
    }


}
