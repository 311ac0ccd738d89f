/*
 * Hooks for the playback lifecycle: start, pause, resume and stop.
 */
package ui.callback;

public interface PlaybackCallback {

    void onStart();

    void onPause();

    void onResume();

    void onStop();
}
