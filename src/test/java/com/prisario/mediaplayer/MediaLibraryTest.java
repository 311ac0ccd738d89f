/*
 * Tests of media library helpers: finding duplicate videos, sorting by a stored sort choice, and
 * picking audio tracks. Videos are real files in a temporary folder, so their sizes and contents
 * are genuine. setUp binds the application and clears the SettingsManager singleton, so sort
 * settings stored by one test are rebuilt from a new instance in the next.
 */
package com.prisario.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.util.DuplicateFinder;
import app.player.AudioTrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import app.music.util.SettingsManager;
import app.playlist.DuplicateGroup;
import app.sort.MediaOrderStore;
import util.AppContext;

/** Media library jobs: duplicate videos, list sort options, audio track choice. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The static instance is cleared by reflection, so the next getInstance builds a new
        // settings manager.
        Field f = SettingsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The item's size comes from the written file's length, so it matches the content passed in.
     */
    private MediaItem video(String name, byte[] content, long date) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setSize(file.length());
        item.setDate(date);
        item.setTitle(name);
        return item;
    }

    @Test
    public void copiesOfOneVideoFormOneGroupWithTheOldestFirst() throws IOException {
        // Two files share the same 20000 bytes and a third differs; the scan order puts the newer
        // copy (date 200) first, yet the group must list the original (date 100) before it.
        byte[] same = new byte[20_000];
        Arrays.fill(same, (byte) 7);
        byte[] other = new byte[20_000];
        Arrays.fill(other, (byte) 9);
        MediaItem copy = video("copy.mp4", same, 200);
        MediaItem original = video("original.mp4", same, 100);
        MediaItem unique = video("unique.mp4", other, 50);

        List<DuplicateGroup> found = new ArrayList<>();
        // The listener adds each batch of groups to found, so the test can count every group
        // reported.
        DuplicateFinder.DuplicateListener listener = found::addAll;
        DuplicateFinder.getInstance().addListener(listener);
        try {
            DuplicateFinder.getInstance().scan(new ArrayList<>(Arrays.asList(copy, unique, original)));
            // Idling runs work posted to the main looper, so the listener has been called before
            // the asserts.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The listener is removed in finally so the singleton stops writing into this list
            // even if the scan throws.
            DuplicateFinder.getInstance().removeListener(listener);
        }

        assertEquals(1, found.size());
        List<MediaItem> group = found.get(0).getAllItems();
        assertEquals(2, group.size());
        assertEquals(original.getPath(), group.get(0).getPath());
        assertEquals(copy.getPath(), group.get(1).getPath());
    }

    @Test
    public void storedVideoSortOrdersTheList() throws IOException {
        // Sorting by size in reverse gives 300, 100 and 10 bytes, that is big, mid, small.
        SettingsManager.getInstance().setSortStyle("video_size");
        SettingsManager.getInstance().setSortReverse(true);
        MediaItem small = video("s.mp4", new byte[10], 1);
        MediaItem big = video("b.mp4", new byte[300], 2);
        MediaItem mid = video("m.mp4", new byte[100], 3);
        List<MediaItem> list = new ArrayList<>(Arrays.asList(small, big, mid));

        MediaOrderStore.create(1, 5).sort(list);

        assertEquals(Arrays.asList(big.getPath(), mid.getPath(), small.getPath()),
                Arrays.asList(list.get(0).getPath(), list.get(1).getPath(), list.get(2).getPath()));
    }

    @Test
    public void onlyAudioTracksAreOfferedAndTheSelectedOneIsFound() {
        AudioTrackInfo info = new AudioTrackInfo();
        // Track 3, the French audio, is the selected one among four mixed tracks.
        info.setTrackInfo(new IjkTrackInfo[]{
                new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
                new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, "eng"),
                new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, "eng"),
                new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fra")}, 3);

        // Only the two audio tracks are counted.
        assertEquals(2, info.getTrackCount());
        // The second audio track maps back to its index 3 in the full array, which is also why
        // getSelectedPosition gives 1.
        assertEquals(3, info.getTrackId(1));
        assertEquals("fra", info.getTrackLanguage(1));
        assertEquals(1, info.getSelectedPosition());
        // Position 2 is past the two audio tracks, so getTrackId returns -1.
        assertEquals(-1, info.getTrackId(2));
    }
}
