/*
 * Reads a subtitle file into a doubly linked chain of cues. parse decodes the file's lines and
 * hands them to the subclass's readCues, which fills a list using the static helpers cue,
 * parseClock and stripTags. link then sorts that list by start time, joins neighbours and wraps
 * the first cue in an ImageDetail named by the path. An unreadable file, anything thrown while
 * reading cues, or an empty list gives null.
 */
package subtitle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.segment.Cue;
import app.segment.ImageDetail;

/**
 * Reads one subtitle file format into a chain of timed cues (sorted by start time). parse
 * returns null when the file cannot be read or holds no cue.
 */
public abstract class SubtitleFormat {

    public ImageDetail parse(String path, String encoding) {
        List<Cue> cues = new ArrayList<>();
        // A null or unsupported encoding falls back to UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                encoding != null && Charset.isSupported(encoding) ? Charset.forName(encoding) : Charset.forName("UTF-8")))) {
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line loses a leading byte-order mark, so the format's first token
                // matches as written.
                lines.add(lines.isEmpty() && line.startsWith("\uFEFF") ? line.substring(1) : line);
            }
            readCues(lines, cues);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return link(path, cues);
    }

    protected abstract void readCues(List<String> lines, List<Cue> cues);

    protected static Cue cue(long start, long end, String label) {
        Cue cue = new Cue();
        cue.setStart(start);
        cue.setEnd(end);
        cue.setLabel(label);
        return cue;
    }

    static ImageDetail link(String name, List<Cue> cues) {
        if (cues.isEmpty()) {
            return null;
        }
        // The sort is stable, so cues with equal starts keep file order before prev and next are
        // set.
        Collections.sort(cues, (a, b) -> Long.compare(a.getStart(), b.getStart()));
        for (int i = 1; i < cues.size(); i++) {
            cues.get(i - 1).setNext(cues.get(i));
            cues.get(i).setPrev(cues.get(i - 1));
        }
        return new ImageDetail(name, cues.get(0));
    }

    /**
     * Parses "h:mm:ss,mmm", "mm:ss.mmm", "h:mm:ss.cc" and "h:mm:ss:ff" (frames at 25 per
     * second) into milliseconds.
     */
    static long parseClock(String text) {
        String t = text.trim();
        String[] parts = t.split(":");
        long millis = 0;
        String last = parts[parts.length - 1];
        String fraction = "";
        int sep = Math.max(last.indexOf(','), last.indexOf('.'));
        if (sep >= 0) {
            fraction = last.substring(sep + 1);
            last = last.substring(0, sep);
        }
        int count = parts.length;
        // With four colon fields the last is a frame count and the third holds the seconds, so
        // 00:00:01:12 gives 1000 + 12 × 40 = 1480 ms.
        long frames = -1;
        if (count == 4) {
            frames = Long.parseLong(parts[3]);
            count = 3;
            last = parts[2];
        }
        long seconds = Long.parseLong(last.trim());
        long minutes = count >= 2 ? Long.parseLong(parts[count - 2].trim()) : 0;
        long hours = count >= 3 ? Long.parseLong(parts[count - 3].trim()) : 0;
        // For 01:02:03,500 this gives (1×60+2)×60+3 = 3723 s, and the fraction then adds 500 ms,
        // for 3723500.
        millis = ((hours * 60 + minutes) * 60 + seconds) * 1000;
        if (!fraction.isEmpty()) {
            // The fraction is scaled to three digits: ".5" gives 5×10² = 500 ms, and "1234" rounds
            // 123.4 down to 123.
            millis += Math.round(Long.parseLong(fraction) * Math.pow(10, 3 - fraction.length()));
        } else if (frames >= 0) {
            millis += frames * 40;
        }
        return millis;
    }

    static String stripTags(String text) {
        // Drops <...> markup and {...} blocks, then turns the two-character sequence \N into a
        // newline before trimming.
        return text.replaceAll("<[^>]*>", "").replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").trim();
    }
}
