/*
 * Pairs an optional Surface with an integer type code and sets or clears that surface on a player,
 * which may be a MediaPlayerWrapper or a plain MediaPlayer. The factories fix the codes: 0
 * default, 1 plain surface, 2 floating or render surface, 3 idle and 4 empty. Targets built
 * without a surface set a null surface when attached, which clears the player's video output.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.Surface;

import app.player3.MediaPlayerWrapper;

public class SurfaceTarget implements RenderTarget {
    private final int type;
    private final Surface surface;

    public SurfaceTarget(Surface surface, int type) {
        this.surface = surface;
        this.type = type;
    }

    public static SurfaceTarget createEmpty() {
        return new SurfaceTarget(null, 4);
    }

    public static SurfaceTarget createDefault() {
        return new SurfaceTarget(null, 0);
    }

    public static SurfaceTarget ofSurface(Surface surface) {
        return new SurfaceTarget(surface, 1);
    }

    public static SurfaceTarget createIdle() {
        return new SurfaceTarget(null, 3);
    }

    public static SurfaceTarget createFloating(Surface surface) {
        return new SurfaceTarget(surface, 2);
    }

    public static SurfaceTarget ofSurfaceRender(Surface surface) {
        return new SurfaceTarget(surface, 2);
    }

    @Override
    public int getSurfaceType() {
        return type;
    }

    @Override
    public void attachSurface(Object player) {
        // Any other player type fails the cast to MediaPlayer with a ClassCastException.
        if (player instanceof MediaPlayerWrapper) {
            ((MediaPlayerWrapper) player).setSurface(surface);
        } else {
            ((MediaPlayer) player).setSurface(surface);
        }
    }

    @Override
    public void releaseSurface(Object player) {
        // Releasing always sets a null surface, whatever surface this target holds.
        if (player instanceof MediaPlayerWrapper) {
            ((MediaPlayerWrapper) player).setSurface(null);
        } else {
            ((MediaPlayer) player).setSurface(null);
        }
    }

    /** Names the video player uses: the background (notification) target, no target, a video surface. */
    public static SurfaceTarget background() {
        return createIdle();
    }

    public static SurfaceTarget none() {
        return createEmpty();
    }

    public static SurfaceTarget of(Surface surface) {
        return ofSurface(surface);
    }
}
