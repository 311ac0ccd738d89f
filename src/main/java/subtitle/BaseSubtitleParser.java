package subtitle;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.segment.Cue;
import app.segment.ImageDetail;

/**
 * Base of the XML subtitle parsers: runs readCues over the file and turns the returned chain
 * (any cue of it) into the subtitle model.
 */
public abstract class BaseSubtitleParser extends SubtitleFormat {

    @Override
    public ImageDetail parse(String path, String encoding) {
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, encoding);
            Cue cue = readCues(parser);
            return cue == null ? null : new ImageDetail(path, cue.getFirst());
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void readCues(java.util.List<String> lines, java.util.List<Cue> cues) {
    }

    protected abstract Cue readCues(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException;

    /**
     * Times are seconds with an optional fraction ("1.5" or "1.5s"), or clock values
     * ("00:00:01.500"); the result is in milliseconds.
     */
    protected long parseTime(String value) {
        String v = value.trim();
        if (v.endsWith("s")) {
            v = v.substring(0, v.length() - 1);
        }
        if (v.contains(":")) {
            return SubtitleFormat.parseClock(v);
        }
        return Math.round(Double.parseDouble(v) * 1000);
    }
}
