/*
 * Exercises the singleton hidden-media database through its public calls, using entities from the
 * hidden helper that carry only a path, an encrypt time and media type 1. Each case uses its own
 * paths under /vault, so rows written by one case do not enter the assertions of another. Inserted
 * rows are read back through getAllImages or the album queries, which checks insertion counts,
 * ordering by encrypt time, album moves, trash filtering, deletion, and the subtitle, playback and
 * location fields of a row.
 */
package app.database3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.AppContext;

/** Rows of the hidden-media database (vault). */
@RunWith(RobolectricTestRunner.class)
public class HideDbManagerTest {

    @Before
    public void setUp() {
        // Every case calls setUp, so the Robolectric application is set on AppContext before the
        // first HideDbManager call in each test body.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an unsaved entity. encryptTime decides the order of getAllImages, where a larger
     * value comes first: a with 2 comes before b with 1.
     */
    private static ImageEntity hidden(String path, long encryptTime) {
        ImageEntity entity = new ImageEntity();
        entity.setDataPath(path);
        entity.setEncryptTime(encryptTime);
        entity.setMediaType(1);
        return entity;
    }

    /**
     * Keeps list order, so the assertions can compare ordered path lists; getPath on a stored row
     * gives back the value that setDataPath wrote.
     */
    private static List<String> paths(List<ImageEntity> images) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : images) {
            paths.add(image.getPath());
        }
        return paths;
    }

    @Test
    public void hiddenItemsAreStoredMovedTrashedAndRemoved() {
        HideDbManager db = HideDbManager.getInstance();
        ImageEntity a = hidden("/vault/a.jpg", 2);
        ImageEntity b = hidden("/vault/b.jpg", 1);

        // The return value is the count of rows added, so two new paths give 2.
        assertEquals(2, db.insertImages(Arrays.asList(a, b)));
        // The data path is unique: hiding the same file again adds no row.
        assertEquals(0, db.insertImages(Collections.singletonList(a)));
        // Newest hidden first.
        List<String> all = paths(db.getAllImages());
        // indexOf returns -1 for an absent path, so the first check makes sure a is present before
        // its position is compared with b's.
        assertTrue(all.indexOf("/vault/a.jpg") >= 0 && all.indexOf("/vault/a.jpg") < all.indexOf("/vault/b.jpg"));

        // After the move, a is the only row in album Trip and b, which was not moved, is the only
        // row getImagesExcludingAlbums(true) returns.
        assertTrue(db.moveImagesToAlbum(Collections.singletonList(a), "Trip"));
        assertEquals(Collections.singletonList("/vault/a.jpg"), paths(db.getAlbumImages("Trip")));
        assertEquals(Collections.singletonList("/vault/b.jpg"), paths(db.getImagesExcludingAlbums(true)));

        // Once b is flagged as trashed, getImagesExcludingAlbums(false) leaves it out.
        db.updateTrashTime(Collections.singletonList(b), true);
        assertFalse(paths(db.getImagesExcludingAlbums(false)).contains("/vault/b.jpg"));

        // deleteByPath takes the data path, not an entity.
        db.deleteByPath("/vault/a.jpg");
        assertFalse(paths(db.getAllImages()).contains("/vault/a.jpg"));
    }

    @Test
    public void subtitleAndPlaybackPositionAreSavedOnTheRow() {
        HideDbManager db = HideDbManager.getInstance();
        ImageEntity video = hidden("/vault/clip.mp4", 3);
        video.setMediaType(3);
        // The same entity object is changed and passed to each update call, and the row is then
        // looked up again by path to see that all three fields were written.
        db.insertImage(video);

        video.setSubtitlePath("/vault/clip.srt");
        video.setSubtitleOffset(500);
        db.updateSubtitle(video);
        video.setVideoStartTime(4200);
        db.updateVideoStartTime(video);

        // stored stays null if no row has this path, and the assertions below would then throw
        // NullPointerException.
        ImageEntity stored = null;
        for (ImageEntity image : db.getAllImages()) {
            if (image.getPath().equals("/vault/clip.mp4")) {
                stored = image;
            }
        }
        assertEquals("/vault/clip.srt", stored.getSubtitlePath());
        assertEquals(500, stored.getSubtitleOffset());
        assertEquals(4200, stored.getVideoStartTime());
    }

    @Test
    public void locationKeepsItsFraction() {
        HideDbManager db = HideDbManager.getInstance();
        ImageEntity photo = hidden("/vault/paris.jpg", 4);
        photo.setLatitude(48.8566);
        photo.setLongitude(2.3522);
        db.insertImage(photo);

        ImageEntity stored = null;
        for (ImageEntity image : db.getAllImages()) {
            if (image.getPath().equals("/vault/paris.jpg")) {
                stored = image;
            }
        }
        // A delta of 1e-9 requires the coordinates to keep their decimals, so a column that lost
        // the fraction (48 and 2) fails here.
        assertEquals(48.8566, stored.getLatitude(), 1e-9);
        assertEquals(2.3522, stored.getLongitude(), 1e-9);
    }

    @Test
    public void movingItemsThatAreNotStoredReportsNothingMoved() {
        // Moving an entity whose path has no stored row returns false.
        assertFalse(HideDbManager.getInstance().moveImagesToAlbum(
                Collections.singletonList(hidden("/vault/never-hidden.jpg", 5)), "Trip"));
    }
}
