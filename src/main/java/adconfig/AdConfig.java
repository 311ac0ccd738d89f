package adconfig;

/**
 * The browser's ad settings read by ActionDialogs.
 */
public class AdConfig {
    /** Whether native ads (type 4) are enabled. */
    public boolean nativeAdEnabled = true;
    /** Ads are set up only on devices with at least this much storage, in GB (1000-based). */
    public float minMemoryGb = 0f;
    /** Firebase remote-config defaults handed to the ad manager; null keeps the manager's own. */
    public Object remoteConfig;
    /** Minimum interval between interstitials in ms; zero or less keeps the manager's default. */
    public long adInterval = 0;
    /** Layout style of native ad views. */
    public int viewStyle = 0;
    /** Night mode of the theme, so ad views match it. */
    public boolean nightMode;
    /** Whether the splash screen asks for the privacy policy. */
    public boolean privacyPolicyEnabled = true;
}
