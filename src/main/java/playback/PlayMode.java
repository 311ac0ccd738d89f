package playback;

/**
 * How the player goes on after a video: type 0 stops, 1 repeats the video, 2 plays the list once,
 * 3 loops the list, 4 shuffles.
 */
public class PlayMode {
    private final int type;

    public PlayMode(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayMode && ((PlayMode) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
