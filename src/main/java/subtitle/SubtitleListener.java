package subtitle;

/**
 * The listener the subtitle dialogs hand on; the same callbacks as SubtitleStyle, which the list
 * dialogs take for it.
 */
public interface SubtitleListener extends SubtitleStyle {
}
