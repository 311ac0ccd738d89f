package com.prisario.music.model.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.effect.BassBoostController;
import app.audio.effect.EqualizerController;
import app.audio.effect.VolumeController;
import app.database4.EqualizerDao;
import app.music.util.SettingsManager;
import app.playback.PlaybackController;
import app.playback.AudioFocusHelper;
import app.player.PlaybackRouter;
import com.prisario.mediaplayer.equalizer.Effect;
import util.AppContext;

/** Play a video: the overlay controls of the full player (lock, display mode, speed panel). */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayControlsTest {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field instance = SettingsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field volume = VolumeController.class.getDeclaredField("instance");
        volume.setAccessible(true);
        volume.set(null, null);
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

    /** In landscape the restart offer keeps its 48dp margins inside the screen width. */
    @Test
    public void continuePlayOfferFitsTheLandscapeScreen() {
        RuntimeEnvironment.setQualifiers("land");
        VideoPlayActivity activity = start();
        android.widget.LinearLayout.LayoutParams params =
                (android.widget.LinearLayout.LayoutParams) activity.findViewById(R.id.continuePlay).findViewById(R.id.contentLayout).getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertTrue(params.leftMargin > 0);
        assertEquals(screenWidth, params.width + params.leftMargin + params.rightMargin);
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

    /** Mute starts off at full volume; mute silences the player, unmute gives the sound back (kept), the icon follows; so do the menu's sound rows. */
    @Test
    public void muteThenUnmuteGivesTheSoundBack() {
        // the device's media volume is up (Robolectric starts it at 0, which the button shows as muted)
        AudioFocusHelper.getInstance().setVolume(7);
        VideoPlayActivity activity = start();
        ImageView mute = showControls(activity).findViewById(R.id.mute);
        Drawable soundIcon = mute.getDrawable().getCurrent();
        assertFalse(mute.isSelected());

        mute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mute.isSelected());
        assertEquals(0f, VolumeController.getInstance().getLeft(), 0f);
        assertNotSame(soundIcon, mute.getDrawable().getCurrent());

        mute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mute.isSelected());
        assertSame(soundIcon, mute.getDrawable().getCurrent());
        assertEquals(1f, VolumeController.getInstance().getRight(), 0f);
        assertEquals(1f, activity.getSharedPreferences("volume_controller", 0).getFloat("left", 0f), 0f);

        // the player menu's sound rows mark Sound on, and a tap on Mute silences the player
        showControls(activity).findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.aspectGroup)).getChildAt(0);
        assertTrue(rows.getChildAt(1).isSelected());
        rows.getChildAt(0).performClick();
        assertEquals(0f, VolumeController.getInstance().getLeft(), 0f);
    }

    /** The menu's A-B repeat cell opens the A-B bar; Set A and Set B turn the range on, clear turns it off and hides the bar. */
    @Test
    public void abRepeatCellOpensTheABBar() throws Exception {
        java.lang.reflect.Field instance = PlaybackController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VideoPlayActivity activity = start();
        View bar = activity.findViewById(R.id.video_ab_view);
        assertEquals(View.GONE, bar.getVisibility());

        showControls(activity).findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.shuffleOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // the video at 2 s: Set A; at 6 s: Set B
        PlaybackController.getInstance().onProgressChanged(2000, 2000);
        bar.findViewById(R.id.setPointAButton).performClick();
        PlaybackController.getInstance().onProgressChanged(6000, 6000);
        bar.findViewById(R.id.setPointBButton).performClick();
        assertTrue(PlaybackController.getInstance().isShuffle());
        assertEquals(2000, PlaybackController.getInstance().getRangeStart());
        assertEquals(6000, PlaybackController.getInstance().getRangeEnd());

        bar.findViewById(R.id.clearButton).performClick();
        assertFalse(PlaybackController.getInstance().isShuffle());
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** The speed label opens the speed panel over the player; a tap at the bar's end gives the top speed, 4.0X. */
    @Test
    public void speedLabelOpensSpeedPanel() {
        VideoPlayActivity activity = start();
        VideoOverlayView overlay = showControls(activity);

        overlay.findViewById(R.id.speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.speedContainer));

        View bar = activity.findViewById(R.id.speedSeekBar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 96);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 599, 48, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 599, 48, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4.0X", ((android.widget.TextView) activity.findViewById(R.id.speedInput)).getText().toString());
    }

    /** A lone "." typed in the speed box and confirmed leaves the speed as it was. */
    @Test
    public void speedBoxIgnoresALoneDot() {
        VideoPlayActivity activity = start();
        showControls(activity).findViewById(R.id.speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText input = activity.findViewById(R.id.speedInput);

        input.setText(".");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("1.0X", input.getText().toString());
    }

    /** The digits of the shown speed (such as "1.0X") deleted, leaving the "X", and confirmed: the speed stays as it was. */
    @Test
    public void speedBoxIgnoresALoneX() {
        VideoPlayActivity activity = start();
        showControls(activity).findViewById(R.id.speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText input = activity.findViewById(R.id.speedInput);
        String shown = input.getText().toString();

        input.getText().delete(0, shown.length() - 1);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(shown, input.getText().toString());
    }

    /** The player screen with a one-minute video playing (a file the shadow media player knows). */
    private VideoPlayActivity startPlaying() throws Exception {
        MusicPlayServiceTest.reset(PlaybackController.class);
        MusicPlayServiceTest.reset(PlaybackRouter.class);
        VideoPlayActivity activity = start();
        PlaybackController.getInstance().setMusicList(MusicPlayServiceTest.tracks(RuntimeEnvironment.getApplication(), 1, 1), 0, true);
        for (int i = 0; i < 200 && !PlaybackController.getInstance().isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(PlaybackController.getInstance().isPlaying());
        return activity;
    }

    /** A long press on the playing video shows the fast-play hint and plays at its speed (2.0X by default); the release gives the old speed back. */
    @Test
    public void longPressPlaysFastUntilReleased() throws Exception {
        VideoPlayActivity activity = startPlaying();
        android.widget.TextView label = showControls(activity).findViewById(R.id.speed);
        SurfaceOverlayView surface = activity.findViewById(R.id.surface_overlay_view);

        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(activity.findViewById(R.id.speedHintText).isShown());
        assertEquals("2.0X", label.getText().toString());

        surface.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.speedHintText));
        assertEquals("1.0X", label.getText().toString());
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

    /** A slow swipe, each move under one step of the brightness bar, still adds up. */
    @Test
    public void slowSwipeOnLeftRaisesBrightnessBySmallSteps() {
        VideoPlayActivity activity = start();
        activity.getWindow().getAttributes().screenBrightness = 0.2f;
        SurfaceOverlayView surface = activity.findViewById(R.id.surface_overlay_view);
        float x = surface.getWidth() / 4f;
        float h = surface.getHeight();
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int i = 0; i <= 250; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_MOVE, x, h * (0.7f - i * 0.0004f), 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, h * 0.6f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.25f);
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

    /**
     * The android.media.audiofx object a controller holds now (Robolectric's effect list stays
     * empty at sdk 35, so the controller's field is read).
     */
    private static <T extends AudioEffect> T liveEffect(Class<?> controller, String field, Class<T> type) {
        try {
            java.lang.reflect.Field holder = controller.getDeclaredField(field);
            holder.setAccessible(true);
            Object value = holder.get(null);
            if (value != null && !type.isInstance(value)) {
                java.lang.reflect.Field inner = value.getClass().getDeclaredField(field);
                inner.setAccessible(true);
                value = inner.get(value);
            }
            return type.cast(value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The equalizer button opens the equalizer panel; its switch, a band drag, a saved preset
     * and the bass bar set the audio effects on the player's session.
     */
    @Test
    public void equalizerButtonOpensPanelThatDrivesEffects() {
        VideoPlayActivity activity = start();
        // the session MediaPlayerCore hands on when the video's player is built
        VolumeController.getInstance().setAudioSessionId(77);
        VideoOverlayView overlay = showControls(activity);

        overlay.findViewById(R.id.panelFour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.equalizerBandList);
        assertNotNull(panel);

        activity.findViewById(R.id.equalizerSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Equalizer equalizer = liveEffect(EqualizerController.class, "equalizer", Equalizer.class);
        assertNotNull(equalizer);
        assertTrue(equalizer.getEnabled());

        // a preset row of the effect list puts its levels on the bands
        RecyclerView effects = activity.findViewById(R.id.equalizerEffectList);
        Effect preset = VolumeController.getInstance().getEqualizer().getEffects().get(2);
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preset.getBandValue(0), equalizer.getBandLevel((short) 0));
        assertEquals(preset.getBandValue(4), equalizer.getBandLevel((short) 4));

        // dragging the first band's bar to its top raises that band to +15 dB
        RecyclerView bands = activity.findViewById(R.id.equalizerBandList);
        SeekBar2 bandBar = bands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bandSeekBar);
        long t = SystemClock.uptimeMillis();
        float x = bandBar.getWidth() / 2f;
        bandBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bandBar.getThumbCenter(), 0));
        bandBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, -1000, 0));
        bandBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, -1000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        // and keeps the levels as the custom effect's row
        assertEquals(1500, EqualizerDao.getEffect(0, 1).getBandValue(0));

        // the bass bar at half gives the bass boost strength 500
        SeekBar2 bass = activity.findViewById(R.id.equalizerBass);
        bass.setProgress(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        BassBoost bassBoost = liveEffect(BassBoostController.class, "bassBoost", BassBoost.class);
        assertNotNull(bassBoost);
        assertEquals(500, bassBoost.getRoundedStrength());

        // the sound-mode menu's "Classical" puts the classic group's levels on the bands
        activity.findViewById(R.id.equalizerPresetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        modes.performItemClick(modes.getAdapter().getView(2, null, modes), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1088, equalizer.getBandLevel((short) 1));
        assertEquals(-1122, equalizer.getBandLevel((short) 3));
        assertEquals(activity.getString(R.string.eq_classical), ((android.widget.TextView) activity.findViewById(R.id.equalizerPresetName)).getText().toString());
    }

    /** The bass bar and the volume bar moved one right after the other both take effect. */
    @Test
    public void twoEffectBarsMovedTogetherBothApply() {
        VideoPlayActivity activity = start();
        VolumeController.getInstance().setAudioSessionId(77);
        VideoOverlayView overlay = showControls(activity);
        overlay.findViewById(R.id.panelFour).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar2) activity.findViewById(R.id.equalizerBass)).setProgress(500);
        ((SeekBar2) activity.findViewById(R.id.equalizerVolume)).setProgress(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0.5f, VolumeController.getInstance().getBass(), 0.001f);
        assertEquals(0.3f, VolumeController.getInstance().getVolume(), 0.001f);
    }
}
