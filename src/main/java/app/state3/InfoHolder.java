/*
 * Wraps one RenderTarget, fixed through create. getSurfaceTarget returns the same object as
 * getInfo.
 */
package app.state3;

import app.player.RenderTarget;

public class InfoHolder {
    private final RenderTarget info;

    private InfoHolder(RenderTarget infoTarget) {
        this.info = infoTarget;
    }

    public static InfoHolder create(RenderTarget infoTarget) {
        return new InfoHolder(infoTarget);
    }

    public RenderTarget getInfo() {
        return info;
    }

    /** Name the video player reads it by. */
    public RenderTarget getSurfaceTarget() {
        return getInfo();
    }
}
