/*
 * Checks that SubtitleSearchTask, given an entity whose data path is a video, finds the subtitle
 * file with the same base name in the same folder, parses it and posts the result on the default
 * EventBus as an ImageHolder. The search helper registers this test as a subscriber only around
 * run(), captures the posted holder, checks that it carries the same entity, and returns its
 * ImageDetail. Each test then looks up cues by millisecond position with findSegment. The cases
 * are SRT with markup and multi-line text, a backward seek across cues, and timed-text XML.
 */
package com.prisario.mediaplayer.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.gallery.image.ImageHolder;
import app.segment.ImageDetail;
import app.subtitle.SubtitleSearchTask;

/** The subtitle file beside a video is found, parsed and handed to the player by position. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleParseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written by onSubtitle; JUnit builds a new test instance for each test method, so a value
     * never carries over between tests.
     */
    private ImageHolder posted;

    @Subscribe
    public void onSubtitle(ImageHolder holder) {
        posted = holder;
    }

    private ImageDetail search(String videoName, String subtitleName, String subtitle) throws Exception {
        File video = tmp.newFile(videoName);
        Files.write(new File(tmp.getRoot(), subtitleName).toPath(), subtitle.getBytes(StandardCharsets.UTF_8));
        ImageEntity entity = new ImageEntity();
        entity.setDataPath(video.getPath());
        // The assertions right after run() rely on the task posting before run() returns. The
        // finally block unregisters even if the task throws, so the default bus keeps no reference
        // to this instance.
        EventBus.getDefault().register(this);
        try {
            new SubtitleSearchTask(entity).run();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // A null posted here means nothing was delivered during run(), and the call fails.
        assertEquals(entity, posted.getImage());
        return posted.getDetail();
    }

    @Test
    public void siblingSrtIsParsed() throws Exception {
        ImageDetail subtitles = search("movie.mp4", "movie.srt",
                "1\n00:00:01,500 --> 00:00:03,000\nHello <i>there</i>\n\n2\n00:00:04,000 --> 00:00:05,250\nSecond\nline\n");

        // 2000 ms falls inside the first cue (1500 to 3000), whose italic tags are removed; 4100
        // falls inside the second, whose two text lines keep their line break.
        assertEquals("Hello there", subtitles.findSegment(2000).getLabel());
        assertEquals("Second\nline", subtitles.findSegment(4100).getLabel());
        // 3500 lies in the gap between 3000 and 4000, so no cue is returned.
        assertNull(subtitles.findSegment(3500));
    }

    @Test
    public void seekingBackOverTwoCuesShowsTheEarlierCue() throws Exception {
        ImageDetail subtitles = search("back.mp4", "back.srt", "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\nTwo\n\n3\n00:00:05,000 --> 00:00:06,000\nThree\n");

        // Asking for 5500 and then 1500 jumps back past cue two; the lookup must still find cue
        // one (1000 to 2000).
        assertEquals("Three", subtitles.findSegment(5500).getLabel());
        assertEquals("One", subtitles.findSegment(1500).getLabel());
    }

    @Test
    public void timedTextXmlIsParsed() throws Exception {
        ImageDetail subtitles = search("clip.mp4", "clip.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><transcript>"
                + "<text start=\"1.5\" dur=\"2\">Hello there</text>"
                + "<text start=\"9\">no duration, skipped</text></transcript>");

        // start and dur are in seconds: start 1.5 with dur 2 covers 1500 to 3500 ms, so 2000 hits
        // it. The second entry has no dur and is dropped, so 9500 finds nothing.
        assertEquals("Hello there", subtitles.findSegment(2000).getLabel());
        assertNull(subtitles.findSegment(9500));
    }
}
