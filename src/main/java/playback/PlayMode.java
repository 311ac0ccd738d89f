package playback;

import android.view.Surface;

/**
 * How the player goes on after a video: type 0 stops, 1 repeats the video, 2 plays the list once,
 * 3 loops the list, 4 shuffles.
 * The gallery player screen (VideoPlayActivity) also uses it as the place the video is shown:
 * of(surface) is type 1 with the screen's surface, empty() type 4 with none; setting such a mode
 * on the PlaybackController attaches its surface.
 */
public class PlayMode {
    private final int type;
    private final Surface surface;

    public PlayMode(int type) {
        this(type, null);
    }

    public PlayMode(int type, Surface surface) {
        this.type = type;
        this.surface = surface;
    }

    /** The player screen shows the video on surface (null: the screen's surface is not ready). */
    public static PlayMode of(Surface surface) {
        return new PlayMode(1, surface);
    }

    /** The player screen left: no surface. */
    public static PlayMode empty() {
        return new PlayMode(4, null);
    }

    public int getType() {
        return type;
    }

    public Surface getSurface() {
        return surface;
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
