/*
 * Drives VideoPlayActivity under Robolectric with a queue of three videos to test the
 * floating-window button, the overlay-permission prompt, the queue panel and the player menu's
 * favourite and Actions cells. setUp resets the SettingsManager, PlaybackController,
 * PlaybackRouter, DBManager and VolumeController singletons through MusicPlayServiceTest.reset
 * before each test, then builds the queue. start() builds the activity, hands the queue to
 * PlaybackController at index 0 and idles the main looper. Tests then click views and idle the
 * looper again before asserting, so work posted by the clicks has run. Floating-window checks find
 * the window by scanning the views the shadow WindowManager holds.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.floating.VideoFloatingView;
import com.prisario.music.model.video.VideoOverlayView;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.audio.effect.VolumeController;
import app.database4.DBManager;
import app.dialog5.ModeDialogFragment;
import app.database4.DBOperation;
import app.music.util.SettingsManager;
import app.playback.AudioController;
import app.playback.AudioFocusHelper;
import app.playback.PlaybackController;
import app.player.PlaybackRouter;
import app.player4.SubtitleEvent;
import touch.ItemTouchAdapter;
import util.AppContext;

/** Floating video window and play-queue management, reached from the full video player. */
@RunWith(RobolectricTestRunner.class)
public class FloatingAndQueueTest {
    private Application app;
    /**
     * The queue built in setUp. Tests compare against its items by index, so they rely on it
     * holding exactly three, in the order given to PlaybackController.
     */
    private List<MediaItem> videos;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        MusicPlayServiceTest.reset(SettingsManager.class);
        MusicPlayServiceTest.reset(PlaybackController.class);
        MusicPlayServiceTest.reset(PlaybackRouter.class);
        MusicPlayServiceTest.reset(DBManager.class);
        MusicPlayServiceTest.reset(VolumeController.class);
        // Three items; the queue panel's count of 3 and the drag and tap positions 0 to 2 below
        // depend on this size.
        videos = MusicPlayServiceTest.tracks(app, 3, 1);
    }

    private VideoPlayActivity start() {
        Intent intent = new Intent(app, VideoPlayActivity.class);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent);
        // The theme is set before setup so the player's views inflate with the light theme.
        controller.get().setTheme(R.style.AppThemeLight);
        VideoPlayActivity activity = controller.setup().get();
        // The queue is handed over after the activity is running; index 0 makes videos.get(0) the
        // playing item, which later assertions check.
        PlaybackController.getInstance().setMusicList(videos, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the player's Float button, showing the controls first. */
    private static void tapFloat(VideoPlayActivity activity) {
        VideoOverlayView overlay = activity.getOverlayView();
        // The Float button sits in the controls overlay; the toggle runs only when the controls
        // are hidden, because toggling shown controls would hide them.
        if (!overlay.isControlsVisible()) {
            overlay.toggleControls();
        }
        overlay.findViewById(R.id.floatWindow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "Float" (overlay permission granted) opens the floating window; its full-screen button returns to the player. */
    @Test
    public void floatButtonShowsWindowThatReturnsToPlayer() {
        // With canDrawOverlays true, Float opens the window directly instead of the permission
        // prompt tested further down.
        ShadowSettings.setCanDrawOverlays(true);
        // The device's media volume is up before the video opens: the window's mute mark follows the volume read when
        // the video is prepared, on the player's thread (Robolectric starts it at 0, which shows as muted).
        AudioFocusHelper.getInstance().setVolume(7);
        tapFloat(start());

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        VideoFloatingView floating = null;
        // Keeps the last VideoFloatingView found among every view added through the WindowManager.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof VideoFloatingView) {
                floating = (VideoFloatingView) view;
            }
        }
        assertNotNull(floating);
        // The render target's surface type is expected to be 2 once the video plays in the window.
        assertEquals(2, PlaybackRouter.getInstance().getRenderTarget().getSurfaceType());

        // Mute silences the window's video, unmute gives the sound back (kept), the icon follows.
        View mute = floating.findViewById(R.id.floatingMute);
        // The first click mutes: the icon is selected and the left channel volume drops to 0.
        mute.performClick();
        assertTrue(mute.isSelected());
        assertEquals(0f, VolumeController.getInstance().getLeft(), 0f);
        mute.performClick();
        // The looper is idled before the unmute checks, so any work the click posted has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mute.isSelected());
        assertEquals(1f, VolumeController.getInstance().getLeft(), 0f);
        // The right channel is read back from the volume_controller preferences file. Its default
        // of 0 would fail the check, so a pass shows that 1 was written there.
        assertEquals(1f, app.getSharedPreferences("volume_controller", Context.MODE_PRIVATE).getFloat("right", 0f), 0f);

        floating.findViewById(R.id.floatingSwitchToActivity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back starts VideoPlayActivity with KEY_FROM_FLOAT set and detaches the
        // floating view, so its parent becomes null.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("KEY_FROM_FLOAT", false));
        assertNull(floating.getParent());
    }

    /**
     * Returns the first VideoFloatingView attached through the shadow WindowManager, or null when
     * none is attached.
     */
    private VideoFloatingView attachedFloatingView() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof VideoFloatingView) {
                return (VideoFloatingView) view;
            }
        }
        return null;
    }

    /** Float, back to the player, float again: the window shown again still gets the player's subtitle cues. */
    @Test
    public void floatAgainAfterReturnKeepsSubtitles() {
        ShadowSettings.setCanDrawOverlays(true);
        tapFloat(start());
        VideoFloatingView floating = attachedFloatingView();
        assertNotNull(floating);
        floating.findViewById(R.id.floatingSwitchToActivity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floating.getParent());

        // A second start() builds a new player activity and floats again. The assertion that
        // follows requires the same view object to be attached again.
        tapFloat(start());
        assertEquals(floating, attachedFloatingView());
        // A subtitle event dispatched through AudioController must, after the looper is idled,
        // show its text in the re-attached window's subtitle view.
        AudioController.getInstance().dispatchCustomEvent(new SubtitleEvent("Second cue"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView subtitle = floating.findViewById(R.id.floatingSubtitle);
        assertEquals("Second cue", subtitle.getText().toString());
    }

    /** "Float" without the overlay permission: the prompt's "Open settings" opens the permission's settings screen. */
    @Test
    public void floatPromptOpensOverlayPermissionSettings() {
        // Without the permission, Float shows a prompt dialog instead of the window.
        ShadowSettings.setCanDrawOverlays(false);
        VideoPlayActivity activity = start();
        tapFloat(activity);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok);
        assertEquals(app.getString(R.string.float_permission_confirm), confirm.getText().toString());
        // A positive height shows that the confirm button was laid out in the dialog and not
        // collapsed.
        assertTrue(confirm.getHeight() > 0);
        confirm.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // The settings intent carries a package: URI for this app, so the screen opens on this
        // app's own entry.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    /** The permission's settings screen is started for its result in the player's task, so the result comes back on return, not cancelled at once. */
    @Test
    public void overlayPermissionResultComesBackOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        VideoPlayActivity activity = start();
        tapFloat(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // Request code 10119 is the value the player uses for this request. The masked flags equal
        // 0 only when FLAG_ACTIVITY_NEW_TASK is absent.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10119, next.requestCode);
        assertEquals(0, next.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** In the queue panel a drag swaps two rows in the play order (the playing item stays), a tap plays that row. */
    @Test
    public void queuePanelReordersAndPlaysTappedRow() {
        VideoPlayActivity activity = start();
        // The panel is opened through the activity's videoController field rather than a button.
        activity.videoController.showPlaylistPanel();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.playlistRecycler);
        assertEquals(3, list.getAdapter().getItemCount());

        ((ItemTouchAdapter) list.getAdapter()).onItemMove(0, 1);
        PlaybackController controller = PlaybackController.getInstance();
        assertEquals(Arrays.asList(videos.get(1), videos.get(0), videos.get(2)), controller.getQueueCopy(false));
        assertEquals(videos.get(0), controller.getCurrentMusic());

        // RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 2 is still videos.get(2) after the move. Tapping it plays that video and closes
        // the panel, which removes the recycler from the activity.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(videos.get(2), controller.getCurrentMusic());
        assertNull(activity.findViewById(R.id.playlistRecycler));
    }

    /** Opens the player menu from the controls and taps its cell at the position. */
    private static void tapMenuCell(VideoPlayActivity activity, int position) {
        VideoOverlayView overlay = activity.getOverlayView();
        if (!overlay.isControlsVisible()) {
            overlay.toggleControls();
        }
        overlay.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = activity.findViewById(R.id.optionGrid);
        // The option grid is measured into a 480 by 800 box so its cells get view holders, as with
        // the queue list.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 800);
        // The click goes to the cell's optionItem child, not to the row view itself.
        options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.optionItem).performClick();
    }

    /** The player menu's favourite cell marks the playing video and stores it in the favourites set (3). */
    @Test
    public void menuFavouriteStoresPlayingVideo() {
        for (MediaItem video : videos) {
            video.setMediaType(0); // local files (type 2, streams, get the short menu)
        }
        VideoPlayActivity activity = start();
        // The test relies on the favourite cell sitting at position 7 of the grid for local files.
        tapMenuCell(activity, 7);

        assertTrue(PlaybackController.getInstance().getCurrentMusic().isFavourite());
        // Counts playlist_map rows that link playlist 3 to the playing video's id; exactly one
        // means the favourite was stored once.
        int rows = DBManager.getInstance().execute(new DBOperation<Integer>() {
            @Override
            public Integer execute(SQLiteDatabase db) {
                try (Cursor c = db.rawQuery("select count(*) from playlist_map where p_id = ? and m_id = ?",
                        new String[]{"3", String.valueOf(videos.get(0).getId())})) {
                    return c.moveToFirst() ? c.getInt(0) : 0;
                }
            }

            @Override
            public boolean isTransactional() {
                return false;
            }
        }).getValue();
        assertEquals(1, rows);
    }

    /** With an empty queue the favourite toggle is refused: the placeholder item is no video to store. */
    @Test
    public void favouriteWithAnEmptyQueueIsRefused() {
        PlaybackController controller = PlaybackController.getInstance();
        // No queue is set in this test, so getCurrentMusic returns what the controller holds when
        // it is empty, and toggleFavourite must return false for it.
        assertFalse(controller.toggleFavourite(controller.getCurrentMusic()));
    }

    /** The player menu's Actions cell, confirmed, removes the playing local video's file. */
    @Test
    public void menuActionsConfirmRemovesPlayingVideoFile() throws Exception {
        // all-files access granted, as the app asks for it
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager appOps = Shadow.extract(app.getSystemService(AppOpsManager.class));
        // MODE_ALLOWED for MANAGE_EXTERNAL_STORAGE, for this uid and package, gives the app
        // all-files access in the shadow, so the delete is not held up by a permission request.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        for (MediaItem video : videos) {
            video.setMediaType(0);
        }
        VideoPlayActivity activity = start();
        // Position 5 is expected to be the Actions cell for local files; the extra idle lets the
        // confirmation dialog fragment attach.
        tapMenuCell(activity, 5);
        shadowOf(Looper.getMainLooper()).idle();

        ModeDialogFragment dialog = null;
        // Keeps the last ModeDialogFragment among the activity's fragments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ModeDialogFragment) {
                dialog = (ModeDialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.dialog_confirm).performClick();
        File file = new File(videos.get(0).getPath());
        // The removal does not finish within one idle. The loop polls up to 200 times, idling the
        // looper and sleeping 20 ms each time, so it waits about 4 s at most.
        for (int i = 0; i < 200 && file.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(file.exists());
        // The next queue item's file must still exist, showing that only the playing video's file
        // was removed.
        assertTrue(new File(videos.get(1).getPath()).exists());
    }
}
