package com.prisario.music.model.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.browser.R;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.music.util.SettingsManager;
import util.AppContext;

/** M01 play a video: the overlay controls of the full player (lock, display mode, speed panel). */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayControlsTest {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field instance = SettingsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private VideoPlayActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent);
        controller.get().setTheme(R.style.AppThemeLight);
        VideoPlayActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Visible controls: a tap on a hidden overlay only reveals them. */
    private VideoOverlayView showControls(VideoPlayActivity activity) {
        VideoOverlayView overlay = activity.getOverlayView();
        if (!overlay.isControlsVisible()) {
            overlay.toggleControls();
        }
        return overlay;
    }

    /** Lock hides the controls behind the unlock button and locks the gestures; unlock undoes it. */
    @Test
    public void lockAndUnlockTheControls() {
        VideoPlayActivity activity = start();
        VideoOverlayView overlay = showControls(activity);

        overlay.findViewById(R.id.lock).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.videoController.isLocked());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.unlock).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.topPanel).getVisibility());

        overlay.findViewById(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.videoController.isLocked());
        assertEquals(View.GONE, overlay.findViewById(R.id.unlock).getVisibility());
    }

    /** The display-mode button steps to the next of the eight modes and stores it. */
    @Test
    public void displayModeButtonStoresNextMode() {
        VideoPlayActivity activity = start();
        VideoOverlayView overlay = showControls(activity);
        int mode = activity.getDisplayMode();

        overlay.findViewById(R.id.playMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((mode + 1) % 8, SettingsManager.getInstance().getAspectRatio());
        assertEquals((mode + 1) % 8, activity.getDisplayMode());
    }

    /** The speed label opens the speed panel over the player. */
    @Test
    public void speedLabelOpensSpeedPanel() {
        VideoPlayActivity activity = start();
        VideoOverlayView overlay = showControls(activity);

        overlay.findViewById(R.id.speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.speedContainer));
    }

    /** Drags a finger up the left half of the video from 80% to 20% of its height. */
    private void swipeUpOnLeft(VideoPlayActivity activity) {
        SurfaceOverlayView surface = activity.findViewById(R.id.surface_overlay_view);
        float x = surface.getWidth() / 4f;
        float h = surface.getHeight();
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int i = 1; i <= 6; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (0.8f - i * 0.1f), 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An upward swipe on the left half raises the window brightness and remembers it. */
    @Test
    public void swipeOnLeftRaisesBrightness() {
        VideoPlayActivity activity = start();
        activity.getWindow().getAttributes().screenBrightness = 0.2f;

        swipeUpOnLeft(activity);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0.2f);
        assertEquals(brightness, SettingsManager.getInstance().getPlayBrightness(), 0.001f);
    }

    /** While the controls are locked the same swipe changes nothing. */
    @Test
    public void lockedScreenIgnoresBrightnessSwipe() {
        VideoPlayActivity activity = start();
        activity.getWindow().getAttributes().screenBrightness = 0.2f;
        activity.videoController.setLocked(true, false);

        swipeUpOnLeft(activity);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
