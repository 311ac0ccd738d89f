/*
 * Joins all lines into one string and walks the SYNC tags in order; the text between one tag and
 * the next becomes a cue ending at the next tag's start.
 */
package subtitle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.segment.Cue;

/**
 * SAMI (.smi, .sami): each &lt;SYNC Start=ms&gt; opens a caption that lasts until the next one.
 */
public class SamiParser extends SubtitleFormat {

    private static final Pattern SYNC = Pattern.compile("<sync[^>]*start\\s*=\\s*\"?(\\d+)[^>]*>", Pattern.CASE_INSENSITIVE);

    @Override
    protected void readCues(List<String> lines, List<Cue> cues) {
        String all = String.join("\n", lines);
        Matcher m = SYNC.matcher(all);
        long start = -1;
        int textStart = 0;
        while (true) {
            boolean found = m.find();
            // Each tag found closes the caption the previous tag opened; on the first pass there
            // is none yet.
            if (start >= 0) {
                String text = stripTags(all.substring(textStart, found ? m.start() : all.length()).replace("&nbsp;", " "));
                // The last caption has no following tag, so it lasts 3000 ms: start 9000 ends at
                // 12000.
                long end = found ? Long.parseLong(m.group(1)) : start + 3000;
                // A caption with empty text adds no cue, but its tag still ended the one before.
                if (!text.isEmpty()) {
                    cues.add(cue(start, end, text));
                }
            }
            if (!found) {
                break;
            }
            start = Long.parseLong(m.group(1));
            textStart = m.end();
        }
    }
}
