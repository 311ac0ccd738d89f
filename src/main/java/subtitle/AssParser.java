/*
 * Reads Dialogue lines with column positions from the latest Format line; before any Format line,
 * a ten-column layout with Start, End and Text at 1, 2 and 9 is used.
 */
package subtitle;

import java.util.List;

import app.segment.Cue;

/**
 * Advanced SubStation Alpha (.ass, .ssa): "Dialogue:" lines of the [Events] section, whose
 * columns are named by the "Format:" line there.
 */
public class AssParser extends SubtitleFormat {

    @Override
    protected void readCues(List<String> lines, List<Cue> cues) {
        int startCol = 1, endCol = 2, textCol = 9, columns = 10;
        for (String line : lines) {
            if (line.startsWith("Format:")) {
                String[] names = line.substring(7).split(",");
                columns = names.length;
                for (int i = 0; i < names.length; i++) {
                    String name = names[i].trim();
                    if ("Start".equalsIgnoreCase(name)) startCol = i;
                    else if ("End".equalsIgnoreCase(name)) endCol = i;
                    else if ("Text".equalsIgnoreCase(name)) textCol = i;
                }
            } else if (line.startsWith("Dialogue:")) {
                // The split limit keeps commas inside the last column: with 10 columns, the tenth
                // value holds the rest of the line, "Hi, there" included.
                String[] values = line.substring(9).split(",", columns);
                // Lines with fewer fields than the Format line names give no cue.
                if (values.length < columns) {
                    continue;
                }
                cues.add(cue(parseClock(values[startCol]), parseClock(values[endCol]), stripTags(values[textCol])));
            }
        }
    }
}
