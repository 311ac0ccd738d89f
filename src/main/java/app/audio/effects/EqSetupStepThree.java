package app.audio.effects;

/**
 * Empty hook run before the DynamicsProcessing engine of {@link DynamicsEqualizer} is created.
 */
public final class EqSetupStepThree {

    /**
     * Does nothing; it only marks the point before the engine is created.
     */
    public static void run() {

    }
}
