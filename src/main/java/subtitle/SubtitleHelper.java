package subtitle;

/**
 * Text updater of a SubtitleView; SubtitleView.getTextUpdate has none to hand out.
 */
public interface SubtitleHelper {
}
