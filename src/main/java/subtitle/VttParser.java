package subtitle;

/**
 * WebVTT (.vtt): the same cue blocks as SubRip, with "." before the milliseconds.
 */
public class VttParser extends SrtParser {
}
