package subtitle;

/**
 * DFXP (.dfxp): the TTML timed text layout.
 */
public class DfxpParser extends TtmlParser {
}
