/*
 * Drives the bookmark and history screens in Robolectric and checks both the lists they show and
 * the rows left in BrowserDatabase. Every test runs between setUp and tearDown, which clear the
 * listed singletons and the static dialog state so no instance or selection survives from an
 * earlier test. A test seeds the database, builds the activity directly or reaches it from the
 * launcher through BrowserLaunch, and then polls with waitFor, because the lists load off the main
 * thread. Clicks on rows depend on a measure and layout pass first, as done by row and tapShown,
 * since otherwise no rows are bound.
 */
package com.prisario.browser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.bookmark3.BookmarkFragment;
import app.bookmark3.HistoryFragment;
import app.bookmark4.BookmarkManager;
import app.dialogs.BookmarkDialogHelper;
import app.storage2.BrowserDatabase;
import util.AppContext;

/** Browser data screens: manage bookmarks, add a bookmark, browsing history. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryScreensTest {

    /**
     * Each class here has its static fields of its own exact type set to null, so instances built
     * for an earlier test's application do not carry over. A name that no longer resolves makes
     * Class.forName throw, which fails setUp before any test runs.
     */
    private static final String[] SINGLETONS = {
            "app.storage2.BrowserDatabase", "app.bookmark4.BookmarkManager", "app.browser.storage.BrowserDatabase",
            "app.browser.util.AppPreferences", "app.storage2.ConfigManager", "browser.webview.AppSettings"};

    /**
     * Marks the app as initialized, where BrowserLaunch.freshProcess sets false, because most
     * tests here build their screens directly instead of launching through the splash.
     */
    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        resetSingletons();
        // These are static fields, so without this reset a folder left selected or an item left in
        // editing by an earlier test would carry into this one.
        BookmarkManager.selectedFolder = null;
        BookmarkDialogHelper.editingItem = null;
        BookmarkDialogHelper.folderChanged = false;
    }

    /**
     * Clears the singletons again so that instances created during this test, tied to its
     * application, are not picked up by a later test class that does no reset of its own.
     */
    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    /**
     * Only static fields whose declared type is exactly the class itself are cleared. A field
     * declared as a supertype or interface is left alone, and so is every other static field.
     */
    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the lists load in the background), at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition first, then idles the main looper and sleeps 20 ms, so
        // 250 rounds give about 5 s. A condition that is already true costs only the final idle.
        // Running out of time does not fail the test: the assertion that follows does.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This last idle runs callbacks that were posted after the final check, for example an
        // adapter update that follows the load which made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests use type 1 for folders and 0 for pages, and parentId -1 for the root. Level is 0
     * at the root and 1 below it, so only one level of nesting is built. For example,
     * addBookmark("Work", "Work_1", 1, -1) gives a root folder, and its returned id is the parent
     * of "Page A" at level 1.
     */
    private static int addBookmark(String title, String url, int type, int parentId) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setType(type);
        item.setParentId(parentId);
        item.setLevel(parentId == -1 ? 0 : 1);
        return (int) BrowserDatabase.getInstance().addBookmarkFolderId(item);
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, so without the 480 by 800
     * pass findViewHolderForAdapterPosition returns null. A position whose row falls outside 800
     * px would return null as well.
     */
    private static View row(BookmarkActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.web_tab_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static BookmarkFragment bookmarkFragment(BookmarkActivity activity) {
        return (BookmarkFragment) activity.getSupportFragmentManager().findFragmentByTag(BookmarkFragment.TAG);
    }

    /** A folder opens onto its bookmarks, back returns to the root, and a selected bookmark is deleted. */
    @Test
    public void bookmarkTreeBrowsedAndEdited() throws Exception {
        // Only "Work" and "Page B" sit at the root, so the root list has 2 items. "Page A" appears
        // only after the folder is opened.
        int folder = addBookmark("Work", "Work_1", 1, -1);
        addBookmark("Page A", "http://127.0.0.1:1/a.html", 0, folder);
        addBookmark("Page B", "http://127.0.0.1:1/b.html", 0, -1);

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        BookmarkFragment fragment = bookmarkFragment(activity);
        waitFor(() -> fragment.mAdapter.getItemCount() == 2);
        assertEquals("Work", fragment.mAdapter.getItems().get(0).getTitle());
        View folderRow = row(activity, 0);
        ImageView folderMark = folderRow.findViewById(R.id.item_folder);
        assertTrue(folderMark.isShown() && folderMark.getDrawable() != null);
        // A touch-size check of 48 dp converted to pixels. At density 2.0, for example, the row
        // must be at least 96 px tall.
        assertTrue(folderRow.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);

        folderRow.performClick();
        waitFor(() -> fragment.mAdapter.getItemCount() == 1);
        assertEquals("Page A", fragment.mAdapter.getItems().get(0).getTitle());

        // Back inside a folder returns the list to the root and does not finish the activity.
        activity.onBackPressed();
        waitFor(() -> fragment.mAdapter.getItemCount() == 2);
        assertFalse(activity.isFinishing());
        assertEquals("Page B", fragment.mAdapter.getItems().get(1).getTitle());

        // Long-pressing row 1 ("Page B") enters select mode. Delete then asks for confirmation,
        // and the positive button carries it out.
        row(activity, 1).performLongClick();
        assertTrue(fragment.isSelectMode());
        activity.findViewById(R.id.bookmark_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        waitFor(() -> BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/b.html").isEmpty());

        assertTrue(BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/b.html").isEmpty());
        // Deleting the root page leaves the page inside the folder, so the delete reached only the
        // selected row.
        assertEquals(1, BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/a.html").size());
        waitFor(() -> fragment.mAdapter.getItemCount() == 1);
        assertFalse(fragment.isSelectMode());
    }

    /** The newest bookmark (highest sort) is listed first. */
    @Test
    public void newestBookmarkListedFirst() throws Exception {
        // Added second, "Newer" gets the higher sort and must come first in the list.
        addBookmark("Older", "http://127.0.0.1:1/old.html", 0, -1);
        addBookmark("Newer", "http://127.0.0.1:1/new.html", 0, -1);

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        BookmarkFragment fragment = bookmarkFragment(activity);
        waitFor(() -> fragment.mAdapter.getItemCount() == 2);
        assertEquals("Newer", fragment.mAdapter.getItems().get(0).getTitle());
        assertEquals("Older", fragment.mAdapter.getItems().get(1).getTitle());
    }

    /** Opens the bookmark screen's menu, picks "add bookmark" (its first row) and returns the dialog. */
    private static Dialog openAddBookmarkDialog(BookmarkActivity activity) throws Exception {
        // Waits for mAdapter to be set before opening the menu. The menu is a popup window whose
        // first child is "add bookmark", and the dialog sits in the fragment's child manager under
        // BookmarkDialogHelper's simple name. The last wait makes sure the dialog's layout is
        // inflated before the caller reads its fields.
        BookmarkFragment fragment = bookmarkFragment(activity);
        waitFor(() -> fragment.mAdapter != null);
        activity.findViewById(R.id.moreButton2).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag(BookmarkDialogHelper.class.getSimpleName()) != null);
        DialogFragment helper = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(BookmarkDialogHelper.class.getSimpleName());
        waitFor(() -> helper.getDialog() != null && helper.getDialog().findViewById(R.id.add_bookmark_name) != null);
        return helper.getDialog();
    }

    /** The add-bookmark dialog saves the typed title and address as a bookmark row. */
    @Test
    public void addBookmarkDialogSavesRow() throws Exception {
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Dialog dialog = openAddBookmarkDialog(activity);
        ((EditText) dialog.findViewById(R.id.add_bookmark_name)).setText("Local page");
        ((EditText) dialog.findViewById(R.id.add_bookmark_url)).setText("http://127.0.0.1:1/local.html");
        // No folder is picked in the dialog, so the row must end up at the root, with parentId -1
        // as checked below.
        dialog.findViewById(R.id.add_bookmark_next).performClick();
        waitFor(() -> BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/local.html").size() == 1);

        BookmarkItem saved = BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/local.html").get(0);
        assertEquals("Local page", saved.getTitle());
        assertEquals(-1, saved.getParentId());
        waitFor(() -> bookmarkFragment(activity).mAdapter.getItemCount() == 1);
        assertEquals(1, bookmarkFragment(activity).mAdapter.getItemCount());
    }

    /** Without a title nothing is saved and the dialog asks for one. */
    @Test
    public void addBookmarkWithoutTitleOnlyAsks() throws Exception {
        // The title is left empty and only the address is typed. The save must show a toast, write
        // nothing, and keep the dialog open.
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Dialog dialog = openAddBookmarkDialog(activity);
        ((EditText) dialog.findViewById(R.id.add_bookmark_url)).setText("http://127.0.0.1:1/local.html");
        dialog.findViewById(R.id.add_bookmark_next).performClick();
        // Idling runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast());
        assertTrue(BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/local.html").isEmpty());
        assertTrue(dialog.isShowing());
    }

    /** A target folder made in the dialog may not repeat a folder name of the same level. */
    @Test
    public void newFolderInDialogRefusesSameName() throws Exception {
        addBookmark("Work", "Work_1", 1, -1);
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Dialog dialog = openAddBookmarkDialog(activity);
        // The dialog lists target folders for the new bookmark.
        RecyclerView folders = dialog.findViewById(R.id.searchResultsRecycler);
        // The root row, then "Work".
        waitFor(() -> folders.getAdapter().getItemCount() == 2);

        // Opens the new-folder input. "Work" already exists at the root, so saving it is refused
        // with the bookmark_exist toast. "Trips" is accepted, which brings the root's folder
        // count, from getChildBookmarksByType(-1, 1), up to 2.
        dialog.findViewById(R.id.optionsToggleButton).performClick();
        EditText name = dialog.findViewById(R.id.optionsInput);
        name.setText("Work");
        dialog.findViewById(R.id.optionsSaveButton).performClick();
        assertEquals(activity.getString(R.string.bookmark_exist), ShadowToast.getTextOfLatestToast());

        name.setText("Trips");
        dialog.findViewById(R.id.optionsSaveButton).performClick();
        waitFor(() -> BrowserDatabase.getInstance().getChildBookmarksByType(-1, 1).size() == 2);
        assertEquals(2, BrowserDatabase.getInstance().getChildBookmarksByType(-1, 1).size());
        assertEquals(activity.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
    }

    /** The history screen lists the visits, its search narrows the list, and "clear" empties the history. */
    @Test
    public void historyListedSearchedAndCleared() throws Exception {
        // Both visits are saved now and fall on the same day. The adapter therefore holds one date
        // row plus two visits (3), while getAllItems counts only the visits (2).
        BrowserDatabase.getInstance().saveUserHistory(UserHistoryItem.create("Alpha page", "http://127.0.0.1:1/alpha.html"));
        BrowserDatabase.getInstance().saveUserHistory(UserHistoryItem.create("Beta page", "http://127.0.0.1:1/beta.html"));

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        HistoryFragment fragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        // One date row for today, then the two visits.
        waitFor(() -> fragment.adapter.getItemCount() == 3);
        assertEquals(2, fragment.adapter.getAllItems().size());

        EditText search = activity.findViewById(R.id.search_edit);
        // The filter is asserted with no wait, so it is applied as the text changes. "beta"
        // matches "Beta page", so the match ignores case. Emptying the text restores both visits.
        search.setText("beta");
        assertEquals(1, fragment.adapter.getAllItems().size());
        assertEquals("Beta page", fragment.adapter.getAllItems().get(0).getTitle());
        search.setText("");
        assertEquals(2, fragment.adapter.getAllItems().size());

        // done_text serves as "clear" here, and the confirm dialog's positive button empties the
        // history.
        activity.findViewById(R.id.done_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        waitFor(() -> BrowserDatabase.getInstance().getUserHistory().isEmpty());

        assertEquals(0, BrowserDatabase.getInstance().getUserHistory().size());
        waitFor(() -> fragment.adapter.getItemCount() == 0);
        assertEquals(0, fragment.adapter.getItemCount());
    }

    /** Visits early and late on one local day, east of UTC, are listed under a single date row. */
    @Test
    public void visitsOfOneLocalDayShareTheirDateRow() throws Exception {
        // The default zone is restored in finally, so later tests in the same process keep their
        // own zone even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 2024-03-05 07:00 and 12:00 in UTC+8 (2024-03-04 23:00 and 2024-03-05 04:00 UTC).
            UserHistoryItem early = UserHistoryItem.create("Early page", "http://127.0.0.1:1/early.html");
            early.setTime(1709593200000L);
            UserHistoryItem noon = UserHistoryItem.create("Noon page", "http://127.0.0.1:1/noon.html");
            // Five hours after the early visit. In UTC the two visits fall on different dates and
            // would give two date rows (4 items). Grouped by the local date they share one row,
            // giving 1 + 2 = 3.
            noon.setTime(1709611200000L);
            BrowserDatabase.getInstance().saveUserHistory(early);
            BrowserDatabase.getInstance().saveUserHistory(noon);

            HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            HistoryFragment fragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
            // Waits on the visit count, which excludes date rows, and then checks that exactly one
            // date row was added.
            waitFor(() -> fragment.adapter.getAllItems().size() == 2);
            assertEquals(3, fragment.adapter.getItemCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The control laid out in its window on a phone screen, checked to show (a user can tap it), then tapped. */
    private static void tapShown(Activity activity, int id) throws Exception {
        // Lays out the whole window at a phone size so every control gets real bounds. isShown
        // requires the view and all its ancestors to be visible, and a positive height shows it
        // was laid out. A control hidden or collapsed in its bar fails here instead of being
        // clicked.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        View control = activity.findViewById(id);
        assertTrue(control.isShown() && control.getHeight() > 0);
        BrowserLaunch.tap(control);
    }

    /** From the launcher: the bottom bar's bookmarks, "Select", a row ticked; the select bar's Delete deletes it. */
    @Test
    public void selectedBookmarkDeletedFromSelectBar() throws Exception {
        // Reaches the main screen the way a user does. The bookmarks are added only after launch,
        // because freshProcess has cleared the database singleton.
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        addBookmark("Page A", "http://127.0.0.1:1/a.html", 0, -1);
        addBookmark("Page B", "http://127.0.0.1:1/b.html", 0, -1);
        // Robolectric records the started activity but does not start it, so the bookmark screen
        // is built from the intent the main screen sent.
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserBookMark));
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BookmarkFragment fragment = bookmarkFragment(activity);
        waitFor(() -> fragment.mAdapter != null && fragment.mAdapter.getItemCount() == 2);

        // selectAllText enters select mode, then row 0 is ticked. Newest comes first, so row 0 is
        // "Page B" and only "Page A" must remain after the delete.
        BrowserLaunch.tap(activity.findViewById(R.id.selectAllText));
        BrowserLaunch.tap(row(activity, 0));
        tapShown(activity, R.id.bookmark_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        waitFor(() -> BrowserDatabase.getInstance().getChildBookmarksByType(-1, 0).size() == 1);
        assertEquals("Page A", BrowserDatabase.getInstance().getChildBookmarksByType(-1, 0).get(0).getTitle());
    }

    /** From the launcher: a bookmark long-pressed, the select bar's Move, a folder picked; the bookmark is stored in it. */
    @Test
    public void selectedBookmarkMovedIntoFolder() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        int folder = addBookmark("Work", "Work_1", 1, -1);
        addBookmark("Page B", "http://127.0.0.1:1/b.html", 0, -1);
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserBookMark));
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BookmarkFragment fragment = bookmarkFragment(activity);
        waitFor(() -> fragment.mAdapter != null && fragment.mAdapter.getItemCount() == 2);

        // With this seeding, row 0 is the folder and row 1 is "Page B", as
        // bookmarkTreeBrowsedAndEdited also shows.
        row(activity, 1).performLongClick();
        tapShown(activity, R.id.bookmark_move);
        Fragment tree = activity.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
        RecyclerView folders = tree.getView().findViewById(R.id.recyclerview);
        // The root row, then "Work".
        waitFor(() -> folders.getAdapter().getItemCount() == 2);
        // The folder tree's list needs a layout pass before position 1 ("Work") has a bound view
        // holder to tap.
        folders.layout(0, 0, 720, 1000);
        View work = folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_main_layout);
        BrowserLaunch.tap(work);
        // Once moved, "Page B" leaves the root list, so the count drops from 2 to 1, and its
        // stored parentId is the folder's id.
        waitFor(() -> fragment.mAdapter.getItemCount() == 1);
        assertEquals(folder, BrowserDatabase.getInstance().getBookmarksByUrl("http://127.0.0.1:1/b.html").get(0).getParentId());
    }

    /** From the launcher: the menu's history, a visit long-pressed; the Delete of select mode deletes that visit. */
    @Test
    public void selectedVisitDeletedInSelectMode() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        BrowserDatabase.getInstance().saveUserHistory(UserHistoryItem.create("Alpha page", "http://127.0.0.1:1/alpha.html"));
        BrowserDatabase.getInstance().saveUserHistory(UserHistoryItem.create("Beta page", "http://127.0.0.1:1/beta.html"));
        // The menu opens as a dialog fragment found by its tag, and its history entry starts the
        // history screen, which is then built from the recorded intent.
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        BrowserLaunch.tap(menu.getView().findViewById(R.id.main_text_history));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        HistoryFragment fragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        waitFor(() -> fragment.adapter.getItemCount() == 3);

        // Rows exist only after measure and layout. Row 0 is the date, and the order of the two
        // visits is not fixed, so the test records the title it pressed and checks that the
        // surviving visit has a different one.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Row 0 is the date; row 1 the first visit.
        String pressed = ((TextView) list.getChildAt(1).findViewById(R.id.item_title)).getText().toString();
        list.getChildAt(1).performLongClick();
        tapShown(activity, R.id.delete_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive).performClick();
        waitFor(() -> BrowserDatabase.getInstance().getUserHistory().size() == 1);
        assertEquals(1, BrowserDatabase.getInstance().getUserHistory().size());
        assertFalse(pressed.equals(BrowserDatabase.getInstance().getUserHistory().get(0).getTitle()));
    }
}
