package app.player;

/**
 * T is the platform surface type this target wraps.
 */
public interface RenderTarget<T> {
    void attachSurface(T surface);

    void releaseSurface(T surface);
    int getSurfaceType();

    /** Name the video player reads it by. */
    default int getType() {
        return getSurfaceType();
    }
}
