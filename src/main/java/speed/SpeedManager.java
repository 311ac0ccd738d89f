package speed;

import android.util.SparseArray;

/**
 * The playback speed in force for each player type (0 music, 1 video).
 */
public class SpeedManager {
    private static final SpeedManager INSTANCE = new SpeedManager();
    private final SparseArray<Float> speeds = new SparseArray<>();

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    public void setSpeed(int type, float speed) {
        speeds.put(type, speed);
    }

    public float getSpeed(int type) {
        return speeds.get(type, 1f);
    }
}
