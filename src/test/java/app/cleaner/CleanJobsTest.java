/*
 * Tests of the cleaning jobs, which report their end by posting an AppGroup on the default
 * EventBus. The test class subscribes itself in setUp and keeps the posted group in result, and
 * waitResult polls until that group arrives. DefaultFileCleaner gets a type and a list of entries
 * and deletes the selected files; CompressCleaner, given groups, recompresses their selected
 * images. The application is set on AppContext before each test, ahead of any cleaner being
 * created.
 */
package app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import app.clean.event.AppGroup;
import cleaner.CompressCleaner;
import util.AppContext;

/** Delete the selected files of a category; recompress selected images. */
@RunWith(RobolectricTestRunner.class)
public class CleanJobsTest {

    /**
     * Files made here are removed after each test, so names such as keep.mp4 can be used again.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null until the end event arrives; JUnit makes a fresh instance for each test, so one test's
     * result does not reach the next.
     */
    private AppGroup result;

    @Subscribe
    public void onCleanEnd(AppGroup group) {
        result = group;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private AppInfo entry(File file, boolean selected) {
        AppInfo info = new AppInfo();
        info.setPath(file.getPath());
        info.setName(file.getName());
        // The size comes from the file as written, so it matches the bytes in it.
        info.setSize(file.length());
        info.setSelected(selected);
        return info;
    }

    private File file(String name, int size) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file holds size zero bytes, which is enough for size checks and for deletion.
            out.write(new byte[size]);
        }
        return f;
    }

    private void waitResult() throws InterruptedException {
        // Gives up after 20 s; if no event came, result stays null and the test's first use of
        // result throws NullPointerException.
        long end = System.currentTimeMillis() + 20_000;
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper delivers, between polls, anything the job posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void selectedVideosAreDeleted() throws Exception {
        File keep = file("keep.mp4", 1000);
        File gone = file("gone.mp4", 3000);
        AppInfo goneInfo = entry(gone, true);
        // Type 6 is passed in and comes back in the group; only goneInfo is selected, so it alone
        // is listed and its 3000 bytes make the total.
        new DefaultFileCleaner(6).clean(Arrays.asList(goneInfo, entry(keep, false)));
        waitResult();
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(6, result.getType());
        assertEquals(Collections.singletonList(goneInfo), result.getApps());
        assertEquals(3000, result.getTotalSize());
    }

    @Test
    public void nothingSelectedStillEnds() throws Exception {
        File keep = file("keep.mp3", 1000);
        // With nothing selected the job still posts its end event, with an empty list.
        new DefaultFileCleaner(5).clean(Collections.singletonList(entry(keep, false)));
        waitResult();
        assertTrue(keep.exists());
        assertTrue(result.getApps().isEmpty());
    }

    @Test
    public void selectedImagesAreCompressed() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // A random red channel seeded with 1 makes the picture hard to compress but the
                // same on every run; x % 256 and y % 256 wrap values past 255.
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), x % 256, y % 256));
            }
        }
        File image = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Quality 100 gives a large file, which leaves the recompression room to shrink it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        long before = image.length();
        AppInfoGroup group = new AppInfoGroup();
        group.addItem(entry(image, true));
        CompressCleaner cleaner = new CompressCleaner();
        // No start call follows; the result arrives after setGroups alone.
        cleaner.setGroups(Collections.singletonList(group));
        waitResult();
        assertEquals(12, result.getType());
        assertTrue(image.length() < before);
        // The total is the bytes saved, before minus after, not the size of the new file.
        assertEquals(before - image.length(), result.getTotalSize());
        assertTrue(cleaner.isCleanFinished());
    }
}
