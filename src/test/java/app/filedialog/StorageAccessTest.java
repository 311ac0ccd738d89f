/*
 * Checks folder access through the accredit flow. DefaultDialogLauncher starts ActivityAccredit
 * with a task id, confirming there starts an ACTION_OPEN_DOCUMENT_TREE request, and the tree
 * returned is stored in StoragePrefs only when its URI is built on StoragePrefs.TREE_PREFIX.
 * openAndConfirm is the shared route to that request, and each case then delivers a result through
 * the activity shadow. One case checks the path list from StorageHelper. The last one sets up the
 * gallery theme and statistics listener and sets them back at its end, so the other cases see the
 * default accredit view.
 */
package app.filedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lb.library.storage.StorageHelper;
import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

import app.resources.ViewIds;
import app.storage.StoragePrefs;
import util.AppContext;

/** Folder access is asked through the accredit dialog and the granted tree is kept. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    /** What App.onCreate does first (App enters the manifest only once it compiles). */
    @Before
    public void attachApplication() {
        AppContext.getInstance().attachApplication(RuntimeEnvironment.getApplication());
    }

    /** Opens the accredit screen the way DefaultDialogLauncher does and presses confirm. */
    private ActivityAccredit openAndConfirm() {
        Application app = RuntimeEnvironment.getApplication();
        // Task id 7 must come back as the taskId extra. The default 0 passed to getIntExtra would
        // show that the extra was missing.
        new DefaultDialogLauncher().openAccredit(app, 7, new OperationParam());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAccredit.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("taskId", 0));

        ActivityAccredit activity = Robolectric.buildActivity(ActivityAccredit.class, started).setup().get();
        // Confirm starts the system folder picker for a result, which the cases then read from the
        // shadow.
        activity.findViewById(ViewIds.btnConfirm).performClick();
        return activity;
    }

    @Test
    public void grantedExternalStorageTreeIsStored() {
        ActivityAccredit activity = openAndConfirm();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());

        // The stored tree id is the text after TREE_PREFIX, kept exactly as it appears in the URI,
        // still percent-encoded.
        Uri tree = Uri.parse(StoragePrefs.TREE_PREFIX + "primary%3ADCIM");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals("primary%3ADCIM", StoragePrefs.getInstance().getTreeId());
        assertEquals(tree.toString(), StoragePrefs.getInstance().getTreeUri());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void treeOfAnotherProviderIsNotStored() {
        // The value from before the picker is the baseline, whatever it was. A rejected tree must
        // leave it unchanged, not clear it.
        String before = StoragePrefs.getInstance().getTreeUri();
        ActivityAccredit activity = openAndConfirm();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // This URI is not built on TREE_PREFIX, so it is not stored, yet the screen still
        // finishes.
        Uri tree = Uri.parse("content://com.example.documents/tree/root");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(before, StoragePrefs.getInstance().getTreeUri());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePathsStartWithPrimaryStorage() {
        List<String> paths = StorageHelper.getStoragePaths(RuntimeEnvironment.getApplication());

        // The first path must be the primary external storage directory. The HashSet size check
        // proves that no path appears twice.
        assertFalse(paths.isEmpty());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), paths.get(0));
        assertEquals(paths.size(), new HashSet<>(paths).size());
    }

    /** Once the main screen has set the gallery's accredit view, its steps show and OK asks for the folder tree. */
    @Test
    public void galleryAccreditViewOkAsksForTheTree() {
        // What the browser's start-up and MainActivity.initContent set.
        app.browser.util.BrowserTheme.init();
        registry.HandlerRegistry.getInstance().setStatisticsListener(new app.gallery.album.StatisticsListener());
        Application app = RuntimeEnvironment.getApplication();
        new DefaultDialogLauncher().openAccredit(app, 8, new OperationParam());
        // visible() attaches the window so that the views are laid out, which the height checks
        // below depend on.
        ActivityAccredit activity = Robolectric.buildActivity(ActivityAccredit.class, shadowOf(app).getNextStartedActivity())
                .setup().visible().get();

        android.view.View ok = activity.findViewById(com.prisario.browser.R.id.accredit_confirm);
        // Heights above 0 show that the gallery view's OK and cancel buttons were laid out, not
        // merely inflated.
        assertTrue(ok.getHeight() > 0 && activity.findViewById(com.prisario.browser.R.id.accredit_cancel).getHeight() > 0);
        ok.performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The other cases use the default accredit view and skin.
        registry.HandlerRegistry.getInstance().setStatisticsListener(null);
        skin.ThemeController.getInstance().setAdHelper(null);
        theme.ThemeManager.getInstance().applyAdStyle(new skin.DefaultSkin());
    }
}
