package state;

/**
 * The last speed and position of the gallery player, for screens that show them without a player.
 */
public class PlaybackState {
    private static final PlaybackState instance = new PlaybackState();
    private volatile float speed = 1f;
    private volatile int position;

    public static PlaybackState getInstance() {
        return instance;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
