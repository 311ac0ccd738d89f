package com.prisario.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.SslErrorHandler;

import androidx.fragment.app.DialogFragment;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.ClearDataActivity;
import com.prisario.browser.activity.DefaultBrowserActivity;
import com.prisario.browser.activity.IgnoreSSLErrorActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.ui.WebViewManager;
import app.browser.util.AppPreferences;
import app.fileutils.FileUtil;
import app.storage2.BrowserDatabase;
import app.storage2.ConfigManager;

import java.util.ArrayList;

/** Settings screens of the browser: search engine, clear browsing data, default browser, SSL error policy. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsScreensTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.startedApp();
    }

    private static void onlyHistoryChecked() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("clear_open_tabs", false);
        prefs.setClearUserHistory(true);
        prefs.setClearSearchHistory(false);
        prefs.setClearCookies(false);
        prefs.setClearCache(false);
    }

    /** With "history" checked, clear + OK in the confirmation wipes the browsing history. */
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

    /** With every box unticked (tapping the history row unticks it) clear only says nothing is selected. */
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

    /** Three tabs open: "Cache" alone keeps them and clears their cache; "Open tabs" alone leaves one home tab. */
    @Test
    public void clearDataBoxesClearWhatTheyName() throws Exception {
        BrowserLaunch.freshProcess();
        ActivityController<MainActivity> main = BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        WebViewManager.getInstance().openUrl("http://127.0.0.1:1/a.html", true);
        WebViewManager.getInstance().openUrl("http://127.0.0.1:1/b.html", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, WebViewManager.getInstance().getTabCount());
        onlyHistoryChecked();
        AppPreferences.getInstance().setClearUserHistory(false);

        Activity activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        BrowserLaunch.tap(activity.findViewById(R.id.text_cache));
        BrowserLaunch.tap(activity.findViewById(R.id.bt_clear));
        BrowserLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive));
        assertEquals(3, WebViewManager.getInstance().getTabCount());
        assertTrue(shadowOf(WebViewManager.getInstance().getActiveView()).wasClearCacheCalled());

        BrowserLaunch.tap(activity.findViewById(R.id.text_cache));
        BrowserLaunch.tap(activity.findViewById(R.id.text_open_tabs));
        BrowserLaunch.tap(activity.findViewById(R.id.bt_clear));
        BrowserLaunch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_positive));
        assertEquals(1, WebViewManager.getInstance().getTabCount());
        main.destroy();
    }

    /** From the settings: "Clear data on exit" opens its dialog; the cookies row ticked, its OK keeps the choice and the row's switch turns on. */
    @Test
    public void clearOnExitChoiceKeptByOk() throws Exception {
        Activity settings = openSettings();
        BrowserLaunch.tap(row(settings, R.string.setting_label_clear_on_exit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShellTestSupport.layout(dialog.getWindow().getDecorView());
        TextView ok = dialog.findViewById(R.id.id7f0a0936);
        assertTrue(ok.isShown() && ok.getHeight() > 0 && ok.getText().length() > 0);
        BrowserLaunch.tap(dialog.findViewById(R.id.id7f0a0258));
        BrowserLaunch.tap(ok);

        assertTrue(AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false));
        assertFalse(AppPreferences.getInstance().getBoolean("clear_cache_on_exit", true));
        assertTrue(((CompoundButton) settings.findViewById(R.id.settings_ad_block_switch)).isChecked());
    }

    /** On a device with the system "default apps" screen, "set default" opens it (request 302). */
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

    /** A listed maker that reports its name in mixed case under a sub-brand gets the help link, not the system screen. */
    @Test
    public void setDefaultOnMixedCaseListedMakerSendsHelpLink() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Redmi");
        linksOpenIn("android", "com.android.internal.app.ResolverActivity");
        Activity activity = Robolectric.buildActivity(DefaultBrowserActivity.class).setup().get();
        activity.findViewById(R.id.btnSetDefault).performClick();
        assertEquals(301, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** The settings screen as the menu's settings item opens it from the launcher. */
    private static Activity openSettings() throws Exception {
        BrowserLaunch.freshProcess();
        return openSettings(BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get());
    }

    /** The settings screen as the menu's settings item of this main screen opens it. */
    private static Activity openSettings(MainActivity main) throws Exception {
        BrowserLaunch.tap(main.findViewById(R.id.miniBrowserMenu));
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BrowserMenuDialog");
        BrowserLaunch.tap(menu.getView().findViewById(R.id.main_text_setting));
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, toSettings.requestCode);
        return Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup().get();
    }

    /** The settings row whose label reads the text of the string label. */
    private static View row(Activity settings, int label) {
        ArrayList<View> found = new ArrayList<>();
        settings.findViewById(R.id.settings_scroll).findViewsWithText(found, settings.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // The search matches any text that holds the label; the row's label is the whole text.
        found.removeIf(view -> !settings.getString(label).contentEquals(((TextView) view).getText()));
        assertEquals(1, found.size());
        return (View) found.get(0).getParent();
    }

    /** From the launcher: the menu's settings open; "search engine" lists the engines and stores the one picked. */
    @Test
    public void searchEngineDialogStoresChoice() throws Exception {
        Activity settings = openSettings();

        BrowserLaunch.tap(settings.findViewById(R.id.setting_search_engine));
        Dialog engines = ShadowDialog.getLatestDialog();
        BrowserLaunch.tap(engines.findViewById(R.id.se_bing_layout));
        BrowserLaunch.tap(engines.findViewById(R.id.dialog_builder_positive));
        assertEquals(2, ConfigManager.getInstance().getInt("prisario_search_engine", -1));
    }

    /** "Text size" stores the size picked on the bar when the user taps the dialog's OK. */
    @Test
    public void textSizeStoredOnOk() throws Exception {
        Activity settings = openSettings();
        BrowserLaunch.tap(settings.findViewById(R.id.setting_text_size));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(2131364116)).setProgress(12);
        TextView ok = dialog.findViewById(R.id.dialog_builder_positive);
        assertEquals(settings.getString(R.string.string7f1201c2), ok.getText().toString());
        BrowserLaunch.tap(ok);
        assertEquals(120, ConfigManager.getInstance().getInt("prisario_text_size_change", -1));
    }

    /**
     * Each row does what its label says: "Night mode" opens the night-mode schedule, "Brightness" the brightness
     * panel, and "Manage storage" shows the storage path.
     */
    @Test
    public void settingsRowsOpenWhatTheyName() throws Exception {
        Activity settings = openSettings();
        BrowserLaunch.tap(row(settings, R.string.setting_label_night_mode));
        assertEquals(NightModeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

        BrowserLaunch.tap(row(settings, R.string.setting_label_brightness));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(2131364116));

        TextView storage = row(settings, R.string.setting_label_storage).findViewById(R.id.settings_version);
        assertTrue(storage.getText().toString().endsWith("/" + FileUtil.defaultDir));
    }

    /** "Scroll bar" offers where the page's scroll bar stands; the option read "Hidden" takes it off the main screen. */
    @Test
    public void scrollBarHiddenOptionHidesScrollBar() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        View scrollBar = main.findViewById(R.id.scroll_bar_container);
        assertEquals(View.VISIBLE, scrollBar.getVisibility());
        Activity settings = openSettings(main);
        BrowserLaunch.tap(row(settings, R.string.setting_label_scroll_bar));
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> hidden = new ArrayList<>();
        options.findViewsWithText(hidden, "Hidden", View.FIND_VIEWS_WITH_TEXT);
        BrowserLaunch.tap(hidden.get(0));

        assertEquals(View.GONE, scrollBar.getVisibility());
    }

    /** In the brightness panel, the box worded "follow the system" unticked, the slider's right end gives the window full brightness; OK keeps it. */
    @Test
    public void brightnessPanelSetsWindowBrightness() throws Exception {
        Activity settings = openSettings();
        BrowserLaunch.tap(row(settings, R.string.setting_label_brightness));
        Dialog panel = ShadowDialog.getLatestDialog();
        ArrayList<View> follow = new ArrayList<>();
        panel.getWindow().getDecorView().findViewsWithText(follow, settings.getString(R.string.brightness_follow_system),
                View.FIND_VIEWS_WITH_TEXT);
        BrowserLaunch.tap(follow.get(0));
        assertFalse(((CompoundButton) follow.get(0)).isChecked());
        SeekBar slider = panel.findViewById(R.id.sb);
        slider.setProgress(slider.getMax());
        BrowserLaunch.tap(panel.findViewById(R.id.dialog_builder_positive));

        assertEquals(1.0f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true));
        assertEquals(255, AppPreferences.getInstance().getInt("prisario_brightness", -1));
    }

    /** The SSL list's row that reads the label, laid out on a phone screen (so it shows, with a size). */
    private static View sslRow(Activity activity, int label) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View row = (View) found.get(0).getParent();
        assertTrue(row.isShown() && row.getHeight() > 0);
        return row;
    }

    /** "Default browser" lists this app and the installed browsers, ticks the current one and stores the one picked. */
    @Test
    public void defaultBrowserChoiceStored() throws Exception {
        Activity settings = openSettings();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.otherbrowser";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other browser";
        shadowOf(settings.getPackageManager()).installPackage(other);
        ResolveInfo opens = new ResolveInfo();
        opens.activityInfo = new ActivityInfo();
        opens.activityInfo.packageName = other.packageName;
        opens.activityInfo.name = "org.example.otherbrowser.Main";
        opens.activityInfo.applicationInfo = other.applicationInfo;
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), opens);

        BrowserLaunch.tap(row(settings, R.string.setting_label_default_browser));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.toolbar_layout)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertTrue(((CompoundButton) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).isChecked());
        assertEquals("Other browser", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText().toString());

        BrowserLaunch.tap(rows.getChildAt(1));
        assertTrue(((CompoundButton) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).isChecked());
        assertFalse(((CompoundButton) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).isChecked());
        BrowserLaunch.tap(dialog.findViewById(R.id.dialog_builder_positive));
        assertEquals(other.packageName, ConfigManager.getInstance().getBrowserPackage());
        assertEquals("Other browser", ((TextView) settings.findViewById(R.id.settings_default_browser)).getText().toString());
    }

    /** The system answers a web link with this activity. */
    private static void linksOpenIn(String packageName, String name) {
        Intent http = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE)
                .setDataAndType(Uri.parse("http://"), null);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(http, handler);
    }

    /**
     * Where the system resolver is the default browser, "set default" sends the help link; it reaches this app
     * through the splash, and the main screen it opens closes at once.
     */
    @Test
    public void defaultBrowserHelpLinkClosesMainScreen() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        linksOpenIn("android", "com.android.internal.app.ResolverActivity");
        Activity activity = Robolectric.buildActivity(DefaultBrowserActivity.class).setup().get();
        activity.findViewById(R.id.btnSetDefault).performClick();
        ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(301, help.requestCode);

        BrowserLaunch.freshProcess();
        // An activity that finishes in onCreate is not started or resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, BrowserLaunch.splash(help.intent)).create().get();
        assertTrue(main.isFinishing());
    }

    /**
     * On the second start, where the system has no browser role to offer, the main screen asks to be the default
     * browser; a finger's tap on the prompt's second button opens the system's default apps.
     */
    @Test
    public void secondStartPromptOpensDefaultApps() throws Exception {
        linksOpenIn("org.example.otherbrowser", "org.example.otherbrowser.Main");
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        Dialog prompt = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The first-run skin picker has the same buttons beside its list of skins.
            if (shown.isShowing() && shown.findViewById(R.id.pathList) == null) {
                prompt = shown;
            }
        }
        BrowserLaunch.tapInWindow(prompt.getWindow().getDecorView(), prompt.findViewById(R.id.textView2));
        assertFalse(prompt.isShowing());
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    /** An answer to a certificate error: proceeded or not. */
    private static final class Answer extends SslErrorHandler {
        boolean proceeded;

        @Override
        public void proceed() {
            proceeded = true;
        }

        @Override
        public void cancel() {
        }
    }

    private static boolean proceeds(CustomWebView tab, int primaryError) {
        Answer answer = new Answer();
        shadowOf(tab).getWebViewClient().onReceivedSslError(tab, answer,
                new SslError(primaryError, (SslCertificate) null, "https://127.0.0.1:1/"));
        return answer.proceeded;
    }

    /**
     * From settings, past the warning once its risk is ticked; ticking "expired" and "untrusted" and leaving
     * stores the mask 2 | 16; a page then goes on past an untrusted or expired certificate and stops at a
     * date-invalid or mismatched one.
     */
    @Test
    public void sslChoicesStoredOnLeave() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        ConfigManager.getInstance().setSslFlags(0);
        // From settings: the warning lets the user on only once the risk is acknowledged.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        BrowserLaunch.tap(settings.findViewById(R.id.setting_manage_ignore_ssl));
        Dialog warning = ShadowDialog.getLatestDialog();
        BrowserLaunch.tap(warning.findViewById(R.id.dialog_builder_positive));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(warning.isShowing());
        BrowserLaunch.tap(warning.findViewById(R.id.ignore_ssl));
        BrowserLaunch.tap(warning.findViewById(R.id.dialog_builder_positive));
        assertFalse(warning.isShowing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(IgnoreSSLErrorActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(IgnoreSSLErrorActivity.class, next).setup().get();
        View expired = sslRow(activity, R.string.ssl_expired);
        assertEquals(2131364355, expired.getId());
        BrowserLaunch.tap(expired);
        BrowserLaunch.tap(sslRow(activity, R.string.ssl_untrusted));
        activity.finish();
        assertEquals(18, ConfigManager.getInstance().getSslFlags());

        CustomWebView tab = WebViewManager.getInstance().getActiveView();
        assertTrue(proceeds(tab, SslError.SSL_UNTRUSTED));
        assertTrue(proceeds(tab, SslError.SSL_EXPIRED));
        assertFalse(proceeds(tab, SslError.SSL_DATE_INVALID));
        assertFalse(proceeds(tab, SslError.SSL_IDMISMATCH));
    }
}
