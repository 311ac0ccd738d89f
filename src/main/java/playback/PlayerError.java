package playback;

/**
 * An error of the media player: category 1 for MediaPlayer's own "what" codes, 2 for failures
 * opening the file; code is the MediaPlayer code ("extra" for category 1).
 */
public class PlayerError {
    private final int category;
    private final int code;

    public PlayerError(int category, int code) {
        this.category = category;
        this.code = code;
    }

    public int getCategory() {
        return category;
    }

    public int getCode() {
        return code;
    }
}
