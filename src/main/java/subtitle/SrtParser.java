package subtitle;

import java.util.List;

import app.segment.Cue;

/**
 * SubRip (.srt) and the blocks of other "start --> end" formats: a time line followed by text
 * lines up to a blank line.
 */
public class SrtParser extends SubtitleFormat {

    protected String separator() {
        return "-->";
    }

    @Override
    protected void readCues(List<String> lines, List<Cue> cues) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int sep = line.indexOf(separator());
            if (sep < 0) {
                continue;
            }
            long start, end;
            try {
                start = parseClock(line.substring(0, sep));
                String endText = line.substring(sep + separator().length()).trim();
                int space = endText.indexOf(' ');
                end = parseClock(space > 0 ? endText.substring(0, space) : endText);
            } catch (NumberFormatException e) {
                // not a time line
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.size() && !lines.get(i + 1).trim().isEmpty()) {
                i++;
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lines.get(i));
            }
            cues.add(cue(start, end, stripTags(text.toString())));
        }
    }
}
