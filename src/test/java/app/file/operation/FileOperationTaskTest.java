/*
 * Runs FileOperationTask against real files in a temporary folder and checks a move, a restore, a
 * copy, a missing source and a refused all-files grant. setUp registers the temporary root as
 * external storage and grants MANAGE_EXTERNAL_STORAGE through the app-ops shadow, and
 * allFilesAccess can revoke it later. Each operation wraps an ImageEntity whose data path is the
 * source and whose new path is the destination. Results come from the listener's onFinished list,
 * read after the main looper has been drained. The task usually runs on the test thread, but the
 * refusal case runs it on a worker thread so the test thread can operate the access screen.
 */
package app.file.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.filedialog.PathSource;
import app.resources.ViewIds;
import com.prisario.file.dialog.ActivityScopeAccredit;
import util.AppContext;

/** Moving a photo to another album folder and back (restore), through FileOperationTask. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // With all-files access the files are moved directly, not through MediaStore.
        Context context = RuntimeEnvironment.getApplication();
        // App-ops modes are keyed by uid and package, so the shadow package manager first maps
        // this process's uid to the app package before setMode uses that pair.
        shadowOf(context.getPackageManager()).setPackagesForUid(Process.myUid(), context.getPackageName());
        // Makes the temporary root count as external storage, so the source and destination paths
        // below lie on a storage volume.
        ShadowEnvironment.addExternalDir(tmp.getRoot().getAbsolutePath());
        allFilesAccess(true);
    }

    private static void allFilesAccess(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        // MODE_ALLOWED grants all-files access for this uid and package, and MODE_ERRORED refuses
        // it. setUp turns it on, and refusedAllFilesAccessFailsTheBatch turns it off again.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * The source is set as the data path and the destination as the new path. The restore step in
     * the move test swaps the two files.
     */
    private static ImageEntity item(File from, File to) {
        ImageEntity entity = new ImageEntity();
        entity.setDataPath(from.getAbsolutePath());
        entity.setNewPath(to.getAbsolutePath());
        return entity;
    }

    /** Runs the task as the executor would and returns the items it reports as done. */
    private static List<FileOperation<? extends PathSource>> run(FileOperation<? extends PathSource> operation) {
        List<FileOperation<? extends PathSource>> operations = new ArrayList<>();
        operations.add(operation);
        List<FileOperation<? extends PathSource>> done = new ArrayList<>();
        FileOperationTask task = new FileOperationTask(RuntimeEnvironment.getApplication(), operations)
                .setProgressCallback(null)
                .setProgressListener(new FileOperationTask.OperationListener() {
                    @Override
                    public void onFinished(List<FileOperation<? extends PathSource>> items, int total) {
                        // items holds what the task reports as done. A failed operation does not
                        // appear, as the missing-source case shows, and total is ignored here.
                        done.addAll(items);
                    }
                });
        // run() is called directly, so the work happens on this thread. Idling the main looper
        // then lets any callback posted to the main thread run before done is read.
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    @Test
    public void photoIsMovedIntoTheAlbumAndRestored() throws Exception {
        // Five known bytes, so the moved file can be compared byte for byte with the original.
        byte[] content = {1, 2, 3, 4, 5};
        File original = tmp.newFile("IMG_1.jpg");
        Files.write(original.toPath(), content);
        File inAlbum = new File(tmp.newFolder("Album"), "IMG_1.jpg");

        // One done item, together with the source being gone, shows a move and not a copy, and the
        // bytes must arrive unchanged.
        assertEquals(1, run(new MediaMoveOperation<>(item(original, inAlbum))).size());
        assertFalse(original.exists());
        assertArrayEquals(content, Files.readAllBytes(inAlbum.toPath()));

        // The restore is the same operation with source and destination swapped.
        assertEquals(1, run(new MediaMoveOperation<>(item(inAlbum, original))).size());
        assertTrue(original.exists());
        assertFalse(inAlbum.exists());
    }

    @Test
    public void copyKeepsTheSourceAndAMissingSourceFails() throws Exception {
        File original = tmp.newFile("IMG_2.jpg");
        Files.write(original.toPath(), new byte[]{7, 7});
        File copy = new File(tmp.newFolder("Copies"), "IMG_2.jpg");

        // PathFileOperation leaves the source in place, so it acts as a copy.
        assertEquals(1, run(new PathFileOperation<>(item(original, copy))).size());
        assertTrue(original.exists());
        assertArrayEquals(new byte[]{7, 7}, Files.readAllBytes(copy.toPath()));

        // gone is never created, so the move has nothing to read and the done list comes back
        // empty.
        File gone = new File(tmp.getRoot(), "missing.jpg");
        assertEquals(Collections.emptyList(), run(new MediaMoveOperation<>(item(gone, new File(tmp.getRoot(), "x.jpg")))));
    }

    /** Without all-files access the batch waits for the access screen; refused, nothing moves. */
    @Test
    public void refusedAllFilesAccessFailsTheBatch() throws Exception {
        // Overrides the grant made in setUp, so the task must ask for access before it can move
        // anything.
        allFilesAccess(false);
        File original = tmp.newFile("IMG_3.jpg");
        File inAlbum = new File(tmp.newFolder("Album3"), "IMG_3.jpg");
        List<FileOperation<? extends PathSource>> operations = new ArrayList<>();
        operations.add(new MediaMoveOperation<>(item(original, inAlbum)));
        List<Integer> finished = new ArrayList<>();
        // setRequestScopeFirst(true) makes the task ask for access first, which starts
        // ActivityScopeAccredit, as asserted below.
        FileOperationTask task = new FileOperationTask(RuntimeEnvironment.getApplication(), operations)
                .setProgressCallback(null)
                .setRequestScopeFirst(true)
                .setProgressListener(new FileOperationTask.OperationListener() {
                    @Override
                    public void onFinished(List<FileOperation<? extends PathSource>> items, int total) {
                        finished.add(total);
                    }
                });
        // The batch waits while the access screen is open, so the task gets its own thread and
        // this thread operates the screen.
        Thread worker = new Thread(task);
        worker.start();
        Intent started = null;
        // Polls up to 100 times at 50 ms, about 5 seconds, for the worker to start the screen. If
        // the screen never starts, started stays null and the next line throws.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ActivityScopeAccredit.class.getName(), started.getComponent().getClassName());

        // setup takes the screen through create, start and resume, so its cancel button exists
        // before the click.
        ActivityController<ActivityScopeAccredit> screen = Robolectric.buildActivity(ActivityScopeAccredit.class, started).setup();
        screen.get().findViewById(ViewIds.btnCancel).performClick();
        assertTrue(screen.get().isFinishing());
        // The worker is joined only after the screen has gone through its full lifecycle to
        // destroy.
        screen.pause().stop().destroy();
        // join waits at most 5 seconds, and the idle then runs anything the worker posted to the
        // main thread, such as the listener call.
        worker.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        // A refused grant reports a total of 0 and leaves the source file where it was.
        assertEquals(Collections.singletonList(0), finished);
        assertTrue(original.exists());
    }
}
