package event;

/**
 * Posted when the player's volume changed; volume is the music stream's new level.
 */
public class SeekEvent {
    private final int volume;

    private SeekEvent(int volume) {
        this.volume = volume;
    }

    public static SeekEvent create(int volume) {
        return new SeekEvent(volume);
    }

    public static SeekEvent of(int volume) {
        return create(volume);
    }

    public int getVolume() {
        return volume;
    }
}
