/*
 * Exercises media screens directly under Robolectric, using the media database and real files: the
 * item sheet and its rename dialog, the bookmark panel, the folder scan list, the duplicate and
 * recover screens, the audio track and delay panels, the queue sheet and the music cover pager.
 * setUp resets the shared singletons through MusicPlayServiceTest.reset before each test.
 * storedVideo runs the ffmpeg command-line tool to write a one-second MP4 with sound and picture,
 * inserts it through MediaDataFacade and returns the row read back by path. player() hosts the
 * video player with a given queue. waitFor polls a condition while advancing the main looper, for
 * results that do not appear after a single idle. The ffmpeg and ffprobe tools must be on the
 * machine's path.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.ffmpegtrimlib.convertmp3.VTAFfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegService;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.database4.DBManager;
import app.database4.MediaDataFacade;
import app.music.util.AudioFileChecker;
import app.music.util.EditTextUtil;
import app.music.util.MusicPreferences;
import app.music.util.SettingsManager;
import app.music.util.TimeFormatter;
import app.playback.AudioController;
import app.playback.PlaybackController;
import app.player2.CoverPagerFragment;
import app.playmode.AudioEffect2;
import app.player.PlaybackRouter;
import app.dialog2.PlayQueueFragment;
import app.resources.StringRes;
import app.sheet.ItemSheet;
import app.sheet.MediaItemSheet;
import util.AppContext;
import video.overlay.BookmarkPanel;

/**
 * Media screens that the first commit builds but opens from no button: the item sheet's
 * convert-to-MP3, the video bookmark panel and the scanned-folder list.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        MusicPlayServiceTest.reset(SettingsManager.class);
        MusicPlayServiceTest.reset(MusicPreferences.class);
        MusicPlayServiceTest.reset(PlaybackController.class);
        MusicPlayServiceTest.reset(PlaybackRouter.class);
        MusicPlayServiceTest.reset(DBManager.class);
    }

    /** An MP4 with a tone (and a red picture) made by ffmpeg, stored as a row of the media database. */
    private MediaItem storedVideo(String folder, String name) throws Exception {
        File video = new File(new File(app.getFilesDir(), folder), name);
        video.getParentFile().mkdirs();
        // There are two lavfi inputs, a 440 Hz sine and a 64x64 red frame, each one second long.
        // -shortest ends the output at the shorter input, -y overwrites a file left by an earlier
        // run, and stderr is merged into stdout.
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1",
                "-shortest", "-c:v", "mpeg4", "-c:a", "aac", video.getPath())
                .redirectErrorStream(true).start();
        // waitFor returns false if ffmpeg runs longer than 60 s; the exit code check then confirms
        // it succeeded.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        MediaItem item = new MediaItem();
        item.setPath(video.getAbsolutePath());
        item.setTitle(name);
        item.setType(1);
        item.setShow(1);
        item.setSize(video.length());
        // The duration is set by hand to 1000 ms to match the one-second clip; it is not probed
        // from the file.
        item.setDuration(1000);
        MediaDataFacade.insertMediaItems(Collections.singletonList(item));
        // The returned item is the one read back from the database by absolute path, not the
        // object that was inserted.
        return MediaDataFacade.getMediaItemByPath(video.getAbsolutePath());
    }

    private VideoPlayActivity player(List<MediaItem> queue) {
        ActivityController<VideoPlayActivity> controller =
                Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class));
        controller.get().setTheme(R.style.AppThemeLight);
        VideoPlayActivity activity = controller.setup().get();
        // The queue is handed over after setup with index 0, so the first item plays.
        PlaybackController.getInstance().setMusicList(queue, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each loop sleeps 50 ms of real time, giving other threads time to run, and advances the main
     * looper's clock by 100 ms so delayed posts run. It gives up without failing after 60 s of
     * wall time; the caller's assertions then report the failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Convert to MP3 on a video with sound writes "<name>_MP3.mp3" to the music folder and says so. */
    /** With extensions hidden, a name that holds its extension twice loses only the last one. */
    @Test
    public void displayNameDropsOnlyTheTrailingExtension() {
        MediaItem item = new MediaItem();
        item.setPath(new File(app.getFilesDir(), "Clips/intro.mp4 cut.mp4").getAbsolutePath());
        item.setTitle("intro.mp4 cut.mp4");
        // Only the final .mp4 is dropped: "intro.mp4 cut.mp4" becomes "intro.mp4 cut", and the
        // inner ".mp4" followed by more text stays.
        assertEquals("intro.mp4 cut", EditTextUtil.getDisplayName(item));
    }

    @Test
    public void itemSheetConvertsVideoToMp3() throws Exception {
        // A real FfmpegService is created and its binder registered with the shadow application,
        // so binding to that component connects in-process to this instance.
        IBinder binder = Robolectric.buildService(FfmpegService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FfmpegService.class), binder);
        // The static INSTANCE is cleared through reflection, so the wrapper is built anew for this
        // test instead of reusing one that an earlier test left behind.
        Field instance = VTAFfmpegServiceWrapper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);

        MediaItem video = storedVideo("Movies", "tone.mp4");
        VideoPlayActivity activity = player(Collections.singletonList(video));
        MediaItemSheet sheet = new MediaItemSheet(new MediaSet(-1), video, Collections.singletonList(video));
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // the sheet's header offers share and info for a local video
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.infoButton).getVisibility());

        // The first commit dispatches convert-to-MP3 here, but lists no row for it.
        Method click = MediaItemSheet.class.getDeclaredMethod("onItemClick", ItemSheet.ItemEntry.class);
        click.setAccessible(true);
        click.invoke(sheet, ItemSheet.ItemEntry.create(StringRes.convertToMp3, 0));
        // The test expects the output directory string joined directly with the base name plus
        // "_MP3.mp3", here tone_MP3.mp3, so it relies on getOutputDirectory ending with a
        // separator.
        File mp3 = new File(AudioFileChecker.getOutputDirectory() + "tone_MP3.mp3");
        // Waits for any toast, then checks that it is the success message.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(StringRes.operationSucceeded), ShadowToast.getTextOfLatestToast());
        assertTrue(mp3.length() > 0);
        // ffprobe prints one codec name per stream. The single trimmed line "mp3" shows the file
        // holds just one stream, an MP3 one.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", mp3.getPath()).redirectErrorStream(true).start();
        assertEquals("mp3", new String(probe.getInputStream().readAllBytes()).trim());
    }

    /** The item sheet left open when the screen turns comes back for the same video. */
    @Test
    public void itemSheetComesBackWhenTheScreenIsRecreated() throws Exception {
        MediaItem video = storedVideo("Movies", "turn.mp4");
        ActivityController<VideoPlayActivity> controller =
                Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class)).setup();
        new MediaItemSheet(new MediaSet(-1), video, Collections.singletonList(video))
                .show(controller.get().getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one from saved state; the sheet must
        // be restored and must rebuild its view for the same video.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MediaItemSheet sheet = (MediaItemSheet) controller.get().getSupportFragmentManager().findFragmentByTag("sheet");
        assertEquals("turn.mp4", ((TextView) sheet.getView().findViewById(R.id.titleText)).getText().toString());
    }

    /** The sheet's "Rename" row opens the rename dialog; confirming renames the file and its row. */
    @Test
    public void itemSheetRenamesVideo() throws Exception {
        // These three calls map this uid to the package, register the files directory as external
        // storage and allow MANAGE_EXTERNAL_STORAGE, so the rename sees all-files access.
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(app.getFilesDir().getAbsolutePath());
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
        MediaItem video = storedVideo("Movies", "old.mp4");
        VideoPlayActivity activity = player(Collections.singletonList(video));
        MediaItemSheet sheet = new MediaItemSheet(new MediaSet(-1), video, Collections.singletonList(video));
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = sheet.getView().findViewById(R.id.sheetList);
        // measure(0, 0) passes unspecified specs; the layout that follows creates the row
        // children, so getChildAt(0) is the first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Rename must be the first row, both for this check and for the click below.
        assertEquals(app.getString(StringRes.rename), ((TextView) rows.getChildAt(0).findViewById(R.id.itemText)).getText().toString());
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The rename dialog is looked up by the tag DialogVideoRename in the activity's manager.
        androidx.fragment.app.DialogFragment rename = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DialogVideoRename");
        ((android.widget.EditText) rename.getDialog().findViewById(R.id.dialogEditText)).setText("new");
        rename.getDialog().findViewById(R.id.dialogConfirm).performClick();
        File renamed = new File(new File(video.getPath()).getParent(), "new.mp4");
        File old = new File(video.getPath());
        // Waits until all three hold: the new file exists, the old one is gone and a row is found
        // under the new path.
        waitFor(() -> renamed.exists() && !old.exists() && MediaDataFacade.getMediaItemByPath(renamed.getPath()) != null);
        assertTrue(renamed.exists());
        assertTrue(!old.exists());
        assertTrue(MediaDataFacade.getMediaItemByPath(renamed.getPath()) != null);
    }

    /** "Add bookmark" on the panel stores a row at the seek bar's position, lists it, and its menu deletes it. */
    @Test
    public void bookmarkPanelAddsListsAndDeletes() throws Exception {
        MediaItem video = storedVideo("Movies", "marks.mp4");
        VideoPlayActivity activity = player(Collections.singletonList(video));
        BookmarkPanel panel = new BookmarkPanel(activity);
        // onResume is called by hand before show, in the order the test gives them.
        panel.onResume();
        panel.show();
        shadowOf(Looper.getMainLooper()).idle();

        // the player's own controls use the same ids: look inside the panel
        View root = (View) activity.getContentView().findViewById(R.id.addBookmark).getParent().getParent();
        com.prisario.mediaplayer.view.commen.SeekBar2 seekBar = root.findViewById(R.id.seekBar);
        seekBar.setMax(1000);
        // With max 1000 and progress 600 the stored position is expected to be 600, so the seek
        // bar value is stored unchanged.
        seekBar.setProgress(600);
        root.findViewById(R.id.addBookmark).performClick();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // The list fills after the click's work completes, so the count is polled.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, MediaDataFacade.queryBookmarks(video.getPath()).size());
        assertEquals(600, MediaDataFacade.queryBookmarks(video.getPath()).get(0).getPosition());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        // The default title is bookmarkDefaultName formatted with formatFullDuration(600).
        assertEquals(app.getString(StringRes.bookmarkDefaultName, TimeFormatter.formatFullDuration(600)),
                ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());

        row.findViewById(R.id.itemMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        android.widget.ListView rows = popup.getContentView().findViewById(R.id.list);
        // Item 1 of the popup's list is expected to be delete; performItemClick gets that row
        // view, position 1 and id 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaDataFacade.queryBookmarks(video.getPath()).isEmpty());
        // After delete, both the stored bookmarks and the adapter must be empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Excluding a scanned folder takes its video out of the library; the row then offers "include". */
    @Test
    public void scanListExcludesFolder() throws Exception {
        // Two videos in separate folders, Clips and Movies, give the scan list two folder rows.
        MediaItem kept = storedVideo("Clips", "kept.mp4");
        MediaItem hidden = storedVideo("Movies", "hidden.mp4");
        ActivityController<ManagerScanListActivity> controller = Robolectric.buildActivity(ManagerScanListActivity.class);
        controller.get().setTheme(R.style.AppThemeLight);
        ManagerScanListActivity activity = controller.setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits for exactly two rows before measuring.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        String folder = new File(hidden.getPath()).getParent();
        View row = null;
        StringBuilder names = new StringBuilder();
        // Finds the row whose folder_name equals the hidden video's parent path, and collects
        // every name for the failure message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.folder_name);
            names.append(name.getText()).append(';');
            if (folder.equals(name.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertTrue(folder + " in " + names, row != null);
        row.findViewById(R.id.folder_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The library query must now return only the video kept in Clips.
        List<MediaItem> library = MediaDataFacade.queryMediaItems(1, new MediaSet(-1), false);
        assertEquals(1, library.size());
        assertEquals(kept.getPath(), library.get(0).getPath());
        // Lays the list out again so the rows rebind with the changed toggle text before they are
        // read.
        list.layout(0, 0, 1000, 2000);
        boolean offersInclude = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView toggle = list.getChildAt(i).findViewById(R.id.folder_toggle);
            // At least one toggle must read include_folder; the loop does not check which row it
            // is.
            offersInclude |= app.getString(StringRes.include_folder).equals(toggle.getText().toString());
        }
        assertTrue(offersInclude);
    }

    /**
     * On a library video playing its first audio track, the menu's Audio track list marks that
     * track, not "Off" (a new row of the library has no stored track choice).
     */
    @Test
    public void audioTrackListMarksThePlayingTrack() throws Exception {
        VideoPlayActivity activity = player(Collections.singletonList(storedVideo("Movies", "two.mp4")));
        // what the engine keeps once the file is prepared: a video track, then English and German sound
        PlaybackController.getInstance().getPlayerInfo().setTrackInfo(new tv.danmaku.ijk.media.player.misc.IjkTrackInfo[]{
                new tv.danmaku.ijk.media.player.misc.IjkTrackInfo(1, "und"), new tv.danmaku.ijk.media.player.misc.IjkTrackInfo(2, "eng"),
                new tv.danmaku.ijk.media.player.misc.IjkTrackInfo(2, "deu")}, 1);
        activity.getOverlayView().toggleControls();
        activity.getOverlayView().findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.optionGrid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // Position 4 is expected to be the Audio track cell; its label is checked before the
        // click, so a shifted grid fails at this point.
        View cell = grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(app.getString(StringRes.labelAudioTrack), ((TextView) cell.findViewById(R.id.optionLabel)).getText().toString());
        cell.findViewById(R.id.optionItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        trackdialog.AudioTrackDialog tracks = null;
        // Keeps the last AudioTrackDialog among the fragments; its root view is cast to the
        // ListView of tracks.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof trackdialog.AudioTrackDialog) {
                tracks = (trackdialog.AudioTrackDialog) f;
            }
        }
        android.widget.ListView rows = (android.widget.ListView) tracks.getView();
        assertEquals(1, rows.getCheckedItemPosition());
    }

    /** An audio delay typed for a library video is stored with its row and comes back when the row is read again. */
    @Test
    public void audioDelayIsStoredWithTheVideo() throws Exception {
        MediaItem video = storedVideo("Movies", "late.mp4");
        VideoPlayActivity activity = player(Collections.singletonList(video));
        activity.videoController.showAudioTrackPanel();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.delay_input)).setText("1.5");
        // The delay is read back through getPlaybackSpeed on the first library row, which relies
        // on this video being that row.
        waitFor(() -> MediaDataFacade.queryMediaItems(1, new MediaSet(-1), false).get(0).getPlaybackSpeed() == 1.5f);
        assertEquals(1.5f, MediaDataFacade.queryMediaItems(1, new MediaSet(-1), false).get(0).getPlaybackSpeed(), 0f);
    }

    /** The queue sheet lists the video queue; "remove" takes a row out, a tap plays that row. */
    @Test
    public void queueSheetRemovesAndPlaysRows() throws Exception {
        List<MediaItem> videos = MusicPlayServiceTest.tracks(app, 3, 1);
        VideoPlayActivity activity = player(videos);
        PlayQueueFragment sheet = PlayQueueFragment.newInstance();
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sheet.getView().findViewById(R.id.queueRecyclerView);
        // The queue list gets its adapter and rows only after posted work runs, so both are
        // polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Without an item animator the removal applies at once, so the next layout shows the final
        // positions.
        list.setItemAnimator(null);
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());

        // Removing row 1 of three leaves two, and the item that was at index 2, titled track2,
        // moves to index 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PlaybackController.getInstance().getQueueSize());
        assertEquals("track2", PlaybackController.getInstance().getQueueCopy(false).get(1).getTitle());

        // Measures and lays out again, so the holder at adapter position 1 is the track2 row after
        // the removal.
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The current index moving to 1 is polled after the tap.
        waitFor(() -> PlaybackController.getInstance().getCurrentIndex() == 1);
        assertEquals("track2", PlaybackController.getInstance().getCurrentMusic().getTitle());
    }

    /** Two copies of one video form a group; "select all but first" and Delete remove the later copy. */
    @Test
    public void duplicateScreenDeletesTheCopy() throws Exception {
        // the user has given the app all-files access (the file operations ask for it first)
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(app.getFilesDir().getAbsolutePath());
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
        MediaItem first = storedVideo("Clips", "a.mp4");
        File copyFile = new File(new File(app.getFilesDir(), "Movies"), "b.mp4");
        copyFile.getParentFile().mkdirs();
        // b.mp4 is a byte copy of a.mp4 in another folder and is inserted as its own row without a
        // duration. One group is expected for the pair.
        java.nio.file.Files.copy(new File(first.getPath()).toPath(), copyFile.toPath());
        MediaItem copy = new MediaItem();
        copy.setPath(copyFile.getAbsolutePath());
        copy.setTitle("b.mp4");
        copy.setType(1);
        copy.setShow(1);
        copy.setSize(copyFile.length());
        MediaDataFacade.insertMediaItems(Collections.singletonList(copy));

        ActivityController<ActivityFilterDuplicate> controller = Robolectric.buildActivity(ActivityFilterDuplicate.class);
        controller.get().setTheme(R.style.AppThemeLight);
        ActivityFilterDuplicate activity = controller.setup().get();
        RecyclerView groups = activity.findViewById(R.id.recycler_view);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);

        com.prisario.mediaplayer.view.commen.CustomToolbarLayout toolbar = activity.findViewById(R.id.toolbar_layout);
        // The select control is the action view of the menu_filter_select item; its select_button
        // opens a popup list.
        toolbar.getToolbar().getMenu().findItem(R.id.menu_filter_select).getActionView()
                .findViewById(R.id.select_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        assertEquals(app.getString(StringRes.select_all_but_first), ((TextView) rows.getChildAt(0).findViewById(R.id.common_title)).getText().toString());
        // Row 0 is "select all but first". The selection is held in video.overlay.PlayQueue, which
        // must then hold one item, the later copy.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, video.overlay.PlayQueue.getInstance().getItems().size());
        // The second media row of the first group must show its check icon visible, selected and
        // with a drawable.
        android.widget.ImageView box = ((RecyclerView) groups.getChildAt(0).findViewById(R.id.mediaRecycler)).getChildAt(1).findViewById(R.id.checkIcon);
        assertTrue(box.isShown() && box.isSelected() && box.getDrawable() != null);

        BrowserLaunch.tap(activity.findViewById(R.id.delete_button));
        // The positive button of the latest dialog confirms the delete.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        // Waits for the copy to disappear, then checks that the first file is still there.
        waitFor(() -> !copyFile.exists());
        assertTrue(new File(first.getPath()).exists());
        assertTrue(!copyFile.exists());
    }

    /** A removed video is listed; the bar's select-all shows a mark, and its tap selects the video. */
    @Test
    public void recoverScreenSelectsAll() throws Exception {
        File file = new File(new File(app.getFilesDir(), "Clips"), "gone.mp4");
        file.getParentFile().mkdirs();
        // The file holds 64 zero bytes, matching the size stored in the row.
        java.nio.file.Files.write(file.toPath(), new byte[64]);
        MediaItem item = new MediaItem();
        item.setPath(file.getAbsolutePath());
        item.setTitle("gone.mp4");
        item.setType(1);
        // The row is stored with show set to 4, unlike the 1 used for library videos, and the
        // recover screen lists it.
        item.setShow(4);
        item.setSize(64);
        MediaDataFacade.insertMediaItems(Collections.singletonList(item));

        ActivityController<ActivityRecoverVideo> controller = Robolectric.buildActivity(ActivityRecoverVideo.class);
        controller.get().setTheme(R.style.AppThemeLight);
        ActivityRecoverVideo activity = controller.setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        android.widget.ImageView selectAll = activity.findViewById(R.id.select_all_icon);
        // The select-all icon must be visible and have an image before it is tapped.
        assertTrue(selectAll.isShown() && selectAll.getDrawable() != null);
        selectAll.performClick();
        assertTrue(selectAll.isSelected());
        // The toolbar title becomes recover_selected_one formatted with the count 1.
        assertEquals(app.getString(R.string.recover_selected_one, 1),
                ((com.prisario.mediaplayer.view.commen.CustomToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getToolbar().getTitle().toString());
    }

    /** The music cover pager pages through the audio queue; play starts it, the queue button lists it and a row plays. */
    @Test
    public void coverPagerPlaysAndOpensQueue() throws Exception {
        // AudioController is reset as well, because these tests use the music queue next to the
        // video player.
        MusicPlayServiceTest.reset(AudioController.class);
        List<MediaItem> songs = MusicPlayServiceTest.tracks(app, 3, 0);
        // The music queue is replaced before the video player opens, and the pager built later
        // must read its three songs.
        AudioController.getInstance().replaceQueue(songs);
        VideoPlayActivity activity = player(Collections.singletonList(storedVideo("Movies", "v.mp4")));
        CoverPagerFragment pager = new CoverPagerFragment();
        // commitNow adds the pager into android.R.id.content synchronously, so its view exists
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's adapter holds one page per queued song, 3 here.
        assertEquals(3, ((ViewPager) pager.getView().findViewById(R.id.coverPager)).getAdapter().getCount());

        pager.getView().findViewById(R.id.playPauseButton).performClick();
        waitFor(() -> AudioController.getInstance().isPlaying());
        assertTrue(AudioController.getInstance().isPlaying());

        // The newest fragment in the manager is taken as the queue dialog.
        BrowserLaunch.tap(pager.getView().findViewById(R.id.queueButton));
        androidx.fragment.app.DialogFragment queue = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        RecyclerView rows = queue.getView().findViewById(R.id.queue_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Three rows are laid out for three songs; tapping row 2 makes the queue index 2.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AudioController.getInstance().getQueueIndex());
    }

    /** The heart tapped on the playing row of the music queue shows it as a favourite when the queue is opened again. */
    @Test
    public void queueDialogHeartShowsFavourite() throws Exception {
        MusicPlayServiceTest.reset(AudioController.class);
        AudioController.getInstance().replaceQueue(MusicPlayServiceTest.tracks(app, 3, 0));
        VideoPlayActivity activity = player(Collections.singletonList(storedVideo("Movies", "v.mp4")));
        CoverPagerFragment pager = new CoverPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        // On the first pass the heart is tapped; on the second it must already show as selected
        // before it is tapped again.
        for (int open = 0; open < 2; open++) {
            // The app drops a tap on the queue button within 500 ms of the last one; a user's second opening comes later.
            BrowserLaunch.tap(pager.getView().findViewById(R.id.queueButton));
            List<androidx.fragment.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
            androidx.fragment.app.DialogFragment queue = (androidx.fragment.app.DialogFragment) shown.get(shown.size() - 1);
            RecyclerView rows = queue.getView().findViewById(R.id.queue_list);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 1000);
            View heart = rows.getChildAt(0).findViewById(R.id.item_favorite);
            if (open == 1) {
                assertTrue(heart.isSelected());
            }
            heart.performClick();
            // The dialog is dismissed and the looper idled, so the next pass opens a fresh dialog.
            queue.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** In shuffle, with the fourth of five songs playing, the cover pager holds all five covers. */
    @Test
    public void coverPagerShuffleHoldsEverySong() throws Exception {
        MusicPlayServiceTest.reset(AudioController.class);
        VideoPlayActivity activity = player(Collections.singletonList(storedVideo("Movies", "v.mp4")));
        // Here the queue is replaced after the player opens, and seekTo(3, false) makes the fourth
        // song current.
        AudioController.getInstance().replaceQueue(MusicPlayServiceTest.tracks(app, 5, 0));
        AudioController.getInstance().seekTo(3, false);
        // The audio mode is switched only after the current index is set.
        AudioController.getInstance().setAudioMode(AudioEffect2.create(0, 1));
        CoverPagerFragment pager = new CoverPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, ((ViewPager) pager.getView().findViewById(R.id.coverPager)).getAdapter().getCount());
        // getOrder is the play order. The current song 3 must stay at slot 3, and the sorted order
        // must be 0 to 4, so each of the five songs appears exactly once.
        int[] order = AudioController.getInstance().getAudioMode().getOrder();
        assertEquals(3, order[3]);
        assertEquals("[0, 1, 2, 3, 4]", Arrays.toString(Arrays.stream(order).sorted().toArray()));
    }
}
