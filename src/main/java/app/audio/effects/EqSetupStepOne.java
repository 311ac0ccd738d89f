package app.audio.effects;

/**
 * Empty hook run before the pre-EQ of {@link DynamicsEqualizer} is created.
 */
public final class EqSetupStepOne {

    /**
     * Does nothing; it only marks the point before the pre-EQ is built.
     */
    public static void run() {

    }
}
