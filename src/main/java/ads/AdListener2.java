package ads;

/**
 * Lifecycle callbacks shared by the ad agents.
 */
public interface AdListener2 {

    void onAdLoaded();

    void onAdClosed();

    void onAdOpened();


    /**
     * The flag is set by the agent reporting the ready ad.
     */
    void onAdReady(boolean interstitial);
}
