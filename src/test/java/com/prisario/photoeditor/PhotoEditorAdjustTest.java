/*
 * Drives the poster, stitch and photo editor screens under Robolectric through their adjust panels
 * and checks that a seek bar value, once released, reaches the AdjustFilter or ColorFilter each
 * screen holds. Each test writes a solid-colour JPEG with photo(), starts its screen on that
 * picture, and polls with waitFor until the picture has loaded before tapping anything. drag()
 * plays a finger on the bar: it sets the progress on the app's SeekBar subclass and then calls the
 * listener's onStopTrackingTouch, as a finger lifting would. setUp has to run before any screen is
 * built, so code that reaches the application through AppContext finds Robolectric's.
 */
package com.prisario.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.stitch.StitchView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import adjust.AdjustFilter;
import app.bridge.PhotoEditorLauncher;
import doodle.fragment.EditorFragment;
import filter.ColorFilter;
import filter.FilterGroup;
import util.AppContext;

/**
 * The adjust panels of the poster and the stitch, opened from their editors' adjust buttons: a
 * value set on the seek bar and released reaches the filters the editor draws its photos with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorAdjustTest {
    /**
     * JUnit gives each test a fresh folder for the photos photo() writes and deletes it after the
     * test, so a name reused in one test overwrites the same file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before every test, and so before any activity is built, so any code under test that
        // asks the AppContext singleton for the application gets Robolectric's.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills a 200 x 100 bitmap with the colour, writes it as a JPEG at quality 95 under the
     * temporary folder, and returns an entity whose path and data path both name that file.
     */
    private ImageEntity photo(String name, int color) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getPath());
        entity.setDataPath(file.getPath());
        return entity;
    }

    /**
     * Up to 200 rounds of running queued main looper tasks and then sleeping 25 ms, about 5
     * seconds of real time. Each idle delivers results that worker threads posted back to the
     * paused main looper. A last drain follows the loop, and the test fails with "timed out" if
     * the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Drags the seek bar of an adjust panel's seek row to the value and lets go. */
    private static void drag(ViewGroup seekRow, int value) {
        // Child 1 of the row is taken as the bar, and the tests read the value label at child 2,
        // so they rely on the row's child order; the cast below needs the app's own SeekBar
        // subclass there.
        SeekBar seekBar = (SeekBar) seekRow.getChildAt(1);
        ((com.lfj.common.view.seekbar.SeekBar) seekBar).setProgress(value);
        // setProgress alone does not count as a release. Robolectric's shadow returns the listener
        // the panel registered, so its stop-tracking callback can be called with the bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /**
     * Reads the progress of the filter at that index in the group's list, cast to AdjustFilter;
     * the tests read index 0, which their comments name as brightness.
     */
    private static int progressOf(FilterGroup group, int index) {
        return ((AdjustFilter) group.getFilters().get(index)).getProgress();
    }

    @Test
    public void posterAdjustReachesEveryPhotoOfThePoster() throws Exception {
        // A single red photo is enough, because the filter read back is the one the poster view
        // holds for the whole poster.
        CollageParams params = new CollageParams().setPhotos(Arrays.asList(photo("a.jpg", 0xFFFF0000)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class).putExtra(CollageParams.TAG, params);
        // setup() runs create, start and resume; visible() attaches the window, so views are laid
        // out and isShown() can become true.
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().visible().get();
        ImageView cell = (ImageView) activity.getTemplateView().getChildAt(0);
        // The cell's photo loads asynchronously, and waiting for its drawable keeps the adjust tap
        // from running before the picture is there.
        waitFor(() -> cell.getDrawable() != null);
        activity.findViewById(R.id.template_adjust).performClick();
        ViewGroup seekRow = activity.findViewById(R.id.seekbar_layout);
        // The row is checked as shown, because drag() reads its children by position and the panel
        // must be open for that.
        assertTrue(seekRow.isShown());
        // The first filter (brightness, 0 in the middle) is selected: +40.
        drag(seekRow, 40);
        // A positive value is labelled with a leading plus sign, so 40 reads "+40".
        assertEquals("+40", ((TextView) seekRow.getChildAt(2)).getText().toString());
        // The released value lands in filter 0 of the poster view's adjust group.
        assertEquals(40, progressOf(activity.getTemplateView().getAdjustFilter(), 0));
    }

    @Test
    public void stitchAdjustOfASelectedPhotoLeavesTheOthers() throws Exception {
        // Two photos, red and green, so the test can tell whether the adjustment stays with one of
        // them.
        StitchParams params = new StitchParams().setPhotos(Arrays.asList(photo("a.jpg", 0xFFFF0000), photo("b.jpg", 0xFF00FF00)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StitchActivity.class).putExtra(StitchParams.TAG, params);
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().visible().get();
        StitchView stitchView = activity.findViewById(R.id.stitch_view);
        // Both photos must be loaded and the view laid out with a non-zero width before the tap
        // below can fall on a photo.
        waitFor(() -> stitchView.getPhotos().size() == 2 && stitchView.getWidth() > 0);
        // A tap near the top selects the first photo.
        stitchView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5, 0));
        // With a photo selected, the filter button opens the panel whose seek row is
        // filter_seekbar_layout.
        activity.findViewById(R.id.stitch_filter).performClick();
        drag(activity.findViewById(R.id.filter_seekbar_layout), -30);
        StitchPhoto first = stitchView.getPhotos().get(0);
        // The selected photo now holds its own filter group, whose first filter carries -30.
        assertEquals(-30, progressOf((FilterGroup) first.getAdjustFilter(), 0));
        // The second photo and the view-wide filter both stay null, so the adjustment is kept to
        // the selected photo alone.
        assertNull(stitchView.getPhotos().get(1).getAdjustFilter());
        assertNull(stitchView.getAdjustFilter());
    }

    @Test
    public void editorAdjustValueAndToneCurveReachTheEditorsFilters() throws Exception {
        // A plain Activity plays the gallery screen: the launcher is called from it, and the
        // intent it starts is read back from its shadow.
        android.app.Activity gallery = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PhotoEditorLauncher.openEditor(gallery, 3, new EditorParams().setImageEntity(photo("a.jpg", 0xFF808080)));
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> activity.getCurrentBitmap() != null);
        activity.findViewById(R.id.editor_tool_adjust_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adjust fragment is read from the container only after the looper has run the
        // fragment transaction that the button's click queued.
        EditorFragment adjust = (EditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Entry 1 is brightness (0 in the middle): +40.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked entry's name is drawn apart from the others'.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemName)).getCurrentTextColor()
                != ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemName)).getCurrentTextColor());
        // The seek row only shows once an entry is picked, so it is looked up after the click
        // above.
        ViewGroup seekRow = activity.findViewById(R.id.adjustLayout);
        assertTrue(seekRow.isShown());
        drag(seekRow, 40);
        assertEquals("+40", ((TextView) seekRow.getChildAt(2)).getText().toString());
        // The fragment's filter items follow the list's order, so item 1 is the brightness filter
        // that now holds 40.
        assertEquals(40, ((AdjustFilter) adjust.getFilterItems().get(1)).getProgress());
        // Entry 0 opens the tone curve; lifting the middle of the curve lifts the filter's mid-tones.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The looper runs so the curve view that entry 0 opens is attached and laid out before its
        // size is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View curve = activity.findViewById(R.id.curveView);
        // The finger goes down at the middle of the curve and moves up to a quarter of its height;
        // screen y grows downward, so this raises the curve's middle point.
        float x = curve.getWidth() / 2f;
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, curve.getHeight() / 2f, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, curve.getHeight() / 4f, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, curve.getHeight() / 4f, 0));
        // Entry 128 of the 256-entry-style RGB curve is its mid-tone. Dragging from half height to
        // a quarter from the top moves the point from 0.5 to about 0.75 of the way up, so a window
        // of 0.7 to 0.8 is checked rather than an exact value.
        float middle = ((ColorFilter) adjust.getFilterItems().get(0)).getRgbCurve()[128];
        assertTrue("curve at the middle: " + middle, middle > 0.7f && middle < 0.8f);
    }
}
