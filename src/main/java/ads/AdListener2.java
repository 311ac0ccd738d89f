package ads;

/**
 * Lifecycle callbacks shared by the ad agents.
 */
public interface AdListener2 {

    void onAdUsed();

    void onAdClosed();

    void onAdOpened();


    /**
     * The flag tells whether the load succeeded (false for a failed or late result).
     */
    void onAdReady(boolean loaded);
}
