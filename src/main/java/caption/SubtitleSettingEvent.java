package caption;

/**
 * Custom event: the subtitle settings changed and the subtitle views re-read their style.
 */
public class SubtitleSettingEvent {
}
