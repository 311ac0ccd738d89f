/*
 * Robolectric tests for the video player activity, which is started with autoplay on. The setup
 * step clears the settings singleton so that each test reads its own fresh preferences. The start
 * helper builds the activity, runs its lifecycle and drains the main looper. The tests then check
 * three things: the one-time controls guide, the default subtitle style saved on first use, and
 * the battery percentage label.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisario.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.music.util.SettingsManager;
import app.video.ui.VideoControlsFragment;
import app.video.ui.VideoPlayFragment;
import util.AppContext;

/** Play a video: the full player screen of the media module. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Before
    public void setUp() throws Exception {
        // Registers this test's application with AppContext before any activity is built.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A fresh application per test: the settings singleton must reopen its preferences.
        java.lang.reflect.Field instance = SettingsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null receiver is accepted here because the field is static.
        instance.set(null, null);
    }

    private VideoPlayActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", true);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent);
        // The theme goes on the activity before setup() runs onCreate, because layout inflation
        // needs the theme's attributes.
        controller.get().setTheme(R.style.AppThemeLight);
        VideoPlayActivity activity = controller.setup().get();
        // Draining the main looper runs work posted during setup, such as fragment transactions,
        // before the test inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment current(VideoPlayActivity activity) {
        // Returns null when the container holds no fragment, which the guide test uses to tell
        // that the guide has closed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The first video play shows the controls guide once: "next" pages on, "close" removes it. */
    @Test
    public void firstPlayShowsControlsGuideOnce() {
        VideoPlayActivity activity = start();
        assertTrue(current(activity) instanceof VideoControlsFragment);
        // The first-time flag is already cleared while the guide is still on screen, not only
        // after it closes.
        assertFalse(SettingsManager.getInstance().isFirstTimeVideo());

        TextView next = current(activity).getView().findViewById(R.id.nextButton);
        assertEquals(activity.getString(R.string.video_guide_next), next.getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof VideoPlayFragment);

        current(activity).getView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(current(activity));

        // The second start reuses the same settings instance, so the cleared flag keeps the guide
        // from showing again.
        VideoPlayActivity again = start();
        assertNull(current(again));
    }

    /** On first use the player stores its default subtitle style (white, 16sp, thin shadow and outline). */
    @Test
    public void firstUseStoresDefaultSubtitleStyle() {
        assertFalse(SettingsManager.getInstance().isSubtitleStyleInitialized());
        start();
        SettingsManager settings = SettingsManager.getInstance();
        assertTrue(settings.isSubtitleStyleInitialized());
        // -1 is the int form of opaque white, 0xFFFFFFFF; the background value 0 is fully
        // transparent.
        assertEquals(-1, settings.getSubtitleColor());
        assertEquals(16, settings.getSubtitleSize());
        assertTrue(settings.isSubtitleShadowEnabled());
        assertEquals(1, settings.getSubtitleBorderSize());
        assertEquals(0, settings.getSubtitleBackgroundColor());
    }

    /** The player shows the battery level it gets from the system broadcast. */
    @Test
    public void batteryBroadcastShowsLevel() {
        VideoPlayActivity activity = start();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 37);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A level of 37 on a scale of 100 is shown in the label as "37%".
        activity.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        TextView percent = activity.findViewById(R.id.video_display_view).findViewById(R.id.percentText);
        assertEquals("37%", percent.getText().toString());
    }
}
