/*
 * Robolectric tests drive the music playback service through a media-button broadcast and through
 * the actions on its notification. pressNext fills the audio controller's queue with three
 * generated tracks and hands a "next" key event to the media-button receiver. It then builds the
 * service from the intent the receiver started and returns the service's foreground notification.
 * setUp first clears the static instance fields of the preferences, audio controller and router
 * singletons, so the queue and mode from an earlier test cannot carry over.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MediaButtonReceiver;
import com.prisario.mediaplayer.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.music.util.MusicPreferences;
import app.playback.AudioController;
import app.player.PlaybackRouter;
import app.playmode.AudioModeUtil;
import util.AppContext;

/** Background audio with notification and media buttons; play mode from the player's controls. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    /**
     * Robolectric's application for the running test, taken afresh in setUp.
     */
    private Application app;

    /**
     * Clears a singleton by writing null into its private static field named "instance", so the
     * next getInstance call presumably builds a new object; it throws if the class has no such
     * field.
     */
    public static void reset(Class<?> type) throws Exception {
        java.lang.reflect.Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Short audio files in the app's storage, each known to the (shadow) media player. */
    public static List<MediaItem> tracks(Application app, int count, int kind) throws Exception {
        // Tracks get ids 1..count, while file names and titles start at 0; for count 3 that is
        // track0..track2 with ids 1..3.
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A kind of 0 gives a .wav file with media type 1, and any other kind gives .mp4 with
            // media type 2.
            File file = new File(app.getFilesDir(), "track" + i + (kind == 0 ? ".wav" : ".mp4"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'});
            }
            // The shadow player learns the duration from this registration rather than from the
            // bytes written above: 60000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            MediaItem item = new MediaItem(i + 1);
            item.setPath(file.getPath());
            item.setKind(kind);
            item.setMediaType(kind == 0 ? 1 : 2);
            item.setTitle("track" + i);
            item.setDuration(60000);
            items.add(item);
        }
        return items;
    }

    @Before
    public void setUp() throws Exception {
        // The application is passed to the app-wide context holder before any singleton is reset
        // or rebuilt.
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        reset(MusicPreferences.class);
        reset(AudioController.class);
        reset(PlaybackRouter.class);
    }

    /** A "next" media button reaches the service: the queue moves on and the media notification is shown. */
    private Notification pressNext() throws Exception {
        // The queue must hold more than one item, or "next" would have no later track for the
        // index to move to.
        AudioController.getInstance().replaceQueue(tracks(app, 3, 0));
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The receiver is called directly instead of through a broadcast, so its effect shows up
        // as a started-service intent on the shadow application.
        new MediaButtonReceiver().onReceive(app, button);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
        assertEquals("music_action_next", started.getAction());

        // Flags 0 and start id 1 deliver the receiver's intent to the service the way the system
        // would.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, 1).get();
        // Runs the work the service posted to the main looper, so the queue index and the
        // notification are final before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Three tracks starting at index 0, and one "next", gives index 1.
        assertEquals(1, AudioController.getInstance().getQueueIndex());
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void mediaButtonNextMovesQueueAndShowsNotification() throws Exception {
        Notification notification = pressNext();
        // shuffle, previous, play/pause, next, stop; each a service intent with its own action
        assertEquals(5, notification.actions.length);
        // The order here is the order of the notification's action buttons, so index 0 is the mode
        // button used by the next test.
        String[] expected = {"music_action_random", "music_action_previous", "music_action_play_pause", "music_action_next", "music_action_stop"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], shadowOf(notification.actions[i].actionIntent).getSavedIntent().getAction());
        }
    }

    /** The notification's play-mode button steps to the next mode and stores it for the music player. */
    @Test
    public void notificationModeButtonStoresNextMode() throws Exception {
        Notification notification = pressNext();
        // Reads the current mode as an index before the press, so the test holds for whatever mode
        // the reset preferences start from.
        int before = AudioModeUtil.modeIndex(AudioController.getInstance().getAudioMode());
        // Reuses the intent stored inside the notification's pending intent, which is what a tap
        // on the button would send.
        Intent random = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(MusicPlayService.class, random).create().startCommand(0, 2);

        // Five modes wrap around: from index 4 the next mode is 0, and from 1 it is 2. The stored
        // preference and the controller's live mode must agree.
        assertEquals((before + 1) % 5, MusicPreferences.getInstance().getPlayMode());
        assertEquals((before + 1) % 5, AudioModeUtil.modeIndex(AudioController.getInstance().getAudioMode()));
    }
}
