package events;

/**
 * Posted when the player finished preparing the current item. A plain instance reports prepared;
 * create(false) builds the "not prepared yet" state a screen replays to itself.
 */
public class PreparedEvent extends PlayerEvent {
    private final boolean prepared;

    public PreparedEvent() {
        this(true);
    }

    private PreparedEvent(boolean prepared) {
        this.prepared = prepared;
    }

    public static PreparedEvent create(boolean prepared) {
        return new PreparedEvent(prepared);
    }

    public boolean isPrepared() {
        return prepared;
    }
}
