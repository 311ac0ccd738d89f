package app.audio.effects;

/**
 * Empty hook run after the pre-EQ bands of {@link DynamicsEqualizer} are set up.
 */
public final class EqSetupStepTwo {

    /**
     * Does nothing; it only marks the point after the bands are set.
     */
    public static void run() {

    }
}
