package com.prisario.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.R;
import com.prisario.browser.activity.ClearDataActivity;
import com.prisario.browser.activity.DefaultBrowserActivity;
import com.prisario.browser.activity.IgnoreSSLErrorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.util.AppPreferences;
import app.storage2.BrowserDatabase;
import app.storage2.ConfigManager;

/** Settings screens of the browser: B24 clear browsing data, B25 default browser, B26 SSL error policy. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsScreensTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.startedApp();
    }

    private static void onlyHistoryChecked() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean2("clear_open_tabs", false);
        prefs.setClearUserHistory(true);
        prefs.setClearSearchHistory(false);
        prefs.setClearCookies(false);
        prefs.setClearCache(false);
    }

    /** B24: with "history" checked, clear + OK in the confirmation wipes the browsing history. */
    @Test
    public void clearDataWipesCheckedHistory() {
        BrowserDatabase.getInstance().saveUserHistory(UserHistoryItem.create("Local page", "http://127.0.0.1:1/a.html"));
        assertEquals(1, BrowserDatabase.getInstance().getUserHistory().size());
        onlyHistoryChecked();

        Activity activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        activity.findViewById(R.id.bt_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_builder_positive).performClick();

        assertEquals(0, BrowserDatabase.getInstance().getUserHistory().size());
        assertEquals(activity.getString(R.string.clear_completed), ShadowToast.getTextOfLatestToast());
    }

    /** B24: with every box unticked (tapping the history row unticks it) clear only says nothing is selected. */
    @Test
    public void clearDataWithNothingCheckedOnlyWarns() {
        BrowserDatabase.getInstance().saveUserHistory(UserHistoryItem.create("Local page", "http://127.0.0.1:1/a.html"));
        onlyHistoryChecked();

        Activity activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        activity.findViewById(R.id.text_history).performClick();
        activity.findViewById(R.id.bt_clear).performClick();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.clear_noselect), ShadowToast.getTextOfLatestToast());
        assertEquals(false, AppPreferences.getInstance().isClearUserHistory());
        assertEquals(1, BrowserDatabase.getInstance().getUserHistory().size());
    }

    /** B25: on a device with the system "default apps" screen, "set default" opens it (request 302). */
    @Test
    public void setDefaultOpensSystemDefaultApps() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        Activity activity = Robolectric.buildActivity(DefaultBrowserActivity.class).setup().get();
        activity.findViewById(R.id.btnSetDefault).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, next.intent.getAction());
        assertEquals(302, next.requestCode);
    }

    /** B26: ticking "expired" and "untrusted" and leaving stores the mask 2 | 16 that the page client reads. */
    @Test
    public void sslChoicesStoredOnLeave() {
        ConfigManager.getInstance().setSslFlags(0);
        Activity activity = Robolectric.buildActivity(IgnoreSSLErrorActivity.class).setup().get();
        activity.findViewById(2131364355).performClick();
        activity.findViewById(2131364353).performClick();
        activity.finish();

        assertEquals(18, ConfigManager.getInstance().getSslFlags());
    }
}
