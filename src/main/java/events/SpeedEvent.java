/*
 * Immutable event holding a single speed value. create and of both build it, create simply
 * delegating to of, because the constructor is private.
 */
package events;

/**
 * Posted when the playback speed changed.
 */
public class SpeedEvent extends PlayerEvent {
    private final float speed;

    private SpeedEvent(float speed) {
        this.speed = speed;
    }

    public static SpeedEvent create(float speed) {
        return of(speed);
    }

    public static SpeedEvent of(float speed) {
        return new SpeedEvent(speed);
    }

    public float getSpeed() {
        return speed;
    }
}
