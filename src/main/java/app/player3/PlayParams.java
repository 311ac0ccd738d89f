/*
 * Holds the settings for one playback as a mutable value with structural equality, and every field
 * takes part in equals, hashCode and toString. MediaPlayerWrapper reads path, surface, startTime,
 * decode and autoPlay from it when building its player. The rest are set through the constructor
 * or setters and take part in equality and display.
 */
package app.player3;

import android.view.Surface;

import kotlin.jvm.internal.Intrinsics;

final public class PlayParams {
    private boolean autoPlay;
    private boolean audioDisable;
    private long decode;
    private int height;
    private boolean isLoop;
    private boolean isMurging;
    private boolean isNet;
    private boolean removeSound;
    private long startTime;
    private float speed;
    private float volume;
    private int width;
    private Surface surface;
    private String path;

    public PlayParams() {
        // Defaults: a local source with an empty path, decode -1, speed and volume 1, start 0,
        // every flag false, size 0 by 0 and no surface.
        this(false, "", -1, 1f, 0, 1f, false, false, false, false, 0, 0, null, false);
    }

    /**
     * path must be non-null and is checked first; surfac may be null. The fourteen arguments are
     * in a different order from the field declarations, so positional calls must follow this
     * signature.
     */
    public PlayParams(boolean isNet, String path, long decode, float speed, long startTime, float volume, boolean removeSound, boolean isLoop, boolean autoPlay, boolean audioDisable, int width, int height, Surface surfac, boolean isMurging) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.isNet =isNet;
        this.path = path;
        this.decode = decode;
        this.speed = speed;
        this.startTime = startTime;
        this.volume = volume;
        this.removeSound = removeSound;
        this.isLoop = isLoop;
        this.autoPlay = autoPlay;
        this.audioDisable = audioDisable;
        this.width = width;
        this.height = height;
        this.surface = surfac;
        this.isMurging = isMurging;
    }

    public final Surface getSurface() {
        return this.surface;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getDecode() {
        return this.decode;
    }

    public final boolean isAutoPlay() {
        return this.autoPlay;
    }

    public final void setDecode(long decode) {
        this.decode = decode;
    }

    public final void setNet(boolean isNet) {
        this.isNet = isNet;
    }

    /**
     * Keeps the non-null rule on path after construction; setSurface, by contrast, accepts null.
     */
    public final void setPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Floats are compared with Float.compare, so two NaN speeds count as equal while 0.0 and -0.0
     * do not. path and surface use null-tolerant equality.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlayParams)) {
            return false;
        }
        PlayParams params = (PlayParams) other;
        return this.isNet == params.isNet && Intrinsics.areEqual(this.path, params.path) && this.decode == params.decode && Float.compare(this.speed, params.speed) == 0 && this.startTime == params.startTime && Float.compare(this.volume, params.volume) == 0 && this.removeSound == params.removeSound && this.isLoop == params.isLoop && this.autoPlay == params.autoPlay && this.audioDisable == params.audioDisable && this.width == params.width && this.height == params.height && Intrinsics.areEqual(this.surface, params.surface) && this.isMurging == params.isMurging;
    }

    public int hashCode() {
        // Combines the fields in the same order as equals with multiplier 31. floatToIntBits keeps
        // the hash in agreement with Float.compare-based equality. Because setters change these
        // fields, an instance mutated while stored in a hash-based collection is no longer found
        // under its new hash.
        int result = (((((((((((((((((((((Boolean.hashCode(this.isNet) * 31) + this.path.hashCode()) * 31) + Long.hashCode(this.decode)) * 31) + Float.floatToIntBits(this.speed)) * 31) + Long.hashCode(this.startTime)) * 31) + Float.floatToIntBits(this.volume)) * 31) + Boolean.hashCode(this.removeSound)) * 31) + Boolean.hashCode(this.isLoop)) * 31) + Boolean.hashCode(this.autoPlay)) * 31) + Boolean.hashCode(this.audioDisable)) * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height);
        Surface surface = this.surface;
        // A null surface contributes 0, matching equals, which treats two null surfaces as equal.
        return (((result * 31) + (surface == null ? 0 : surface.hashCode())) * 31) + Boolean.hashCode(this.isMurging);
    }

    public String toString() {
        boolean isNet = this.isNet;
        String path = this.path;
        long decode = this.decode;
        float speed = this.speed;
        long startTime = this.startTime;
        float volume = this.volume;
        boolean removeSound = this.removeSound;
        boolean isLoop = this.isLoop;
        boolean autoPlay = this.autoPlay;
        boolean audioDisable = this.audioDisable;
        int width = this.width;
        int height = this.height;
        Surface surface = this.surface;
        // The surface is labelled surfac in the output, matching the constructor parameter name.
        return "PlayParams(isNet=" + isNet + ", path=" + path + ", decode=" + decode + ", speed=" + speed + ", startTime=" + startTime + ", volume=" + volume + ", removeSound=" + removeSound + ", isLoop=" + isLoop + ", autoPlay=" + autoPlay + ", audioDisable=" + audioDisable + ", width=" + width + ", height=" + height + ", surfac=" + surface + ", isMurging=" + this.isMurging + ")";
    }
}
