/*
 * Moves one photo with FileOperation under Robolectric and checks the result: the file reaches the
 * path the listener gives it in onPrepare, its bytes are unchanged, and both the per-item listener
 * and the completion callback report it. Before any file work, the setup ties the app's package to
 * its uid, adds the temp folder as external storage and allows all-files access. The listener and
 * callback write into local holders, and the main looper is idled after run so anything posted
 * there has run before the assertions read them.
 */
package fileop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.filedialog.PathSource;
import operation.OperationListener;
import util.AppContext;

/** The gallery's move to an album, as ImageOperations.moveToAlbum drives it (target set in onPrepare). */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void itemMovesToTheTargetSetInOnPrepareAndIsReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Maps this process's uid to the app's package, so the uid and package pair passed to the
        // app-op setting below belong together.
        shadowOf(context.getPackageManager()).setPackagesForUid(Process.myUid(), context.getPackageName());
        // Registers the temp root as an external storage directory, so both the source file and
        // the Trip folder sit on it.
        ShadowEnvironment.addExternalDir(tmp.getRoot().getAbsolutePath());
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File original = tmp.newFile("IMG_3.jpg");
        // Three distinct bytes let the final comparison tell a real move from an empty or
        // truncated file.
        Files.write(original.toPath(), new byte[]{3, 1, 4});
        // Only the folder is created here; the file path exists only once the move writes it.
        File target = new File(tmp.newFolder("Trip"), "IMG_3.jpg");
        ImageEntity entity = new ImageEntity();
        entity.setDataPath(original.getAbsolutePath());

        List<OperationItem<? extends PathSource>> items = new ArrayList<>();
        FileOperation fileOperation = new FileOperation(context, items).setDialogLauncher(null);
        items.add(new MoveItem(entity));
        List<Object> completed = new ArrayList<>();
        // One-element array because the anonymous callback can only capture effectively final
        // locals; -1 means the callback never ran.
        int[] total = {-1};
        fileOperation.setListener(new OperationListener() {
            // The entity has no target until this callback sets it, so the file can only reach
            // Trip if the move reads the target after onPrepare.
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                ((ImageEntity) item.getData()).setTargetPath(target.getAbsolutePath());
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                // Only successful items are collected, so a failed move leaves the list empty and
                // the size check fails.
                if (success) {
                    completed.add(item.getData());
                }
            }
        });
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int count) {
                total[0] = count;
            }
        });
        fileOperation.run();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(original.exists());
        assertArrayEquals(new byte[]{3, 1, 4}, Files.readAllBytes(target.toPath()));
        assertEquals(1, completed.size());
        // Checks identity, not equality: the item hands back the same entity object the test
        // created.
        assertSame(entity, completed.get(0));
        // The callback's count must be 1 for the single item.
        assertEquals(1, total[0]);
    }
}
