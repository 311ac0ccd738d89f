/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class SdLogoEvent {

    private SdLogoEvent() {

    }

    public static SdLogoEvent create() {
        return new SdLogoEvent();
    }


}
