/*
 * Playback calls that BasePlayer uses for toggling and completion reports.
 */
package app.player4;

public interface MediaPlayerControl {
    int getDuration();

    boolean isPlaying();

    void pause();

    void start();
}
