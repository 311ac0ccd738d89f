/*
 * Pairs a CompleteInfo with a boolean flag. isCompleted and isEnabled both return that same flag.
 */
package app.state3;

import app.player.CompleteInfo;

public class MetaAndFlag {
    private boolean enabled;
    private CompleteInfo meta;

    public MetaAndFlag(boolean enabled, CompleteInfo meta) {
        this.enabled = enabled;
        this.meta = meta;
    }

    public CompleteInfo getMeta() {
        return meta;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Name the video player reads it by. */
    public boolean isCompleted() {
        return isEnabled();
    }
}
