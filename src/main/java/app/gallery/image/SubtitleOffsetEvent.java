package app.gallery.image;

/**
 * Posted when the subtitle time offset of the playing video changed, so the shown cue is looked
 * up again.
 */
public class SubtitleOffsetEvent {
}
