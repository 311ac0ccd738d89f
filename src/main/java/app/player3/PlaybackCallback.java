package app.player3;

/**
 * The owner a MediaPlayerWrapper is built for (the playback engine).
 */
public interface PlaybackCallback {
}
