/*
 * Drives VideoPlayActivity through its overlay controls, guides and dialogs under Robolectric.
 * setUp writes a dummy trip.mp4 with a 60 s MediaInfo and an ImageEntity for it, and clears the
 * first-run flag. openPlayer then does what the gallery does: it queues that entity in
 * PlayerManager first, starts the activity with auto-play, and hands it a SurfaceTexture so
 * playback can begin. Tests click views, catch dialogs through ShadowDialog, and read results from
 * singletons such as PlayerManager, VideoSettings, AudioVolumeHelper and SettingsManager. tearDown
 * destroys the activity and waits for the subtitle and primary thread pools to drain, so
 * background work of one test does not touch the next.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import androidx.recyclerview.widget.RecyclerView;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import app.browser.util.BrowserTheme;
import app.music.util.SettingsManager;
import app.subtitle.SubtitleLoader;
import concurrent.ThreadPools;

import events.PositionEvent;
import util.AppContext;
import videoplayer.AudioVolumeHelper;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

/** A video tapped in the gallery plays in the player screen, driven by its overlay. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoPlayTest {

    /**
     * The Robolectric application of the running test, set in setUp.
     */
    private Application app;
    /**
     * The one video queued by every test; the subtitle test reads the subtitle path found for it
     * back from this object.
     */
    private ImageEntity entity;
    /**
     * Null until a test builds the player; tearDown uses it to take the activity down.
     */
    private ActivityController<VideoPlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        // DCIM/Camera/trip.mp4 on external storage: its name gives the overlay title, and its
        // folder is where a subtitle beside it is looked for.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/trip.mp4");
        video.getParentFile().mkdirs();
        // a storage directory cached by a late thread of the last test would still hold its subtitle
        new File(video.getParentFile(), "trip.srt").delete();
        // 4096 zero bytes, so the file exists; its 60 s length comes from the MediaInfo below.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // 60000 ms with no preparation delay, which the overlay shows as "01:00".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        entity = new ImageEntity();
        entity.setPath(video.getAbsolutePath());
        entity.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // Matches the MediaInfo duration, so the entity and the shadow player agree on 60 s.
        entity.setDuration(60000);
        // The first-run guide would cover the player.
        VideoSettings.getInstance().clearFirstTimeVideo();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before building the player; there is then nothing to destroy.
        if (controller != null) {
            // Runs the lifecycle in the order a real exit does, pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        // The subtitle search and the saving of its result run on background threads: they end
        // within this test, so nothing of this test's video reaches the next one.
        for (Executor executor : new Executor[]{SubtitleLoader.executor, ThreadPools.getPrimaryExecutor()}) {
            // The cast gives access to getActiveCount and the queue; it throws ClassCastException
            // if either executor is not a ThreadPoolExecutor.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            // Up to 250 rounds of 20 ms, about 5 s per pool, until no thread is busy and nothing
            // is queued; after that the test moves on anyway.
            for (int i = 0; i < 250 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                Thread.sleep(20);
            }
        }
        // Runs main-thread callbacks the finished background tasks posted, before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a resumed player that is already playing; it relies on setUp having written the
     * file, registered the MediaInfo and built the entity.
     */
    private VideoPlayActivity openPlayer() {
        // What PreviewAdapter does on the play button.
        PlayerManager.getInstance().play(Collections.singletonList(entity), entity, 0);
        // KEY_AUTO_PLAY true makes playback start without a tap on play.
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("KEY_AUTO_PLAY", true);
        // Stored in the field so tearDown can destroy this activity.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = controller.get();
        // Robolectric provides no real surface, so the TextureView callback is called by hand with
        // a 1080 by 1920 size to let the player start.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // Lets the work posted by preparing and starting run before the tests assert.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void videoPlaysAndPlayButtonPausesIt() {
        VideoPlayActivity activity = openPlayer();

        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("trip.mp4", ((TextView) activity.findViewById(R.id.overlay_title)).getText().toString());
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.overlay_duration)).getText().toString());
        // Prepared: the video is revealed.
        assertEquals(1f, activity.getTextureView().getAlpha(), 0f);

        ImageView playPause = activity.findViewById(R.id.overlay_play_pause);
        // Selection follows the playing state, and the drawable shown depends on it.
        assertTrue(playPause.isSelected());
        assertShows(android.R.drawable.ic_media_pause, playPause);
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertFalse(playPause.isSelected());
        assertShows(android.R.drawable.ic_media_play, playPause);
    }

    /** The button's picture is the drawable of that resource. */
    public static void assertShows(int drawable, ImageView button) {
        // Bitmaps are compared with sameAs because the drawable instances differ; getCurrent picks
        // the layer actually shown when the button's image is a state drawable.
        assertTrue(((BitmapDrawable) button.getContext().getDrawable(drawable)).getBitmap()
                .sameAs(((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap()));
    }

    /**
     * A new user's first video: the guide's first page shows the seek seconds on each side and Next, its second
     * page's button closes the guide, and a tap on the video then brings up the controls.
     */
    @Test
    public void firstVideoShowsTheGuideUntilItIsClosed() {
        // Sets the first-run flag again after setUp cleared it, so the guide appears.
        VideoSettings.getInstance().putBoolean("first_time_video", true);
        PlayerManager.getInstance().play(Collections.singletonList(entity), entity, 0);
        // visible() attaches and lays out the window, so the guide's views get real sizes and
        // positions; this test never supplies a surface.
        controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("KEY_AUTO_PLAY", true)).setup().visible();
        VideoPlayActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView back = activity.findViewById(R.id.count_text_top);
        TextView forward = activity.findViewById(R.id.count_text_bottom);
        // The top label shows the fast-forward seconds taken from VideoSettings.
        assertEquals(String.valueOf(VideoSettings.getInstance().getFastForwardTime()), back.getText().toString());
        int[] backAt = new int[2];
        int[] forwardAt = new int[2];
        back.getLocationInWindow(backAt);
        forward.getLocationInWindow(forwardAt);
        // The forward label starts to the right of the back label's right edge, so the two sit
        // side by side without overlap.
        assertTrue(forwardAt[0] > backAt[0] + back.getWidth());
        View next = activity.findViewById(R.id.action_button);
        // A non-zero size shows that Next was laid out and not clipped away.
        assertTrue(next.getWidth() > 0 && next.getHeight() > 0);
        // Next moves the guide to its second page, where close_button lives.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the guide's views were removed from the window, not just hidden.
        assertNull(activity.findViewById(R.id.close_button));

        // With the guide gone, a tap on the surface overlay toggles the controls.
        activity.findViewById(R.id.surface_overlay_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_top).getVisibility());
        // A non-zero height shows that the controls were actually laid out, not just marked
        // visible.
        assertTrue(activity.findViewById(R.id.overlay_play_pause).getHeight() > 0);
    }

    @Test
    public void lockShowsOnlyTheLockPanelUntilUnlocked() {
        VideoPlayActivity activity = openPlayer();
        View top = activity.findViewById(R.id.overlay_top);
        View lockPanel = activity.findViewById(R.id.overlay_lock_panel);

        activity.findViewById(R.id.overlay_lock_button).performClick();
        assertEquals(View.VISIBLE, lockPanel.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        // While locked, the subtitle drag layout is disabled, so subtitles cannot be dragged.
        assertFalse(activity.findViewById(R.id.subtitle_drag_layout).isEnabled());
        // Back does not leave a locked player.
        activity.onBackPressed();
        // The locked player swallows back instead of finishing.
        assertFalse(activity.isFinishing());

        // Unlocking reverses each visibility change made by the lock.
        activity.findViewById(R.id.overlay_unlock).performClick();
        assertEquals(View.GONE, lockPanel.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    @Test
    public void subtitleFileBesideTheVideoShowsItsCueAtThatTime() throws Exception {
        // trip.srt beside trip.mp4; setUp deletes this file before each test, so only this test
        // sees it.
        File srt = new File(new File(entity.getPath()).getParentFile(), "trip.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            // One SRT cue shown from 1 s to 4 s.
            out.write("1\n00:00:01,000 --> 00:00:04,000\nHello there\n\n".getBytes("UTF-8"));
        }
        VideoPlayActivity activity = openPlayer();
        TextView subtitle = activity.findViewById(R.id.subtitle_view);
        // The subtitle file is found and parsed on a background thread.
        for (int i = 0; i < 100 && entity.getSubtitlePath() == null; i++) {
            // Polls up to about 2 s until the background search stores a subtitle path on the
            // entity.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(srt.getAbsolutePath(), entity.getSubtitlePath());

        // Position 2000 of 60000 ms falls inside the 1000 to 4000 ms cue, so its text shows.
        EventBus.getDefault().post(new PositionEvent(2000, 60000));
        assertEquals("Hello there", subtitle.getText().toString());
        // At 5000 ms the cue has ended, so the view is emptied rather than keeping the last line.
        EventBus.getDefault().post(new PositionEvent(5000, 60000));
        assertEquals("", subtitle.getText().toString());
    }

    @Test
    public void volumeKeyDownToZeroMutesThePlayer() {
        VideoPlayActivity activity = openPlayer();
        AudioVolumeHelper.getInstance().setVolume(1);

        // A true return means the activity handles the key itself and does not pass it to the
        // system.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

        assertEquals(0, AudioVolumeHelper.getInstance().getVolume());
        assertTrue(PlayerManager.getInstance().isMuted());
        assertTrue(activity.findViewById(R.id.overlay_mute).isSelected());
    }

    @Test
    public void actionButtonOpensTheSubtitlePanelAndBackClosesIt() {
        VideoPlayActivity activity = openPlayer();

        activity.findViewById(R.id.overlay_action).performClick();
        TextView fileName = activity.findViewById(R.id.subtitle_file_name);
        // With no subtitle loaded for the video, the panel shows the no_subtitle text as the file
        // name.
        assertEquals(activity.getString(R.string.no_subtitle), fileName.getText().toString());

        activity.onBackPressed();
        // Null means the panel's views were taken out of the window.
        assertNull(activity.findViewById(R.id.subtitle_file_name));
        assertFalse(activity.isFinishing());
    }

    /** The first video played shows the player's controls guide; its action button opens the next page. */
    @Test
    public void firstPlayShowsTheControlsGuide() {
        VideoSettings.getInstance().putBoolean("first_time_video", true);
        // The same first-run guide appears through the plain openPlayer path, without visible().
        VideoPlayActivity activity = openPlayer();

        assertNotNull(activity.findViewById(R.id.count_text_top));
        activity.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After one action-button click the first page's label is gone and the first-run flag is
        // already false, so the guide is not shown again.
        assertNull(activity.findViewById(R.id.count_text_top));
        assertFalse(VideoSettings.getInstance().isFirstTimeVideo());
    }

    /** The speed label opens the speed menu: the second mode with OK is kept and its icon shown. */
    @Test
    public void speedMenuChangesTheSpeed() {
        // Starts from index 0, so choosing the second option is a real change to index 1.
        VideoSettings.getInstance().setSpeedIndex(0);
        VideoPlayActivity activity = openPlayer();

        activity.findViewById(R.id.overlay_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View second = dialog.findViewById(R.id.option_second);
        // A non-zero height shows that the dialog laid the option out where it can be tapped.
        assertTrue(second.getHeight() > 0);
        second.performClick();
        // Choosing an option ticks its icon in the dialog; the stored index is checked only after
        // OK.
        assertTrue(dialog.findViewById(R.id.option_second_icon).isSelected());
        dialog.findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The second option is index 1, and the overlay icon becomes the matching ic_speed_mode_1
        // resource.
        assertEquals(1, VideoSettings.getInstance().getSpeedIndex());
        assertEquals(R.drawable.ic_speed_mode_1,
                shadowOf(((ImageView) activity.findViewById(R.id.overlay_speed_icon)).getDrawable()).getCreatedFromResId());
    }

    /** Float window without the overlay permission: the prompt's confirm opens the permission's settings screen. */
    @Test
    public void floatWindowPromptConfirmAsksForThePermission() {
        // Under Robolectric the app lacks the overlay permission, so the float-window button leads
        // to the prompt dialog.
        VideoPlayActivity activity = openPlayer();

        activity.findViewById(R.id.overlay_float_window).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.prompt_confirm);
        assertTrue(confirm.getHeight() > 0);
        confirm.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The settings screen is opened with the overlay-permission action and a package: URI
        // naming this app.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    /** The permission's settings screen is started for its result in this task, so the result comes back on return, not cancelled at once. */
    @Test
    public void floatWindowPermissionResultComesBackOnReturn() {
        // Same route as the previous test, but the started intent is read together with its
        // request code.
        VideoPlayActivity activity = openPlayer();
        activity.findViewById(R.id.overlay_float_window).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_confirm).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Compared as a literal, so it must equal the request code the activity passes when it
        // starts the settings screen.
        assertEquals(10119, next.requestCode);
        // Without FLAG_ACTIVITY_NEW_TASK the settings screen opens in this task, so its result
        // comes back when the user returns.
        assertEquals(0, next.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The subtitle panel's + step delays the video's subtitles by a tenth of a second and shows it. */
    @Test
    public void subtitlePanelStepDelaysTheSubtitles() {
        // One click on the panel's increase step delays the subtitles by 100 ms, shown as 0.1
        // seconds.
        VideoPlayActivity activity = openPlayer();
        activity.findViewById(R.id.overlay_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.content_layout);
        View root = activity.getWindow().getDecorView();
        // The activity is never made visible here, so the decor view is measured and laid out at
        // 1080 by 1920 by hand to give the panel real heights.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View later = activity.findViewById(R.id.offset_increase);
        assertTrue(panel.isShown() && later.getHeight() > 0);

        later.performClick();

        // The offset is stored in milliseconds on PlayerManager's current entity: 100 ms.
        assertEquals(100, PlayerManager.getInstance().getCurrentEntity().getSubtitleOffset());
        // The field shows seconds, 100 / 1000 = 0.1.
        assertEquals("0.1", ((TextView) activity.findViewById(R.id.offset_edit)).getText().toString());
    }

    /** The player's edit button opens the subtitle panel, whose Search online opens the search. */
    /** A subtitle colour that is not one of the panel's swatches leaves every swatch unticked. */
    @Test
    public void subtitlePanelTicksNoSwatchForAColourOffTheList() {
        // The colour is set before the player opens, so the panel reads it when it builds the
        // swatches.
        VideoSettings.getInstance().setTextColor(0xFF123456);
        VideoPlayActivity activity = openPlayer();
        activity.findViewById(R.id.overlay_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same manual measure and layout as in the offset test, so the swatch list binds and
        // lays out its rows.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup strip = activity.findViewById(R.id.text_color_select);
        // The swatch list is taken to be the strip's last child.
        RecyclerView swatches = (RecyclerView) strip.getChildAt(strip.getChildCount() - 1);
        // At least one swatch must be bound, or the loop below would check nothing.
        assertTrue(swatches.getChildCount() > 0);

        // Only the rows the RecyclerView has bound are checked, which are its current children.
        for (int i = 0; i < swatches.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, swatches.getChildAt(i).findViewById(R.id.colorCheck).getVisibility());
        }
    }

    /**
     * Opens the subtitle panel, then its Search online entry; idling after each click lets the
     * next view or dialog appear.
     */
    private static void openSubtitleSearch(VideoPlayActivity activity) {
        activity.findViewById(R.id.overlay_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.show_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The subtitle panel's Search online opens the search on the video's name; Cancel closes it. */
    @Test
    public void subtitleSearchOpensOnTheVideoName() {
        // The app's start-up sets the browser's skin (the search takes its button row's ground from it).
        BrowserTheme.init();
        openSubtitleSearch(openPlayer());

        Dialog search = ShadowDialog.getLatestDialog();
        // The search's name field starts from the video's file name.
        assertEquals("trip.mp4", ((TextView) search.findViewById(R.id.subtitle_name)).getText().toString());
        View cancel = search.findViewById(R.id.subtitle_cancel);
        // Both buttons in the search's button row have real heights, so they were laid out.
        assertTrue(cancel.getHeight() > 0 && search.findViewById(R.id.subtitle_download).getHeight() > 0);
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.isShowing());
        // The theme singletons outlive the test, so their ad helper is cleared and the DefaultSkin
        // ad style is applied again before the test ends.
        skin.ThemeController.getInstance().setAdHelper(null);
        theme.ThemeManager.getInstance().applyAdStyle(new skin.DefaultSkin());
    }

    /** The search's language names open the language list: a language ticked there with OK is kept and listed. */
    @Test
    public void subtitleLanguagePickedWithOkIsKept() throws Exception {
        // The list sizes itself from the resumed screen, which AppContext learns from the callbacks of this test's app.
        java.lang.reflect.Field registered = AppContext.class.getDeclaredField("callbacksRegistered");
        registered.setAccessible(true);
        // With the flag false, setApplication registers the lifecycle callbacks again, this time
        // on this test's new application.
        registered.set(AppContext.getInstance(), false);
        AppContext.getInstance().setApplication(app);
        BrowserTheme.init();
        openSubtitleSearch(openPlayer());
        TextView languages = ShadowDialog.getLatestDialog().findViewById(R.id.subtitle_language);
        ((Spanned) languages.getText()).getSpans(0, languages.length(), ClickableSpan.class)[0].onClick(languages);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.languageList);
        View row = null;
        // Takes the first row whose check is not selected, so the click adds a language instead of
        // removing one already chosen.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (!list.getChildAt(i).findViewById(R.id.languageCheck).isSelected()) row = list.getChildAt(i);
        }
        // The name is read before the click, to look for it in the settings and the label
        // afterwards.
        String name = ((TextView) row.findViewById(R.id.languageName)).getText().toString();
        row.performClick();
        View ok = picker.findViewById(R.id.languageConfirm);
        assertTrue(ok.getHeight() > 0);
        // OK commits the choice and closes the picker.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picker.isShowing());
        // The new language is saved in SettingsManager and also listed in the search's language
        // text.
        assertTrue(SettingsManager.getInstance().getSubtitleLanguages().contains(name));
        assertTrue(languages.getText().toString().contains(name));
        // Resets the same theme singletons as the other search test before the test ends.
        skin.ThemeController.getInstance().setAdHelper(null);
        theme.ThemeManager.getInstance().applyAdStyle(new skin.DefaultSkin());
    }
}
