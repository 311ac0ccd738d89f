/*
 * Drives the downloads activity under Robolectric against tasks and videos seeded into the
 * download and media databases, and checks deletion through the UI. On the downloading page, tasks
 * inserted with DownloadDao are selected by long press or by the row's mark, deleted through
 * DeleteTasksDialog, and then checked gone from both the database and the list. One test also
 * checks that the queue starts the next task after a running and a waiting task are deleted. On
 * the completed page, files written under the app's files folder are deleted through
 * ModeDialogFragment. Every test opens its page into the shared controller and activity fields,
 * which tearDown closes, and waits with repeated settle calls instead of fixed delays.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.service.MusicPlayServiceTest;
import com.prisario.video.entity.DownloadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.database4.DBManager;
import app.database4.MediaDataFacade;
import app.dialog4.DeleteTasksDialog;
import app.dialog5.ModeDialogFragment;
import app.download.db.DownloadDao;
import app.media.ui.DownloadFragment;
import app.transfer.DownloadManager;
import app.music.util.AudioFileChecker;
import fragment.DownloadedFragment;
import util.AppContext;

/**
 * On the downloading page a long press selects a paused task, Delete asks for confirmation
 * and confirming removes the task's row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenDeleteTest {

    @Before
    public void setUp() throws Exception {
        // The application has to be set before the database reset, so that the reset opens this
        // test's application's database.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // the media database of this test's application, not of an earlier test
        MusicPlayServiceTest.reset(DBManager.class);
    }

    /**
     * Each round runs what is queued on the main looper, then sleeps 20 ms so background threads
     * can post more work; the polling loops call it once per check.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private ActivityController<ActivityDownload> controller;
    private ActivityDownload activity;

    /** The page is closed: its list no longer takes the next test's delete event. */
    @After
    public void tearDown() {
        // Null when a test failed before opening a page, so there is nothing to close.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The downloading page with one paused task of the address, laid out. */
    private RecyclerView openPausedTask(String url) throws Exception {
        // State 4 is the value this helper stores for the paused task the class comment describes,
        // and the insert must succeed for the page to have a row.
        DownloadFile file = new DownloadFile();
        file.setUrl(url);
        file.setFileName("https://127.0.0.1:8089/old.mp4");
        file.setSavePath(AudioFileChecker.getDownloadDir() + "/old.mp4");
        file.setDownloadDate(System.currentTimeMillis());
        file.setDownloadState(4);
        assertTrue(DownloadDao.insertFiles(Collections.singletonList(file)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDownload.class)
                .putExtra("isProgress", true).putExtra("autoDownload", false);
        // setup takes the activity through create, start and resume, so the fragments are attached
        // here but may fill their lists only later.
        controller = Robolectric.buildActivity(ActivityDownload.class, intent).setup();
        activity = controller.get();
        RecyclerView list = null;
        // Up to 200 settle rounds, and the fragment is searched again each round, because its view
        // and adapter rows can appear only after several looper passes.
        for (int i = 0; i < 200 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            settle(1);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DownloadFragment && fragment.getView() != null) {
                    list = fragment.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        assertNotNull(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // An exact 1080 by 1920 measure and layout gives the list a size, so the adapter's rows
        // are bound into child views that findViewHolderForAdapterPosition and getChildAt can
        // reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void selectedTaskIsDeletedAfterConfirmation() throws Exception {
        String url = "http://127.0.0.1:8089/old.mp4";
        RecyclerView list = openPausedTask(url);
        // A long press on the only row starts select mode; the toolbar's delete and select-all
        // marks must then carry drawables.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle(5);
        ImageView delete = activity.findViewById(R.id.delete_action);
        assertNotNull(delete.getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.select_all_action)).getDrawable());
        delete.performClick();
        settle(5);
        confirmAndCheckRemoved(url, list);
    }

    /** The row's own delete mark asks the same confirmation (the toolbar's menu mark shows beside it). */
    @Test
    public void rowDeleteMarkRemovesTheTask() throws Exception {
        String url = "http://127.0.0.1:8089/row.mp4";
        RecyclerView list = openPausedTask(url);
        assertNotNull(((ImageView) activity.findViewById(R.id.download_action)).getDrawable());
        // getChildAt(0) is the row at position 0, which exists only because openPausedTask laid
        // the list out.
        ImageView delete = list.getChildAt(0).findViewById(R.id.item_delete);
        assertNotNull(delete.getDrawable());
        delete.performClick();
        settle(5);
        confirmAndCheckRemoved(url, list);
    }

    /** A server that tells no size reports progress with a total of 0: the row keeps its percent. */
    @Test
    public void progressOfATaskOfUnknownSizeKeepsItsPercent() throws Exception {
        String url = "http://127.0.0.1:8089/live.mp4";
        openPausedTask(url);
        // A separate DownloadFile carrying only the task's URL is passed in, and the assertions
        // read its fields after the fragment has handled the event.
        DownloadFile file = new DownloadFile();
        file.setUrl(url);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadFragment) {
                ((DownloadFragment) fragment).onProgress(file, 4096, 0);
            }
        }
        settle(5);
        // With 4096 bytes done out of a total of 0, the percent is expected to stay 0 instead of
        // being divided by zero, while the completed byte count still becomes 4096.
        assertEquals(0, file.getProgress());
        assertEquals(4096, file.getCompletedBytes());
    }

    /**
     * Five queued tasks against a server that holds every request: three run, two wait. Deleting a
     * running task and then a waiting one (selected in that order) starts the other waiting task.
     */
    @Test
    public void deletingARunningAndAWaitingTaskStartsTheNextWaitingOne() throws Exception {
        // Every request waits here until the latch is counted down or 20 s pass, so started tasks
        // stay running while the test selects and deletes.
        CountDownLatch hold = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Without its own executor, HttpServer handles exchanges on its one dispatcher thread, so
        // a single held request would stall the rest; the cached pool gives each held request its
        // own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        List<DownloadFile> files = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            DownloadFile file = new DownloadFile();
            file.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/q" + i + ".mp4");
            file.setFileName(file.getUrl());
            file.setSavePath(AudioFileChecker.getDownloadDir() + "/q" + i + ".mp4");
            // Dates one millisecond apart give the five tasks distinct dates.
            file.setDownloadDate(System.currentTimeMillis() + i);
            // All five are stored with state 1, the state UrlDownloadScreenTest reads back for a
            // freshly queued link.
            file.setDownloadState(1);
            files.add(file);
        }
        assertTrue(DownloadDao.insertFiles(files));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDownload.class)
                    .putExtra("isProgress", true).putExtra("autoDownload", true);
            controller = Robolectric.buildActivity(ActivityDownload.class, intent).setup();
            activity = controller.get();
            List<DownloadFile> running = new ArrayList<>();
            // The running list is rebuilt each round until three tasks report downloading or 200
            // rounds pass; exactly three of the five are expected.
            for (int i = 0; i < 200 && running.size() < 3; i++) {
                settle(1);
                running.clear();
                for (DownloadFile file : files) {
                    if (DownloadManager.getInstance().isDownloading(file)) {
                        running.add(file);
                    }
                }
            }
            assertEquals(3, running.size());
            List<DownloadFile> waiting = new ArrayList<>(files);
            // This leaves the two tasks that are not running, kept in their insertion order.
            waiting.removeAll(running);
            RecyclerView list = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DownloadFragment && fragment.getView() != null) {
                    list = fragment.getView().findViewById(R.id.recycler_view);
                }
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The long press on the first running task starts select mode, and the plain click
            // then adds the first waiting task, giving the selection order the method comment
            // describes.
            taskRow(list, running.get(0)).performLongClick();
            settle(5);
            taskRow(list, waiting.get(0)).performClick();
            activity.findViewById(R.id.delete_action).performClick();
            settle(5);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DeleteTasksDialog) {
                    fragment.getView().findViewById(R.id.dialogConfirm).performClick();
                }
            }
            // The second waiting task should start once the deleted running and waiting tasks are
            // gone; the loop polls for up to 200 settle rounds.
            for (int i = 0; i < 200 && !DownloadManager.getInstance().isDownloading(waiting.get(1)); i++) {
                settle(1);
            }
            assertTrue(DownloadManager.getInstance().isDownloading(waiting.get(1)));
        } finally {
            // The tasks are paused before the latch opens, so the held requests get their 404 only
            // afterwards; stop(0) then closes the server without a grace period.
            DownloadManager.getInstance().pauseAll();
            hold.countDown();
            server.stop(0);
        }
    }

    private static View taskRow(RecyclerView list, DownloadFile file) {
        // A row is matched by its title against the save path's file name, so ".../q2.mp4" gives
        // "q2.mp4"; only rows that are laid out as children are searched.
        String name = new File(file.getSavePath()).getName();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The user has given the app all-files access (the file operations ask for it first). */
    private static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Maps this process's uid to the package so the app-ops mode set below applies to it, and
        // registers the files folder as an external storage folder.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir(app.getFilesDir().getAbsolutePath());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** A downloaded video: its file in the download folder and its row in the media database. */
    private static File completedVideo(String name) throws Exception {
        // The file holds 64 zero bytes, and the media row's path and size 64 match it, so the
        // page's row and the file on disk describe the same video.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download/" + name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[64]);
        MediaItem item = new MediaItem();
        item.setPath(video.getAbsolutePath());
        item.setTitle(name);
        item.setType(1);
        item.setShow(1);
        item.setSize(64);
        item.setMediaFrom(1);
        MediaDataFacade.insertMediaItems(Collections.singletonList(item));
        return video;
    }

    /** The completed page with its rows listed, laid out. */
    private RecyclerView openCompletedPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // isProgress false opens the activity on its completed page rather than the downloading
        // page.
        controller = Robolectric.buildActivity(ActivityDownload.class,
                new Intent(app, ActivityDownload.class).putExtra("isProgress", false)).setup();
        activity = controller.get();
        RecyclerView list = null;
        // This is the same polling as in openPausedTask, but it looks for the DownloadedFragment's
        // list.
        for (int i = 0; i < 200 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            settle(1);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DownloadedFragment && fragment.getView() != null) {
                    list = fragment.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The toolbar's Delete, then OK in the question box. */
    private void deleteSelected() throws Exception {
        activity.findViewById(R.id.delete_action).performClick();
        settle(5);
        // The completed page confirms through a ModeDialogFragment whose OK button is
        // dialog_confirm, unlike DeleteTasksDialog's dialogConfirm on the downloading page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ModeDialogFragment) {
                fragment.getView().findViewById(R.id.dialog_confirm).performClick();
            }
        }
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Completed page: a long-pressed video, Delete, confirm: the file is gone, and so are its row and select mode. */
    @Test
    public void deletedVideoLeavesTheCompletedPage() throws Exception {
        grantAllFilesAccess();
        File video = completedVideo("done.mp4");
        RecyclerView list = openCompletedPage();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle(5);
        deleteSelected();
        // Waits for both the file to go and the list to empty, for up to 200 settle rounds.
        for (int i = 0; i < 200 && (video.exists() || list.getAdapter().getItemCount() > 0); i++) {
            settle(1);
        }
        assertTrue(!video.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // The toolbar title returning to the downloading1 string shows that select mode has ended.
        assertEquals(activity.getString(R.string.downloading1), ((CustomToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getToolbar().getTitle().toString());
    }

    /**
     * Completed page: two of three videos deleted at once; the last file's removal is slow (held until the page
     * has shown the first one gone). Once the delete has ended, the page lists exactly the video that is left.
     */
    @Test
    public void deletingSeveralVideosListsWhatIsLeft() throws Exception {
        grantAllFilesAccess();
        completedVideo("ash.mp4");
        File elm = completedVideo("elm.mp4");
        File fir = completedVideo("fir.mp4");
        RecyclerView list = openCompletedPage();
        row(list, "elm.mp4").performLongClick();
        settle(5);
        row(list, "fir.mp4").performClick();
        CountDownLatch slowCard = new CountDownLatch(1);
        // checkPermission accepts everything, including the later removal of this manager;
        // checkDelete blocks only the deletion of fir's path, for up to 10 s, so elm can be gone
        // while fir is still held.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkDelete(String file) {
                if (file.equals(fir.getPath())) {
                    try {
                        slowCard.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Sets the interrupt flag again, since it is cleared when await throws.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        try {
            deleteSelected();
            // While fir is held, the page must already show elm gone, leaving two rows: ash and
            // fir.
            for (int i = 0; i < 200 && (elm.exists() || list.getAdapter().getItemCount() != 2); i++) {
                settle(1);
            }
            assertEquals(2, list.getAdapter().getItemCount());
        } finally {
            // This runs in finally, so a failed assertion does not leave fir's deletion blocked or
            // the manager installed.
            slowCard.countDown();
            System.setSecurityManager(null);
        }
        // Once released, fir goes too, and ash should be the single row left.
        for (int i = 0; i < 200 && (fir.exists() || list.getAdapter().getItemCount() != 1); i++) {
            settle(1);
        }
        assertTrue(!fir.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ash.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
    }

    private void confirmAndCheckRemoved(String url, RecyclerView list) throws Exception {
        DialogFragment confirm = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeleteTasksDialog) {
                confirm = (DialogFragment) fragment;
            }
        }
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.dialogConfirm).performClick();
        // The database row goes first; five more settle rounds then let the list catch up before
        // its count is checked.
        for (int i = 0; i < 200 && DownloadDao.getFileByUrl(url) != null; i++) {
            settle(1);
        }
        assertNull(DownloadDao.getFileByUrl(url));
        settle(5);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
