package app.playback;

/**
 * Scales used to place a playback speed on the speed bar, and the event carrying them.
 */
public class MathUtils {

    /**
     * Position of a speed on a logarithmic axis where 1.0 is 0, 2.0 is 1 and 0.5 is -1.
     */
    public static float logScale(float speed) {
        return (float) (Math.log(speed) / Math.log(2));
    }

    /**
     * Same axis as logScale, kept within -2..2 (speeds 0.25 to 4).
     */
    public static float curveScale(float speed) {
        return Math.max(-2f, Math.min(2f, logScale(speed)));
    }

    /**
     * A value between a reference point and a type tag (2 = playback speed).
     */
    public static class Bounds {
        private final float reference;
        private final float value;
        private final int type;

        public Bounds(float reference, float value, int type) {
            this.reference = reference;
            this.value = value;
            this.type = type;
        }

        public float getReference() {
            return reference;
        }

        public float getValue() {
            return value;
        }

        public int getType() {
            return type;
        }
    }
}
