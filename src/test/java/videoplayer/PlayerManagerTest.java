/*
 * Robolectric tests for the PlayerManager singleton's play list, using the shared EventBus default
 * instance and the main looper. Each video path is registered with ShadowMediaPlayer so the shadow
 * player can open it or fail to, and each step runs the main looper before asserting. The second
 * test clears the singleton first, so it gets a new manager instead of one left by an earlier
 * test.
 */
package videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import events.VideoChangeEvent;
import util.AppContext;

/** The gallery player's shared play list plays the chosen video and steps through the list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /**
     * Counts VideoChangeEvent deliveries while this test is registered on the default bus.
     */
    private int changes;

    /**
     * No threadMode is given, so EventBus delivers on the posting thread.
     */
    @Subscribe
    public void onVideoChange(VideoChangeEvent event) {
        changes++;
    }

    private static ImageEntity video(String path) {
        // Duration 60000 ms and a preparation delay of 0, so the shadow player prepares as soon as
        // the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ImageEntity entity = new ImageEntity();
        entity.setDataPath(path);
        entity.setMediaType(3);
        entity.setDuration(60000);
        return entity;
    }

    @Test
    public void playsTheChosenVideoAndWrapsAroundTheList() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        List<ImageEntity> list = new ArrayList<>();
        list.add(video("/videos/a.mp4"));
        list.add(video("/videos/b.mp4"));
        list.add(video("/videos/c.mp4"));
        PlayerManager player = PlayerManager.getInstance();

        player.setPlayListAndShow(list, list.get(1), 1);
        // Runs the tasks posted to the main looper, so asynchronous prepare and start have
        // finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/videos/b.mp4", player.getCurrentEntity().getPath());
        assertTrue(player.isPlaying());

        player.playNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/videos/c.mp4", player.getCurrentEntity().getPath());
        // From c, the last of three, the next step wraps back to index 0, which is a.
        player.playNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/videos/a.mp4", player.getCurrentEntity().getPath());
        assertTrue(player.isPlaying());
        // One event for the first show and one for each of the two playNext calls.
        assertEquals(3, changes);
        EventBus.getDefault().unregister(this);
    }

    /** A video that cannot be opened moves the list on after two seconds, but not once the user has paused. */
    @Test
    public void pauseAfterAFailedVideoKeepsTheListWhereItIs() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Sets the private static field to null through reflection, so getInstance builds a new
        // manager.
        java.lang.reflect.Field instance = PlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Makes opening this path throw IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/videos/broken.mp4"), new IOException("cannot open"));
        ImageEntity broken = new ImageEntity();
        broken.setDataPath("/videos/broken.mp4");
        broken.setMediaType(3);
        List<ImageEntity> list = new ArrayList<>();
        list.add(broken);
        list.add(video("/videos/b.mp4"));
        PlayerManager player = PlayerManager.getInstance();
        player.setAutoNext(true);
        VideoSettings.getInstance().setLoopType(2);

        player.setPlayListAndShow(list, broken, 1);
        player.pause();
        // Advances the clock by 3 s, past the 2 s delay, so any pending auto-next would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("/videos/broken.mp4", player.getCurrentEntity().getPath());
        assertFalse(player.isPlaying());
    }
}
