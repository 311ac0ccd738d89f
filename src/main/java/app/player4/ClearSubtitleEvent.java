package app.player4;

/**
 * Tells the subtitle views to clear the text shown.
 */
public class ClearSubtitleEvent {
}
