package app.gallery.album;

/**
 * Holds a single global switch.
 */
public class FeatureFlags {
    /**
     * This is a mutable static with no synchronization. It starts true until something sets it.
     */
    public static boolean enabled = true;
    /** Whether the cut-out tool offers the companion background-eraser app. */
    public static boolean aiSegmentEnabled = false;
}
