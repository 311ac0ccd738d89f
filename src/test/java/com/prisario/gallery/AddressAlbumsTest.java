/*
 * Checks that a photo tagged near 38.7, -9.1 gets its town listed as a place album, that the
 * header counts the places shown, and that tapping the town's cell opens an album screen that
 * holds only that photo. PlaceGeocoder replaces the platform Geocoder through the class's
 * Robolectric config. It answers with the Address the test stores in its static field before the
 * scan. The test writes one tagged and one untagged picture, scans, waits for the database to list
 * the town, then drives the place list and the place's album screen.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.data.ImageDatabase;
import app.gallery.adapter.AlbumAdapter;

/** Albums by place: a geotagged photo's town is listed as an album and counted in the header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressAlbumsTest.PlaceGeocoder.class)
public class AddressAlbumsTest {

    /** The device's geocoding service: the place of the coordinates near 38.7, -9.1. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, because the shadow's methods are called without a test instance; the test sets a
         * new Address here before writing any picture, and getFromLocation hands it back.
         */
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            // Geocoder.isPresent() answers true, so code that checks for a geocoding service
            // before asking for a place goes on to getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Matches within 0.01 degrees on each axis: 38.705, -9.104 gives the one place, while
            // 38.72, -9.1 gives an empty list. maxResults is not consulted.
            return Math.abs(latitude - 38.7) < 0.01 && Math.abs(longitude + 9.1) < 0.01
                    ? Collections.singletonList(place) : Collections.emptyList();
        }
    }

    /**
     * True when any group's bucket name equals the name; calling equals on name keeps groups with
     * a null bucket name from throwing.
     */
    private static boolean contains(List<GroupEntity> groups, String name) {
        for (GroupEntity group : groups) {
            if (name.equals(group.getBucketName())) return true;
        }
        return false;
    }

    @Test
    public void placesOfPhotosAreListedAndCounted() throws Exception {
        GalleryMediaFiles.device();
        // nanoTime suffixes make the folder and town names unique, so albums left in the database
        // by earlier runs cannot satisfy the checks.
        String name = "Harbour" + System.nanoTime();
        String town = "Town" + System.nanoTime();
        PlaceGeocoder.place = new Address(Locale.ROOT);
        PlaceGeocoder.place.setCountryName("Portugal");
        PlaceGeocoder.place.setLocality(town);
        GalleryMediaFiles.writePicture("DCIM/" + name, "boat.jpg", 64, 48, new double[]{38.7, -9.1});
        // The second picture has no coordinates, so the place album built from the tagged one
        // should hold a single photo.
        GalleryMediaFiles.writePicture("DCIM/" + name, "quay.jpg", 64, 48, null);
        // The scan reads the coordinates of the photo; the places worker asks the Geocoder for them.
        GalleryMediaFiles.scan();
        // The screen is built only after the database lists the town, so the place exists before
        // the activity loads its list.
        GalleryMediaFiles.waitFor(() -> contains(ImageDatabase.getInstance().getAddressAlbums(), town));

        AddressAlbumActivity activity = Robolectric.buildActivity(AddressAlbumActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.folder_all_recycler_view);
        AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each round so
        // adapter updates posted there are applied.
        for (int i = 0; i < 100 && !contains(adapter.getVisibleGroups(), town); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(contains(adapter.getVisibleGroups(), town));
        // the folder album itself is not a place
        assertFalse(contains(adapter.getVisibleGroups(), name));
        // The header counts every place shown, not only this town: with 1 place the singular
        // string formatted with 1 is expected, with 3 places the plural formatted with 3.
        int shown = adapter.getVisibleGroups().size();
        String expected = shown > 1 ? activity.getString(R.string.address_count_plural, shown)
                : activity.getString(R.string.address_count_single, shown);
        assertEquals(expected, ((TextView) activity.findViewById(R.id.video_count_view)).getText().toString());

        // the place's cell shows in the list; a tap opens the place with the one photo taken there
        View root = activity.getWindow().getDecorView();
        // Lays the window out so cells get real sizes; the width check below then skips text views
        // that were never laid out.
        GalleryMediaFiles.layout(root);
        View cell = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> texts = new ArrayList<>();
            GalleryMediaFiles.collect(list.getChildAt(i), TextView.class, texts);
            // If no child shows the town, cell stays null and the click below throws a
            // NullPointerException; with several matches the last one is used.
            if (texts.stream().anyMatch(text -> town.contentEquals(text.getText()) && text.getWidth() > 0)) cell = list.getChildAt(i);
        }
        cell.performClick();
        // The shadow records the tap's Intent instead of starting the screen, so the album screen
        // is built by hand from that Intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), next.getComponent().getClassName());
        AlbumImageActivity place = Robolectric.buildActivity(AlbumImageActivity.class, next).setup().get();
        String one = place.getString(R.string.img_count2, 1);
        // img_count2 formatted with 1: only boat.jpg carries coordinates, quay.jpg has none, so
        // the place holds one photo.
        GalleryMediaFiles.waitFor(() -> one.contentEquals(((TextView) place.findViewById(R.id.title_count)).getText()));
        assertEquals(town, ((TextView) place.findViewById(R.id.title_name)).getText().toString());
        assertEquals(one, ((TextView) place.findViewById(R.id.title_count)).getText().toString());
    }
}
