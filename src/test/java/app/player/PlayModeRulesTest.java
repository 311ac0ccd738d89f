/*
 * Tests PlayQueue's movement rules on a four-item queue, plus one stop-after-current case run
 * through PlaybackController. The queue helper loads a, b, c, d with a chosen cursor, takes its
 * mode from AudioEffect2.create with two int arguments, and each step is checked through the
 * returned QueueResult flags and getCurrent. The controller case passes SettingsManager,
 * PlaybackController and PlaybackRouter to MusicPlayServiceTest.reset, sets a play mode, a render
 * target and a three-track list, and then simulates tracks reaching their end.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.music.util.SettingsManager;
import app.playback.PlayQueue;
import app.playback.PlaybackController;
import app.playmode.AudioEffect2;
import util.AppContext;

/** The play-queue rules the players rest on: next/previous per play mode, removal, stop-after-current. */
@RunWith(RobolectricTestRunner.class)
public class PlayModeRulesTest {

    /**
     * replaceAllAt sets the items and the starting index together, so cursor 3 makes d, the last
     * item, current.
     */
    private static PlayQueue<String> queue(AudioEffect2 mode, int cursor) {
        PlayQueue<String> queue = new PlayQueue<>(mode);
        queue.replaceAllAt(Arrays.asList("a", "b", "c", "d"), cursor);
        return queue;
    }

    /** At the end of the list: "loop all" wraps, "repeat one" stays, "sequence" ends; the user's next always wraps. */
    @Test
    public void sequentialModesAtEndOfList() {
        PlayQueue<String> loopAll = queue(AudioEffect2.create(1, 1), 3);
        // With create(1, 1), next(true) from d goes to a and reports a data change.
        assertTrue(loopAll.next(true).isDataChanged());
        assertEquals("a", loopAll.getCurrent());

        PlayQueue<String> repeatOne = queue(AudioEffect2.create(1, 0), 3);
        // With create(1, 0), next(true) from d stays on d and reports no data change.
        assertFalse(repeatOne.next(true).isDataChanged());
        assertEquals("d", repeatOne.getCurrent());

        PlayQueue<String> sequence = queue(AudioEffect2.create(1, 2), 3);
        // With create(1, 2), next(true) from d fails and keeps d, next(false) goes to a, and
        // previous from a goes back to d.
        assertFalse(sequence.next(true).isSucceed());
        assertEquals("d", sequence.getCurrent());
        assertTrue(sequence.next(false).isDataChanged());
        assertEquals("a", sequence.getCurrent());
        assertTrue(sequence.previous().isDataChanged());
        assertEquals("d", sequence.getCurrent());
    }

    /** Shuffle plays every item once per round, and previous goes back along the same order. */
    @Test
    public void shuffleVisitsEveryItemAndPreviousRetraces() {
        // create(0, 1) with cursor 1 starts at b. Three next(false) calls must reach the other
        // three items, so seen ends with 4 entries.
        PlayQueue<String> shuffle = queue(AudioEffect2.create(0, 1), 1);
        Set<String> seen = new HashSet<>();
        String[] order = new String[4];
        order[0] = shuffle.getCurrent();
        seen.add(order[0]);
        for (int i = 1; i < 4; i++) {
            shuffle.next(false);
            order[i] = shuffle.getCurrent();
            seen.add(order[i]);
        }
        assertEquals(4, seen.size());
        // previous returns to order[2], the item played just before the current one, and not to a
        // new pick.
        shuffle.previous();
        assertEquals(order[2], shuffle.getCurrent());
    }

    /** Removing the playing item makes the one that took its place current. */
    @Test
    public void removingCurrentItemPlaysTheFollowingOne() {
        PlayQueue<String> queue = queue(AudioEffect2.create(1, 1), 1);
        // Removing the current item b at index 1 moves c into index 1, so c becomes current, and
        // both flags report a change.
        PlayQueue.QueueResult result = queue.removeItem("b");
        assertTrue(result.isQueueChanged() && result.isDataChanged());
        assertEquals("c", queue.getCurrent());
        assertEquals(Arrays.asList("a", "c", "d"), queue.getItems());
    }

    /** A finished track moves on in "loop all"; with stop-after-current it stops there instead, once. */
    @Test
    public void stopAfterCurrentEndsInsteadOfMovingOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        MusicPlayServiceTest.reset(SettingsManager.class);
        MusicPlayServiceTest.reset(PlaybackController.class);
        MusicPlayServiceTest.reset(PlaybackRouter.class);
        SettingsManager.getInstance().setPlayMode(2); // loop all
        // A render target with no surface is set on the router before the list is loaded.
        PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.ofSurface(null), false);
        // Three items, and setMusicList with index 0 makes the first one current.
        List<MediaItem> videos = MusicPlayServiceTest.tracks(app, 3, 1);
        PlaybackController controller = PlaybackController.getInstance();
        controller.setMusicList(videos, 0, false);

        // Progress equal to the 60000 duration, followed by seek completion, counts as the end of
        // track 0, so the controller moves on to index 1.
        controller.onProgressChanged(60000, 60000);
        controller.onSeekComplete();
        assertEquals(1, controller.getCurrentIndex());

        // With stop-after-current set, the same end leaves the index at 1 and clears the flag, so
        // it applies to a single track end.
        controller.setStopAfterCurrent();
        controller.onProgressChanged(60000, 60000);
        controller.onSeekComplete();
        assertEquals(1, controller.getCurrentIndex());
        assertFalse(controller.isStopAfterCurrent());
    }
}
