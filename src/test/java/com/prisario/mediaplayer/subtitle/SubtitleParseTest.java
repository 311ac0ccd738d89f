package com.prisario.mediaplayer.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.segment.ImageDetail;
import subtitle.SubtitleParser;

/** M08: a timed-text subtitle file next to the video is parsed into cues looked up by position. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cuesAreFoundByPlaybackPosition() throws Exception {
        File xml = tmp.newFile("clip.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><transcript>"
                + "<text start=\"1.5\" dur=\"2\">Hello there</text>"
                + "<text start=\"4\" dur=\"1.25\">Second line</text>"
                + "<text start=\"9\">no duration, skipped</text></transcript>").getBytes(StandardCharsets.UTF_8));

        ImageDetail subtitles = new SubtitleParser().parse(xml.getPath(), "utf-8");

        assertEquals("Hello there", subtitles.findSegment(2000).getLabel());
        assertEquals("Second line", subtitles.findSegment(5100).getLabel());
        assertNull(subtitles.findSegment(3700));
        assertNull(subtitles.findSegment(9500));
    }
}
