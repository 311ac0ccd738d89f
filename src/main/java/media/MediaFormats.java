package media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The subtitle file types the player reads (the ones the subtitle parsers handle).
 */
public class MediaFormats {
    private static final List<String> SUBTITLES = Arrays.asList("srt", "ass", "ssa", "ttml", "stl", "vtt", "sbv", "smi", "sami", "dfxp");

    public static List<String> getSubtitleTypes(boolean withDot) {
        List<String> types = new ArrayList<>();
        for (String type : SUBTITLES) {
            types.add(withDot ? "." + type : type);
        }
        return types;
    }

    /**
     * Extensions a subtitle file chooser lists.
     */
    public static List<String> getExtensions(boolean withDot) {
        return getSubtitleTypes(withDot);
    }
}
