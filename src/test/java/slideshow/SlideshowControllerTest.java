/*
 * Runs SlideshowController inside a small host screen whose content is a SlideTouchLayout holding
 * a MyViewPager, and drives time with the main looper's clock. The first test shows three photos
 * in order, checks that the pager steps 0, 1, 2 on its own, and checks that after the last photo
 * the show stops, shows the end toast and passes one of the album's items to the callback. The
 * second test uses random order with videos excluded, starts on a video, and checks that the show
 * starts on a photo instead. Slide settings go into the AppPreferences singleton before the
 * activity is built.
 */
package slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.res.IdRes;
import util.AppContext;

/** The slideshow advances through the album on its own and ends after the last photo. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowControllerTest {

    /** The screen that hosts the show, as the preview screens do: the slide layout with its pager. */
    public static class Host extends BaseActivity {
        /**
         * Kept as fields so the tests can reach the same layout and pager instances the screen
         * shows.
         */
        SlideTouchLayout layout;
        MyViewPager pager;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme is set before super.onCreate so views created during it get the theme's
            // attributes.
            setTheme(com.prisario.browser.R.style.AppThemeLight);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected View onCreateContentView() {
            layout = new SlideTouchLayout(this, null);
            pager = new MyViewPager(this);
            // The id is set before the pager is added, so a lookup by slide_view_pager inside the
            // layout finds this pager.
            pager.setId(IdRes.slide_view_pager);
            layout.addView(pager);
            return layout;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showAdvancesPhotoByPhotoAndStopsAtTheEnd() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setSlideMode(1); // in order
        AppPreferences.getInstance().setSlideAnimType(1);
        // setup() runs the activity through create, start and resume, so layout and pager already
        // exist when read below.
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        SlideTouchLayout layout = activity.layout;
        MyViewPager pager = activity.pager;
        List<ImageEntity> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageEntity image = new ImageEntity();
            // Each path names a real empty file in the temp folder.
            image.setDataPath(tmp.newFile("IMG_" + i + ".jpg").getAbsolutePath());
            // Media type 1 marks a photo; the other test uses 3 for its video.
            image.setMediaType(1);
            images.add(image);
        }
        // One-element holder written by the callback lambda, which can only capture effectively
        // final locals.
        ImageEntity[] shownLast = new ImageEntity[1];
        SlideshowController controller = new SlideshowController(activity, layout, image -> shownLast[0] = image);

        // Starting on the first item makes the expected pager positions match the list indexes.
        controller.load(images, images.get(0));
        controller.show();
        assertTrue(controller.isPlaying());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(0, pager.getCurrentItem());

        // The first step comes within AppFlags.gridColumns seconds; each later wait adds one
        // second, and the three waits take the pager from 0 to 1, to 2, and then past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppFlags.gridColumns));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppFlags.gridColumns + 1));
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppFlags.gridColumns + 1));
        // After the last photo the show ends with a note and hands a photo back to the screen.
        assertFalse(controller.isPlaying());
        // The end note is checked through the latest toast's text.
        assertEquals(activity.getString(app.res.StringIds2.slide_play_end), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(images.contains(shownLast[0]));
    }

    /** Random order, videos left out, started on the album's last item, a video: the show starts on a photo. */
    @Test
    public void randomShowWithVideosExcludedDoesNotStartOnTheVideo() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setSlideMode(0); // random
        // Reflection reaches the private prefs method to set a key that has no setter; commit
        // writes synchronously, so the value is stored before the activity is built.
        Method prefs = AppPreferences.class.getDeclaredMethod("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.invoke(AppPreferences.getInstance())).edit().putBoolean("slide_exclude_video", true).commit();
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        List<ImageEntity> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageEntity item = new ImageEntity();
            // Only the third item, index 2, is a video file with media type 3.
            item.setDataPath(tmp.newFile(i < 2 ? "IMG_" + i + ".jpg" : "VID_2.mp4").getAbsolutePath());
            item.setMediaType(i < 2 ? 1 : 3);
            items.add(item);
        }
        SlideshowController controller = new SlideshowController(activity, activity.layout, image -> { });

        // Starts on items.get(2), the video that exclusion should skip.
        controller.load(items, items.get(2));
        controller.show();
        assertTrue(controller.getCurrentImage().isImage());
    }
}
