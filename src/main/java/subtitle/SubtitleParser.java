/*
 * Reads timed text elements from an XML pull parser into a doubly linked chain of Cue objects, one
 * for each text element that has both a start and a dur attribute. Each new cue is linked to the
 * one before it. The method returns the last cue of the chain, or null if no cue was built.
 */
package subtitle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.segment.Cue;

public class SubtitleParser extends BaseSubtitleParser {

    @Override
    protected Cue readCues(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        Cue previous = null;
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "text".equals(xmlPullParser.getName())) {
                // -1 marks a missing attribute. An element lacking either attribute is skipped,
                // and its text is never read.
                long startTime = -1;
                long duration = -1;
                for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                    if ("start".equalsIgnoreCase(xmlPullParser.getAttributeName(i))) {
                        startTime = parseTime(xmlPullParser.getAttributeValue(i));
                    } else if ("dur".equalsIgnoreCase(xmlPullParser.getAttributeName(i))) {
                        duration = parseTime(xmlPullParser.getAttributeValue(i));
                    }
                }
                if (startTime != -1 && duration != -1) {
                    // nextText moves the parser onto the element's end tag, so the following
                    // next() call continues after this element.
                    String text = xmlPullParser.nextText();
                    if (text != null) {
                        Cue cue = new Cue();
                        cue.setStartTime(startTime);
                        // End time is start plus duration, in whatever unit parseTime returns;
                        // start 1500 with dur 2000 gives 3500.
                        cue.setEndTime(startTime + duration);
                        cue.setText(text.trim());
                        if (previous != null) {
                            previous.setNext(cue);
                            cue.setPrevious(previous);
                        }
                        previous = cue;
                    }
                }
            }
            eventType = xmlPullParser.next();
        }
        return previous;
    }
}
