/*
 * Holds one timed-text string that MediaPlayerEngine dispatches as a custom event.
 */
package app.player4;

public class SubtitleEvent {
    private CharSequence text;

    public SubtitleEvent(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
