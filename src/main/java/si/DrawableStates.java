package si;

/**
 * Drawable state sets for Drawable.setState: enabled, disabled, and enabled while pressed.
 */
public final class DrawableStates {
    public static final int[] ENABLED = {android.R.attr.state_enabled};
    public static final int[] DISABLED = {-android.R.attr.state_enabled};
    public static final int[] PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};

    private DrawableStates() {
    }
}
