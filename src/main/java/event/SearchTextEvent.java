/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class SearchTextEvent {

    private SearchTextEvent() {

    }

    public static SearchTextEvent create() {
        return new SearchTextEvent();
    }


}
