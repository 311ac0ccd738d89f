/*
 * Plain settings for the app wall, copied into the manager's own instance at init. By default the
 * wall is enabled with an interval of 1, and every other field is off or zero. copyFrom copies all
 * seven fields, including interval and loaded, which have no getter here. setDebug returns this so
 * calls can be chained.
 */
package app.wall;

public class AppWallSettings {
    private boolean autoShow;
    private int count;
    private boolean enabled = true;
    private int interval = 1;
    private boolean loaded = false;
    private boolean debug;
    private boolean clickable = false;

    public int getCount() {
        return this.count;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAutoShow() {
        return this.autoShow;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void copyFrom(AppWallSettings other) {
        this.enabled = other.enabled;
        this.debug = other.debug;
        this.autoShow = other.autoShow;
        this.interval = other.interval;
        this.count = other.count;
        this.clickable = other.clickable;
        this.loaded = other.loaded;
    }

    public AppWallSettings setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
