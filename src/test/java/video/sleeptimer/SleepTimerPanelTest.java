package video.sleeptimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SleepSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.music.util.SettingsManager;
import app.playback.PlaybackController;
import app.playback.SleepTimer;
import util.AppContext;

/** Sleep timer, from the video player's menu: the timer panel sets the timer. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerPanelTest {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field instance = SettingsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each test plays on a player of its own (an earlier test's may have been stopped by its timer).
        com.prisario.music.service.MusicPlayServiceTest.reset(PlaybackController.class);
        com.prisario.music.service.MusicPlayServiceTest.reset(app.player.PlaybackRouter.class);
        SleepTimer.getInstance().setTimer(RuntimeEnvironment.getApplication(), 0);
    }

    private VideoPlayActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent);
        controller.get().setTheme(R.style.AppThemeLight);
        VideoPlayActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView openTimerPanel(VideoPlayActivity activity) {
        // The overlay's menu button opens the player menu; its sleep-timer option opens the panel.
        com.prisario.music.model.video.VideoOverlayView overlay = activity.getOverlayView();
        overlay.toggleControls();
        overlay.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView option = activity.findViewById(R.id.sleepTimerOption);
        assertEquals(activity.getString(R.string.video_menu_sleep_timer), option.getText().toString());
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.sleepTimerList);
        assertNotNull(list);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The "30 minutes" row starts a 30-minute timer and closes nothing but the choice. */
    @Test
    public void thirtyMinuteRowSetsTimer() {
        VideoPlayActivity activity = start();
        RecyclerView list = openTimerPanel(activity);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, SleepTimer.getInstance().getDisplayMinutes());
    }

    /** The "after this video" row arms stop-after-current on the player. */
    @Test
    public void afterSongRowStopsAfterCurrent() {
        VideoPlayActivity activity = start();
        RecyclerView list = openTimerPanel(activity);

        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, PlaybackController.getInstance().isStopAfterCurrent());
    }

    /** Idles the main looper until the condition holds: the player works on its own thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The "10 minutes" row stops a playing 30-minute video at its deadline, not before. The stop
     * runs on the player's thread, so the check waits for it.
     */
    @Test
    public void tenMinuteRowStopsPlaybackAtDeadline() throws Exception {
        VideoPlayActivity activity = startPlaying();

        RecyclerView list = openTimerPanel(activity);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(PlaybackController.getInstance().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        waitFor(() -> !PlaybackController.getInstance().isPlaying());
        assertFalse(PlaybackController.getInstance().isPlaying());
    }

    /** The player screen with a 30-minute video playing. */
    private VideoPlayActivity startPlaying() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "night.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(30 * 60000, 0));
        MediaItem video = new MediaItem(606);
        video.setPath(file.getPath());
        video.setKind(1);
        video.setMediaType(2);
        video.setTitle("night");
        video.setDuration(30 * 60000);
        VideoPlayActivity activity = start();
        PlaybackController.getInstance().setMusicList(Collections.singletonList(video), 0, true);
        waitFor(() -> PlaybackController.getInstance().isPlaying());
        assertTrue(PlaybackController.getInstance().isPlaying());
        return activity;
    }

    /**
     * The "Custom" row opens the minutes dialog: a tap on its bar picks the minutes, and OK stops
     * the playing video once they have passed.
     */
    @Test
    public void customMinutesStopPlaybackAtDeadline() throws Exception {
        VideoPlayActivity activity = startPlaying();
        RecyclerView list = openTimerPanel(activity);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        SleepSeekBar bar = dialog.findViewById(R.id.resourceIdLowerA4);
        assertTrue(bar.getHeight() > 0 && bar.getHeight() < 400);
        float x = bar.getWidth() / 10f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        int minutes = bar.getProgress();
        assertTrue(minutes > 1);
        dialog.findViewById(R.id.resourceIdUpperQ).performClick();

        ShadowLooper.idleMainLooper(minutes - 1, TimeUnit.MINUTES);
        assertTrue(PlaybackController.getInstance().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        waitFor(() -> !PlaybackController.getInstance().isPlaying());
        assertFalse(PlaybackController.getInstance().isPlaying());
    }

    /**
     * While the video plays, the play/pause button shows pause (it showed play); a tap on it,
     * once the picture shows, pauses the video and shows play.
     */
    @Test
    public void playPauseShowsPauseWhileTheVideoPlays() throws Exception {
        VideoPlayActivity activity = startPlaying();
        ImageView playPause = activity.findViewById(R.id.playPause);
        waitFor(playPause::isSelected);
        com.prisario.gallery.GalleryVideoPlayTest.assertShows(android.R.drawable.ic_media_pause, playPause);

        // The player counts as playing from the moment it opens the file; a tap before the
        // picture shows (the file prepared) is dropped.
        waitFor(() -> activity.getTextureView().getAlpha() == 1f);
        com.prisario.music.model.video.VideoOverlayView overlay = activity.getOverlayView();
        if (!overlay.isControlsVisible()) {
            // A tap on hidden controls only shows them.
            playPause.performClick();
        }
        assertTrue(overlay.isControlsVisible());
        playPause.performClick();
        assertFalse(PlaybackController.getInstance().isPlaying());
        waitFor(() -> !playPause.isSelected());
        com.prisario.gallery.GalleryVideoPlayTest.assertShows(android.R.drawable.ic_media_play, playPause);
    }
}
