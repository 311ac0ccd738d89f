/*
 * Plays videos handed to VideoPlayIntentActivity through ACTION_VIEW intents carrying file URIs.
 * Each test writes dummy mp4 files under Download and registers a 30 s MediaInfo keyed by the URI
 * string, because the URI itself is what reaches the player. The first-run flag is cleared, the
 * activity is built, and the main looper is pumped until the PlayerManager singleton reports
 * playing. The second test then sends another intent through the controller and waits until
 * PlayerManager's current video path matches the new URI. PlayerManager and VideoSettings are
 * process-wide singletons, so the tests read results from them rather than from the activity.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.VideoPlayIntentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import util.AppContext;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

/** A video opened from another app (ACTION_VIEW) plays in the gallery player. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoIntentTest {

    /** A second video sent to the open player (onNewIntent) is the one played next. */
    @Test
    public void newViewIntentPlaysTheNewVideo() throws Exception {
        // Each test registers its own Robolectric application with AppContext before building the
        // activity.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        // Slot 0 is the first video opened, slot 1 the one sent later through onNewIntent.
        Uri[] uris = new Uri[2];
        for (int i = 0; i < 2; i++) {
            // Distinct names sent0.mp4 and sent1.mp4, so the two URIs, and the MediaInfo keys made
            // from them, differ.
            File video = new File(Environment.getExternalStorageDirectory(), "Download/sent" + i + ".mp4");
            video.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[4096]);
            }
            uris[i] = Uri.fromFile(video);
            // Keyed by uri.toString(), not the file path, because the player is given the URI; a
            // path key would leave the shadow player without media info.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uris[i].toString()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        // Clears the first-run flag, so no guide is shown over the player.
        VideoSettings.getInstance().clearFirstTimeVideo();
        // The controller is kept, not just the activity, because newIntent is delivered through it
        // later.
        ActivityController<VideoPlayIntentActivity> player = Robolectric.buildActivity(VideoPlayIntentActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uris[0], "video/mp4").setClass(app, VideoPlayIntentActivity.class)).setup();
        // The first video must be playing before the second intent arrives, so the test covers a
        // switch from a running player.
        for (int i = 0; i < 100 && !PlayerManager.getInstance().isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // newIntent goes to the activity's onNewIntent, which is the path another app uses when
        // the player is already open.
        player.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uris[1], "video/mp4").setClass(app, VideoPlayIntentActivity.class));
        // Polls up to about 2 s until the path of PlayerManager's current video equals the second
        // URI.
        for (int i = 0; i < 100 && !uris[1].toString().equals(PlayerManager.getInstance().getCurrentVideo().getPath()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a timeout fails here instead of passing silently.
        assertEquals(uris[1].toString(), PlayerManager.getInstance().getCurrentVideo().getPath());
    }

    @Test
    public void viewIntentPlaysTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        File video = new File(Environment.getExternalStorageDirectory(), "Download/shared.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        Uri uri = Uri.fromFile(video);
        // Not in the media store: the URI itself is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        VideoSettings.getInstance().clearFirstTimeVideo();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                .setClass(app, VideoPlayIntentActivity.class);

        // setup() runs create, start and resume with the ACTION_VIEW intent.
        VideoPlayIntentActivity activity = Robolectric.buildActivity(VideoPlayIntentActivity.class, intent).setup().get();
        // The play list is built on a background thread.
        for (int i = 0; i < 100 && !PlayerManager.getInstance().isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Playing means the URI was accepted and prepared through the MediaInfo registered above.
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(uri.toString(), PlayerManager.getInstance().getCurrentVideo().getPath());
        // The overlay title is only the file name, "shared.mp4", not the whole file URI.
        assertEquals("shared.mp4", ((TextView) activity.findViewById(R.id.overlay_title)).getText().toString());
    }
}
