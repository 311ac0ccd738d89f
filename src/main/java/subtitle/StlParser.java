/*
 * Each line whose first comma-separated field is four colon-separated numbers becomes a cue, with
 * "|" turned into line breaks.
 */
package subtitle;

import java.util.List;

import app.segment.Cue;

/**
 * Spruce STL (.stl): "00:00:01:00 , 00:00:02:00 , text" lines, times in frames at 25 per second.
 */
public class StlParser extends SubtitleFormat {

    @Override
    protected void readCues(List<String> lines, List<Cue> cues) {
        for (String line : lines) {
            if (line.startsWith("$") || line.startsWith("//")) {
                continue;
            }
            // The limit of 3 keeps commas in the text as part of the third field.
            String[] values = line.split(",", 3);
            if (values.length == 3 && values[0].trim().matches("\\d+:\\d+:\\d+:\\d+")) {
                cues.add(cue(parseClock(values[0]), parseClock(values[1]), stripTags(values[2].replace("|", "\n"))));
            }
        }
    }
}
