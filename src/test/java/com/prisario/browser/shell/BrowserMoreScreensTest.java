/*
 * Robolectric tests that drive four browser screens through their views and then check what each
 * one produced: the posted notification and its layout, the skin stored in ThemeManager, the mail
 * chooser intent, and the store intent. Before each test, setUp brings the app to a started state.
 * The tests share singletons such as AppConfig, AppPreferences, BrowserDatabase and ThemeManager.
 * Some tests must idle the main looper or wait on a condition before they assert, because the
 * screens finish their work after the click returns.
 */
package com.prisario.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.ActivityFeedback;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.ThemeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.adapter3.ListLayout;
import app.browser.storage.BrowserDatabase;
import app.browser.util.AppPreferences;
import app.config.AppConfig;
import theme.ThemeManager;

/** More browser screens: persistent notification, skin choice, feedback e-mail and rating. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMoreScreensTest {

    /**
     * Gives each test its own directory, which JUnit deletes afterwards; the skin test creates its
     * photo file here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same started app.
        ShellTestSupport.startedApp();
    }

    /** Switching the notification on in its settings screen posts the ongoing notification (id 1), in the style chosen. */
    @Test
    public void notificationSwitchPostsNotification() {
        // Starts with notifications disabled in the config, so the null check below shows that
        // nothing was posted before the switch was turned on.
        AppConfig.getInstance().getConfig().notificationEnabled = false;
        // Kept in a controller so the test can pause the main screen once it is done.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(1));

        Activity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        SwitchCompat enable = settings.findViewById(R.id.enable_switch);
        // Marks the switch as pressed, as a finger would, before clicking it.
        enable.setPressed(true);
        enable.performClick();
        // Runs the work queued on the main thread, so the notification is posted before the
        // assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.getInstance().getBoolean("prisario_notification_on_off", false));
        assertNotNull(shadowOf(manager).getNotification(1));

        // The second style: the notification is posted again as the search box.
        settings.findViewById(R.id.alternate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.alternate_selected).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.standard_selected).getVisibility());
        // The layout id of the content view tells the two styles apart; the alternate style
        // reposts id 1 with the extended layout.
        assertEquals(R.layout.view_notification_extend_b, shadowOf(manager).getNotification(1).contentView.getLayoutId());
        main.pause();
    }

    /** Tapping a skin of the skin grid (here a saved photo skin) makes it the browser's skin. */
    @Test
    public void skinChosenFromGrid() throws Exception {
        // An empty file is enough, because only its path is stored and compared.
        File photo = tmp.newFile("skin.jpg");
        BrowserDatabase.getInstance().addCustomSkin(photo.getPath());
        Activity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.skins_recycler);
        // The adapter fills in after setup, so the test waits until the grid holds more than the
        // single add cell.
        ShellTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // Without an exact measure and layout, RecyclerView binds no view holders and the lookup
        // by position would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        ListLayout skins = (ListLayout) grid.getAdapter();
        // The "add" cell, the three built-in skins, then the saved photo.
        assertEquals(photo.getPath(), skins.getUrl(4));

        // Position 4 is the cell after the add cell (0) and the three built-in skins (1 to 3).
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();

        assertEquals(photo.getPath(), ThemeManager.getInstance().getSkinPath());
        assertEquals(3, ThemeManager.getInstance().getStyleIndex());
    }

    /** "send" in the feedback screen hands an e-mail to the feedback address with the typed text to a mail app. */
    @Test
    public void feedbackSendsEmail() throws Exception {
        Activity activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("Pages load slowly");
        activity.findViewById(R.id.feedback_submit).performClick();
        // peek leaves the intent in the queue, so the getNextStartedActivity call below still
        // returns it.
        ShellTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals(activity.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // startsWith allows for any text that follows the typed feedback in the body.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pages load slowly"));
    }

    /** "Rate us" in the settings asks Play for the in-app review; with no review to show it opens the store page. */
    @Test
    public void rateOpensStorePage() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_rate).performClick();
        // Idling runs the queued review work, so the fallback intent exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected store link is the market scheme followed by this app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
    }
}
