package event;

/**
 * Carries one scale value, fixed at construction and not range-checked.
 */
public class PaddingEvent {

    private final float scale;

    public PaddingEvent(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** The same value; the name the gallery pages read it under. */
    public float getPadding() {
        return scale;
    }

}
