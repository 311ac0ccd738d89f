/*
 * Tests the gallery scan against a test media provider. MediaRows is registered under the
 * authority media and answers every query with one row whose path the test sets. The test saves an
 * entry for a file that the provider does not list, then runs ExportManager.scan. It then reads
 * both paths back from ImageDatabase to check the new row's derived fields and that the old entry
 * was removed.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import util.AppContext;

/** The gallery's data: a MediaStore scan brings new media into the gallery database and drops vanished ones. */
@RunWith(RobolectricTestRunner.class)
public class ExportManagerTest {

    /** The MediaStore of the test: one image row. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static so that the test can set it before the scan; every query returns a row with this
         * path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.addRow throws IllegalArgumentException unless the row has as many
            // values as the projection has columns, so the scan must ask for exactly these ten
            // columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // _id, _data, _size, media_type, date_modified (s), datetaken, width, height, orientation, duration
            cursor.addRow(new Object[]{7L, path, 1234L, 1, 1700000000L, null, 640, 480, 90, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    @Test
    public void scanSavesNewMediaAndDropsRowsWhoseFileIsGone() {
        // Only a path: the folder is never created, and its last segment gives the bucket name
        // Camera that is checked below.
        File dcim = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        MediaRows.path = new File(dcim, "IMG_1.jpg").getAbsolutePath();
        ImageDatabase database = ImageDatabase.getInstance();
        ImageEntity gone = new ImageEntity();
        gone.setDataPath(new File(dcim, "deleted.jpg").getAbsolutePath());
        gone.setMediaType(1);
        // Saved before the scan; the provider has no row for this path.
        database.saveImage(gone);

        ExportManager.getInstance().scan(RuntimeEnvironment.getApplication());

        ImageEntity saved = database.getImageByPath(MediaRows.path);
        assertNotNull(saved);
        assertEquals(1234L, saved.getSize());
        // date_modified is in seconds; with no date taken it is the date of the photo.
        assertEquals(1700000000000L, saved.getDateTaken());
        // The bucket id is computed from the parent folder's absolute path.
        assertEquals(ImageDatabase.bucketId(dcim.getAbsolutePath()), saved.getBucketId());
        assertEquals("Camera", saved.getBucketName());
        assertNull(database.getImageByPath(gone.getPath()));
    }
}
