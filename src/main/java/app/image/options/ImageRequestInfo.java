package app.image.options;

/** What an image export was asked for, handed back with the loaded bitmap. */
public interface ImageRequestInfo {
}
