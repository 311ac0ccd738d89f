package app.audio.effect;

/**
 * Audio session ids the effects attach to.
 */
public class AudioSessions {

    /**
     * Session 0 is the global output mix.
     */
    public static int getGlobalSessionId() {
        return 0;
    }
}
