/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class ShareEvent {

    private ShareEvent() {

    }

    public static ShareEvent create() {
        return new ShareEvent();
    }

}
