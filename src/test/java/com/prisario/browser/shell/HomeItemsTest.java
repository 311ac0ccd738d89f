/*
 * Drives the browser's home-page item screens under Robolectric and checks what they leave among
 * the home items stored in BrowserDatabase. Each test starts from ShellTestSupport.startedApp,
 * which resets the application context, the tap throttle and the cached singletons, so database
 * state does not carry over between tests. Screens are either built directly or reached from
 * MainActivity through BrowserLaunch. Screens that a screen starts are read back from its shadow,
 * built from the recorded intent where needed, and their results are fed back with receiveResult.
 * ShellTestSupport.waitFor and layout let background work finish and give RecyclerView children
 * real sizes before the assertions run.
 */
package com.prisario.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.AllHomeItemsActivity;
import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MoreHomePageItemsActivity;
import com.prisario.browser.entity.HomePageItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapter3.HomePageAdapter2;
import app.browser.storage.BrowserDatabase;
import app.browser.util.HomeIconPicker;

/** Home page items: add a custom site, item menu and delete an item, custom icon for an item. */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {

    /**
     * Gives each test its own directory for the images it pretends to pick; JUnit deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built, because the screens read the singletons that it
        // clears.
        ShellTestSupport.startedApp();
    }

    /**
     * Scans every stored home item and compares addresses with url.equals, so a stored item with a
     * null address simply does not match; an empty table gives false.
     */
    private static boolean homeHas(String url) {
        for (HomePageItem item : BrowserDatabase.getInstance().getHomePages()) {
            if (url.equals(item.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the add-site dialog of MoreHomePageItemsActivity, fills in title and address, and
     * confirms. It does not wait for the store to finish, so each caller waits for its own end
     * state. getLatestDialog relies on the add button's dialog being the newest one shown.
     */
    private static Activity addSite(String title, String url) {
        Activity activity = Robolectric.buildActivity(MoreHomePageItemsActivity.class).setup().get();
        activity.findViewById(R.id.btn_add_site).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_site_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.add_site_url)).setText(url);
        dialog.findViewById(R.id.dialog_builder_positive).performClick();
        return activity;
    }

    /** "add site" with a title and address stores the site among the home items and closes the screen. */
    @Test
    public void addCustomSiteStoresHomeItem() throws Exception {
        String url = "http://127.0.0.1:1/mine.html";
        Activity activity = addSite("Mine", url);
        // Storing finishes off the first pass of the main looper; waitFor idles it every 20 ms for
        // up to 5 s, and the assertions below report a timeout.
        ShellTestSupport.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(homeHas(url));
    }

    /** With 14 home items the home page is full: the site is not stored, the screen stays and says the page is full. */
    @Test
    public void fullHomePageTakesNoMoreSites() throws Exception {
        // The loop tests the stored count rather than i, so it inserts only as many fillers as the
        // seeded database lacks. For example, with 9 items stored it adds fillers 0 to 4; i only
        // keeps titles and addresses distinct.
        for (int i = 0; BrowserDatabase.getInstance().getHomePageCount() < 14; i++) {
            HomePageItem filler = new HomePageItem();
            filler.setTitle("Filler " + i);
            filler.setUrl("http://127.0.0.1:1/filler" + i + ".html");
            BrowserDatabase.getInstance().insertHomePage(filler);
        }
        String url = "http://127.0.0.1:1/extra.html";
        Activity activity = addSite("Extra", url);
        // Waits for the dialog to close, not for the screen to finish, because on a full page the
        // screen stays open.
        ShellTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(homeHas(url));
        assertEquals(14, BrowserDatabase.getInstance().getHomePageCount());
        assertFalse(activity.isFinishing());
        // Advances the main looper's clock by 100 ms so the posted "at most" message window is
        // attached before the windows are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<View> full = new ArrayList<>();
        // The message is not in the activity's view tree, so every window held by the shadow
        // window manager is searched for views whose text matches home_page_at_most; exactly one
        // must be found.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            window.findViewsWithText(full, activity.getString(R.string.home_page_at_most), View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(1, full.size());
    }

    /** A long press on a home site from the launcher shows its menu; "edit" opens the edit screen. */
    @Test
    public void longPressOnHomeSiteOpensEditScreen() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        RecyclerView grid = main.findViewById(R.id.home_item_recycler_view);
        // Waits until the grid's adapter holds more than one item, then lays the grid out at
        // 1080x1920 so that getChildAt(0) returns a bound cell.
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        ShellTestSupport.layout(grid);

        grid.getChildAt(0).performLongClick();
        // The long press shows a PopupWindow, not a dialog, so it is read from the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = popup.getContentView().findViewById(R.id.content_layout);
        // The menu must have five rows. Row 0 is "edit", with its label as the row's second child;
        // the icon tests below rely on row 4 being the icon entry.
        assertEquals(5, rows.getChildCount());
        TextView edit = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals(main.getString(R.string.edit), edit.getText().toString());
        BrowserLaunch.tap(rows.getChildAt(0));

        // The shadow only records the start; the edit screen is not run, so the test checks the
        // target class and the request code, 204, that MainActivity passed.
        ShadowActivity.IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HomeItemEditActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        assertEquals(204, toEdit.requestCode);
    }

    /** From the launcher, a home site's "Edit icon" picks an image and crops it; the cropped file becomes the site's icon. */
    @Test
    public void homeSiteEditIconStoresCroppedIcon() throws Exception {
        // A 200x100 PNG in the temporary folder stands as the image the picker returns.
        File picked = tmp.newFile("home-picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Marks external storage as mounted and registers free blocks for it, matching the test's
        // own note of a device with room for the icon.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        RecyclerView grid = main.findViewById(R.id.home_item_recycler_view);
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        ShellTestSupport.layout(grid);
        // The adapter's item 0 backs grid cell 0, so its address identifies the item whose icon is
        // changed.
        String url = main.getTabPanel().getHomeDisplay().getAdapter().getItem(0).getUrl();

        grid.getChildAt(0).performLongClick();
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.content_layout);
        BrowserLaunch.tap(rows.getChildAt(4));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Feeds the picked file back as the picker result; main reacts by starting the crop
        // screen, which is read back next.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult toCrop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HomeIconCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        // The crop screen is built from the exact intent main sent, so it sees whatever main put
        // there.
        HomeIconCropActivity crop = Robolectric.buildActivity(HomeIconCropActivity.class, toCrop.intent).setup().get();
        ImageView picture = crop.findViewById(R.id.cropImageView);
        // The picked image loads into the crop view asynchronously; cropping before a drawable is
        // present would have nothing to crop.
        ShellTestSupport.waitFor(() -> picture.getDrawable() != null);
        try {
            ((Toolbar) crop.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.ic_crop_done_24, 0);
            ShellTestSupport.waitFor(() -> shadowOf(crop).getResultIntent() != null);
        } catch (UnsatisfiedLinkError closedByNativeGuard) {
            // The screen closes through AndroidUtil.end, the native guard, after it has set its result.
        }
        // Relays the crop screen's result code and intent to main, which is what stores the icon
        // path on the item.
        shadowOf(main).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Keeps the image path of the last stored item with that address; it stays null when none
        // matches, and the final assertion then fails.
        String icon = null;
        for (HomePageItem stored : BrowserDatabase.getInstance().getHomePages()) {
            if (url.equals(stored.getUrl())) {
                icon = stored.getImageUrl();
            }
        }
        // The crop output file must exist with content, and that same path must be the item's
        // stored icon.
        assertTrue(new File(HomeIconPicker.cropOutputPath).length() > 0);
        assertEquals(HomeIconPicker.cropOutputPath, icon);
    }

    /** The edit screen shows all sites; deleting an item in it removes it from the home items and returns its address. */
    @Test
    public void deleteHomeItemReturnsDeletedUrl() throws Exception {
        // From a fresh start (no database of an earlier test), as the home grid's Edit opens it.
        BrowserLaunch.freshProcess();
        // Only the start-up this performs is needed; the returned screen is not kept.
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        Activity activity = Robolectric.buildActivity(HomeItemEditActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(2131363922);
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        ShellTestSupport.layout(grid);
        // Every site shows as a small cell with its delete mark seen; the bar reads its title.
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        assertTrue(((ImageView) grid.getChildAt(0).findViewById(R.id.toolBar_delete)).getDrawable() != null);
        assertEquals(activity.getString(R.string.edit_sites_title), ((Toolbar) activity.findViewById(2131364588)).getTitle().toString());
        // The count before deleting lets the check below prove that exactly one item was removed.
        int before = BrowserDatabase.getInstance().getHomePageCount();
        // The site of the first tile, as the user reads it.
        String title = ((TextView) grid.getChildAt(0).findViewById(R.id.history_title)).getText().toString();
        // Maps the first tile's title back to an address; only the first stored item with that
        // title is kept, so duplicate titles resolve to the earliest one in the list.
        String first = null;
        for (HomePageItem item : BrowserDatabase.getInstance().getHomePages()) {
            if (first == null && title.equals(item.getTitle())) first = item.getUrl();
        }

        // The delete mark opens a confirmation dialog; its positive button performs the deletion.
        grid.getChildAt(0).findViewById(R.id.toolBar_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        // Java lambdas need an effectively final variable, and first is reassigned in the loop
        // above, so it is copied.
        String deletedUrl = first;
        ShellTestSupport.waitFor(() -> !homeHas(deletedUrl));
        // Finishing the screen comes before reading the result intent and code recorded by its
        // shadow.
        activity.finish();

        assertEquals(before - 1, BrowserDatabase.getInstance().getHomePageCount());
        assertFalse(homeHas(first));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result lists the deleted addresses under KEY_HOME_ITEM_DELETED; one deletion must
        // give exactly one entry, the first tile's address.
        ArrayList<String> deleted = result.getStringArrayListExtra("KEY_HOME_ITEM_DELETED");
        assertEquals(1, deleted.size());
        assertEquals(first, deleted.get(0));
    }

    /**
     * From the launcher: the home grid's "more" lists the suggested sites under their categories; tapping a site that
     * is on the home page takes it off and clears its mark.
     */
    @Test
    public void suggestedSiteTappedLeavesHomePage() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        RecyclerView grid = main.findViewById(R.id.home_item_recycler_view);
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        ShellTestSupport.layout(grid);
        // Taps the grid's last cell, the "more" entry; the started screen is recorded by main's
        // shadow and built from that intent.
        BrowserLaunch.tap(grid.getChildAt(grid.getChildCount() - 1));
        MoreHomePageItemsActivity more = Robolectric.buildActivity(MoreHomePageItemsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView suggested = more.findViewById(R.id.recycler_view);
        ShellTestSupport.waitFor(() -> suggested.getAdapter().getItemCount() > 0);
        ShellTestSupport.layout(suggested);

        // Row 0 of the suggested list is a category header, expected to read the social category.
        TextView category = suggested.getChildAt(0).findViewById(R.id.titleView);
        assertEquals(more.getString(R.string.category_social), category.getText().toString());
        View site = suggested.getChildAt(1);
        // Adapter item 1 backs child 1, so its title must be the one bound into that row.
        HomePageItem item = ((HomePageAdapter2) suggested.getAdapter()).getItems().get(1);
        assertEquals(item.getTitle(), ((TextView) site.findViewById(R.id.titleView_0554)).getText().toString());
        View mark = site.findViewById(R.id.selectedIcon_0510);
        // Precondition: the site starts on the home page, with its mark selected and laid out with
        // a real width.
        assertTrue(homeHas(item.getUrl()) && mark.isSelected() && mark.getWidth() > 0);

        // Tapping the site takes it off the home page; the mark's selection clears once that work
        // posts back to the main looper.
        BrowserLaunch.tap(site);
        ShellTestSupport.waitFor(() -> !mark.isSelected());
        assertFalse(mark.isSelected());
        assertFalse(homeHas(item.getUrl()));
    }

    /**
     * "Edit icon" in a site's menu picks an image and opens the crop screen; its Done saves the icon file, which
     * becomes the icon of that site.
     */
    @Test
    public void croppedIconSavedForItem() throws Exception {
        // Inserts its own site so the test knows an address that is certainly on the home page.
        HomePageItem item = new HomePageItem();
        item.setTitle("Icon site");
        item.setUrl("http://127.0.0.1:1/icon.html");
        BrowserDatabase.getInstance().insertHomePage(item);
        File picked = tmp.newFile("picked.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A device with its storage mounted and room for the icon.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        AllHomeItemsActivity activity = Robolectric.buildActivity(AllHomeItemsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.home_items);
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        ShellTestSupport.layout(grid);
        // Finds the grid position showing the inserted site, keeping the last match; it stays -1
        // if the site is not shown.
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            HomePageItem shown = activity.getAdapter().getItem(i);
            if (shown != null && item.getUrl().equals(shown.getUrl())) {
                position = i;
            }
        }
        grid.getChildAt(position).performLongClick();
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.content_layout);
        // Row 4 of the item menu is "Edit icon", which starts the image picker.
        BrowserLaunch.tap(rows.getChildAt(4));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult toCrop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomeIconCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());

        HomeIconCropActivity crop = Robolectric.buildActivity(HomeIconCropActivity.class, toCrop.intent).setup().get();
        ImageView picture = crop.findViewById(R.id.cropImageView);
        ShellTestSupport.waitFor(() -> picture.getDrawable() != null);
        Toolbar bar = crop.findViewById(R.id.mToolbar);
        try {
            bar.getMenu().performIdentifierAction(R.id.ic_crop_done_24, 0);
            ShellTestSupport.waitFor(() -> shadowOf(crop).getResultIntent() != null);
        } catch (UnsatisfiedLinkError closedByNativeGuard) {
            // The screen closes through AndroidUtil.end, the native guard, after it has set its result.
        }
        // The crop screen must have set RESULT_OK and written a non-empty file before its result
        // is relayed to the list screen.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(new File(HomeIconPicker.cropOutputPath).length() > 0);
        shadowOf(activity).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Same lookup as above: the stored icon path of the inserted site, or null if the site is
        // not found.
        String icon = null;
        List<HomePageItem> items = BrowserDatabase.getInstance().getHomePages();
        for (HomePageItem stored : items) {
            if (item.getUrl().equals(stored.getUrl())) {
                icon = stored.getImageUrl();
            }
        }
        assertEquals(HomeIconPicker.cropOutputPath, icon);
    }
}
