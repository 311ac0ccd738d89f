package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.browser.R;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.ScanActivity;
import com.prisario.gallery.activity.ScanResultActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.database3.HideDbManager;

import app.gallery.adapter.SlidingImageAdapter;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import util.AppContext;

/** Gallery settings: the recycle-bin days row (and its confirmation rule) and the storage scan row. */
@RunWith(RobolectricTestRunner.class)
public class GallerySettingsTest {

    private SettingActivity activity;

    @Before
    public void openSettings() throws Exception {
        // The fast-click guard keeps the time of the last tap in a static field across tests.
        java.lang.reflect.Field lastClick = util.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // All-files access granted: the recycle-bin rows are shown only then.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Rows drop taps that come within the fast-click interval of the previous one. */
    private void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void trashDaysChoiceIsStoredAndShown() {
        tap(activity.findViewById(R.id.trashDaysLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String sevenDays = activity.getString(R.string.trashDaysPlural, "7");
        TextView row = findText(dialog.getWindow().getDecorView(), sevenDays);
        assertNotNull(row);

        tap(row);

        assertEquals(7, AppPreferences.getInstance().getTrashTime());
        assertEquals(7, AppFlags.timeoutSeconds);
        assertEquals(sevenDays, ((TextView) activity.findViewById(R.id.trashDaysText)).getText().toString());
    }

    @Test
    public void storageScanRowStartsTheMediaScan() {
        tap(activity.findViewById(R.id.scanStorageLayout));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("data_type", -1));
    }

    @Test
    public void turningTheBinOffWhileItHoldsItemsAsksFirst() {
        ImageEntity trashed = new ImageEntity();
        trashed.setPath(new File(Environment.getExternalStorageDirectory(), "Pictures/old.jpg").getAbsolutePath());
        trashed.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        trashed.setTrashTime(System.currentTimeMillis());
        HideDbManager.getInstance().insertImage(trashed);
        int before = AppPreferences.getInstance().getTrashTime();

        tap(activity.findViewById(R.id.trashDaysLayout));
        Dialog choice = ShadowDialog.getLatestDialog();
        tap(findText(choice.getWindow().getDecorView(), activity.getString(R.string.trashOff)));

        // A confirmation comes up instead; the setting stays as it was until it is answered.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(confirm != choice && confirm.isShowing());
        assertEquals(before, AppPreferences.getInstance().getTrashTime());
    }

    /** The slideshow-interval row (its label names it) picks the seconds: the one confirmed is stored and shown. */
    @Test
    public void columnPickerShowsThePickedCount() {
        assertNotNull(findText(activity.findViewById(R.id.columnCountLayout), activity.getString(R.string.setting_label_slide_interval)));
        tap(activity.findViewById(R.id.columnCountLayout));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        picker.findViewById(R.id.value_5_layout).performClick();
        assertTrue(picker.findViewById(R.id.value_5_image).isSelected());
        picker.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((TextView) activity.findViewById(R.id.columnCountText)).getText().toString().contains("5"));
        assertEquals("5", AppPreferences.getInstance().getSlideTime());
    }

    /** The auto-slideshow switch turns on the preview's own slideshow and shows the row of its delay. */
    @Test
    public void autoSlideshowSwitchTurnsThePreviewSlideshowOn() {
        View delayRow = activity.findViewById(R.id.extraColumnCountLayout);
        assertEquals(View.GONE, delayRow.getVisibility());
        tap(activity.findViewById(R.id.materialOptionsSwitch));

        assertTrue(AppPreferences.getInstance().isAutoPlaySlide());
        assertEquals(View.VISIBLE, delayRow.getVisibility());
        assertNotNull(findText(delayRow, activity.getString(R.string.setting_label_auto_slide_after)));
        AppPreferences.getInstance().setShowMaterialOptions(false);
    }

    /**
     * The slideshow-order row reads the stored order (the effect row the stored effect); its dialog lists the four
     * orders, and the one confirmed is stored and shown on the row.
     */
    @Test
    public void slideshowOrderRowShowsAndStoresTheOrder() {
        AppPreferences.getInstance().setSlideMode(2);
        AppPreferences.getInstance().setSlideAnimType(4);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        TextView order = settings.findViewById(R.id.slideModeText);
        assertEquals(settings.getString(R.string.slide_order_loop), order.getText().toString());
        assertEquals(settings.getString(R.string.slide_effect_flip),
                ((TextView) settings.findViewById(R.id.displayOrderText)).getText().toString());

        tap(settings.findViewById(R.id.slideModeLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView reverse = findText(dialog.getWindow().getDecorView(), settings.getString(R.string.slide_order_reverse));
        assertTrue(reverse.getWidth() > 0 && reverse.getHeight() > 0);
        tap((View) reverse.getParent());
        tap(dialog.findViewById(R.id.dialog_ok));

        assertEquals(3, AppPreferences.getInstance().getSlideMode());
        assertEquals(settings.getString(R.string.slide_order_reverse), order.getText().toString());
        AppPreferences.getInstance().setSlideMode(0);
        AppPreferences.getInstance().setSlideAnimType(0);
    }

    /** The language row opens its option list; the option confirmed is shown on the row. */
    @Test
    public void languageRowShowsTheConfirmedOption() {
        tap(activity.findViewById(R.id.languageLayout));
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        options.findViewById(R.id.option_2_layout).performClick();
        options.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.filter_option_third),
                ((TextView) activity.findViewById(R.id.languageText)).getText().toString());
    }

    /** The display-order row's dialog lists the slideshow modes; the one confirmed is shown on the row. */
    @Test
    public void displayOrderRowShowsTheConfirmedMode() {
        tap(activity.findViewById(R.id.displayOrderLayout));
        View modes = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        modes.findViewById(R.id.mode_item_3).performClick();
        assertTrue(modes.findViewById(R.id.mode_check_3).isSelected());
        modes.findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.slide_effect_rotate),
                ((TextView) activity.findViewById(R.id.displayOrderText)).getText().toString());
    }

    /** The video skip row's dialog lists the intervals, worded; the one confirmed is stored and shown on the row. */
    @Test
    public void skipIntervalRowStoresTheInterval() {
        tap(activity.findViewById(R.id.playCountLayout));
        View intervals = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GalleryMediaFiles.layout(intervals);
        TextView thirty = intervals.findViewById(R.id.nd);
        assertTrue(thirty.getText().toString().equals("30 seconds") && thirty.getHeight() > 0);
        tap(intervals.findViewById(R.id.md));
        tap(intervals.findViewById(R.id.s3));

        assertEquals(30, videoplayer.VideoSettings.getInstance().getFastForwardTime());
        assertTrue(((TextView) activity.findViewById(R.id.playCountText)).getText().toString().contains("30"));
    }

    /** The play mode row's dialog lists three modes; the one confirmed is stored. */
    @Test
    public void playModeRowStoresTheMode() {
        tap(activity.findViewById(R.id.playModeLayout));
        View modes = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GalleryMediaFiles.layout(modes);
        View first = modes.findViewById(R.id.order_option_first);
        assertTrue(first.isShown() && first.getHeight() > 0);
        tap(first);
        tap(modes.findViewById(R.id.dialog_confirm));

        assertEquals(0, videoplayer.VideoSettings.getInstance().getResumeType());
    }

    /** Scan storage left with Back while it runs: the dialog's title stands above its buttons, and its OK stops the scan. */
    @Test
    public void backDuringTheStorageScanAsksAndOkStopsIt() throws Exception {
        tap(activity.findViewById(R.id.scanStorageLayout));
        Intent start = shadowOf(activity).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, start).setup().get();
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        scan.onBackPressed();
        Dialog stop = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = stop.findViewById(R.id.dialog_title);
        TextView ok = stop.findViewById(R.id.dialog_positive);
        int[] titleAt = new int[2];
        int[] okAt = new int[2];
        title.getLocationInWindow(titleAt);
        ok.getLocationInWindow(okAt);
        assertEquals(activity.getString(R.string.exit_scan_title), title.getText().toString());
        assertTrue(ok.length() > 0 && ok.getHeight() > 0 && titleAt[1] + title.getHeight() <= okAt[1]);
        ok.performClick();

        assertTrue(scan.isFinishing());
    }

    /** A byte-for-byte copy of the photo beside it, listed as the media scan lists it. */
    private static File copyOf(File photo) throws Exception {
        File copy = new File(photo.getParentFile(), "copy " + photo.getName());
        Files.copy(photo.toPath(), copy.toPath());
        GalleryMediaFiles.addMedia(copy, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 64, 48, 0);
        return copy;
    }

    /** Runs the duplicate scan (Find duplicate photos) and opens the result screen it starts, once its list shows. */
    private static ScanResultActivity openDuplicateResults() throws Exception {
        GalleryMediaFiles.scan();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("data_type", 1);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, start);
        ScanActivity scan = controller.get();
        try {
            controller.setup();
            GalleryMediaFiles.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        } catch (UnsatisfiedLinkError expected) {
            // ScanActivity closes itself through AndroidUtil.end, the native guard; the result screen is started first.
        }
        Intent next = shadowOf(scan).getNextStartedActivity();
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, next).setup().get();
        GalleryMediaFiles.waitFor(() -> result.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        return result;
    }

    /** The duplicate scan finds two copies of a photo and lists them on the result screen. */
    @Test
    public void duplicateScanListsTheCopiesOfAPhoto() throws Exception {
        GalleryMediaFiles.device();
        String folder = "Dup" + System.nanoTime();
        File original = GalleryMediaFiles.writePicture("DCIM/" + folder, "photo.jpg", 64, 48, null);
        File copy = copyOf(original);
        GalleryMediaFiles.writePicture("DCIM/" + folder, "other.png", 32, 32, null);

        ScanResultActivity result = openDuplicateResults();
        RecyclerView list = result.findViewById(R.id.recycler_view);
        // The select bar (select box and "N selected") stands in place of the title.
        View count = result.findViewById(R.id.selected_count);
        assertTrue(count.isShown() && count.getWidth() > 0 && result.findViewById(R.id.select_all).isShown());

        List<String> listed = new ArrayList<>();
        for (ImageEntity image : ((SlidingImageAdapter) list.getAdapter()).getImageEntities()) listed.add(image.getPath());
        assertTrue(listed.toString(), listed.contains(original.getAbsolutePath()) && listed.contains(copy.getAbsolutePath()));
        // The group of copies is named in its header.
        GalleryMediaFiles.layout(result.getWindow().getDecorView());
        assertEquals(result.getString(R.string.group_title, "1"), ((TextView) list.findViewById(R.id.groupTitle)).getText().toString());

        // With the copy ticked (the scan ticks it), the menu's "Move to album" opens the album picker to move it.
        GalleryMediaFiles.pickMenuRow(result, R.id.action_more, R.string.menu_move_to_album);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(result).getNextStartedActivity().getBooleanExtra("is_copy", true));
    }

    /** Two photos with a copy each; the results pick one of each pair, and Delete leaves the other in the folder. */
    @Test
    public void duplicateDeleteKeepsOneOfEachPair() throws Exception {
        GalleryMediaFiles.device();
        String folder = "DCIM/Pairs" + System.nanoTime();
        File first = GalleryMediaFiles.writePicture(folder, "a.jpg", 64, 48, null);
        File second = GalleryMediaFiles.writePicture(folder, "bb.jpg", 64, 48, null);
        File firstCopy = copyOf(first);
        File secondCopy = copyOf(second);

        ScanResultActivity result = openDuplicateResults();
        assertEquals(result.getString(R.string.selected_count, 2), ((TextView) result.findViewById(R.id.selected_count)).getText().toString());
        tap(result.findViewById(R.id.action_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        // The delete has ended when it says so.
        GalleryMediaFiles.waitFor(() -> ShadowToast.showedToast(result.getString(R.string.deleteSucceeded)));

        assertTrue(first.exists() != firstCopy.exists());
        assertTrue(second.exists() != secondCopy.exists());
    }

    /** The pass that each data change runs keeps the listed copies at their files. */
    @Test
    public void dataChangeKeepsTheListedCopies() throws Exception {
        GalleryMediaFiles.device();
        File original = GalleryMediaFiles.writePicture("DCIM/Keep" + System.nanoTime(), "photo.jpg", 64, 48, null);
        File copy = copyOf(original);

        ScanResultActivity result = openDuplicateResults();
        result.run();
        List<String> listed = new ArrayList<>();
        for (ImageEntity image : ((SlidingImageAdapter) ((RecyclerView) result.findViewById(R.id.recycler_view)).getAdapter()).getImageEntities()) listed.add(image.getPath());
        assertTrue(listed.toString(), listed.contains(original.getAbsolutePath()) && listed.contains(copy.getAbsolutePath()));
    }
}
