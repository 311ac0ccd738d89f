/*
 * Finds each p element that has begin and end attributes in the joined text and turns it into a
 * cue, with br tags becoming newlines before the rest of the markup is stripped.
 */
package subtitle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.segment.Cue;

/**
 * TTML (.ttml): &lt;p begin=".." end=".."&gt;text&lt;/p&gt; elements.
 */
public class TtmlParser extends SubtitleFormat {

    /**
     * begin must come before end inside the tag, and the lazy body stops at the first closing p.
     */
    private static final Pattern P = Pattern.compile("<p[^>]*?begin\\s*=\\s*\"([^\"]+)\"[^>]*?end\\s*=\\s*\"([^\"]+)\"[^>]*>(.*?)</p>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Override
    protected void readCues(List<String> lines, List<Cue> cues) {
        Matcher m = P.matcher(String.join("\n", lines));
        while (m.find()) {
            String text = stripTags(m.group(3).replaceAll("(?i)<br\\s*/?>", "\n"));
            cues.add(cue(time(m.group(1)), time(m.group(2)), text));
        }
    }

    private static long time(String value) {
        String v = value.trim();
        // "ms" is tested before "s" because "250ms" also ends in s; "1.5s" gives 1500.
        if (v.endsWith("ms")) return Long.parseLong(v.substring(0, v.length() - 2));
        if (v.endsWith("s")) return Math.round(Double.parseDouble(v.substring(0, v.length() - 1)) * 1000);
        return parseClock(v);
    }
}
