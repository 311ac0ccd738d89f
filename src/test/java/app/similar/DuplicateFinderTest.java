/*
 * Checks that the duplicate scan groups only files with identical bytes. It returns a flat list of
 * rows in which a group header comes before its members. Each test writes real temporary files,
 * wraps their paths in entities and reads the scan's result from the callback's onResult.
 */
package app.similar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The duplicate scan groups files with the same content. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderTest {

    /**
     * A new directory for each test, removed afterwards, so the fixed file names below never clash
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the bytes to a new file and returns an entity whose only field set here is the file's
     * absolute path.
     */
    private SimilarImageEntity photo(String name, byte[] content) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), content);
        SimilarImageEntity entity = new SimilarImageEntity();
        entity.setDataPath(file.getAbsolutePath());
        return entity;
    }

    @Test
    public void identicalFilesFormOneGroup() throws Exception {
        // a and c hold the same three bytes, while b differs in both length and content, so b has
        // no duplicate.
        SimilarImageEntity a = photo("a.jpg", new byte[]{1, 2, 3});
        SimilarImageEntity b = photo("b.jpg", new byte[]{9, 9});
        SimilarImageEntity c = photo("c.jpg", new byte[]{1, 2, 3});
        // A one-element array lets the anonymous callback store the result. The assertions read it
        // right after findGroups returns, so they expect the result to be delivered before the
        // call ends.
        Object[] result = new Object[1];

        // The copy into an ArrayList gives the finder a mutable list rather than the fixed-size
        // Arrays.asList view.
        new DuplicateFinder().findGroups(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(a, b, c)),
                new CancellableTask.ProgressCallback() {
                    @Override
                    public void onProgress(int processed, int total) {
                    }

                    @Override
                    public void onPercent(int percent) {
                    }

                    @Override
                    public void onResult(Object value) {
                        result[0] = value;
                    }
                });

        List<?> rows = (List<?>) result[0];
        // One header, then its two members.
        assertEquals(3, rows.size());
        ImageGroupEntity group = (ImageGroupEntity) rows.get(0);
        assertEquals(2, group.getImages().size());
        assertTrue(group.getImages().contains(a) && group.getImages().contains(c));
        // With no matching file, b appears in no row at all, not even alone.
        assertFalse(rows.contains(b));
        // The label is the group_title string formatted with the argument 1, for the first and
        // only group.
        assertEquals(RuntimeEnvironment.getApplication().getString(app.res.StringIds2.group_title, 1), group.getLabel());
    }
}
