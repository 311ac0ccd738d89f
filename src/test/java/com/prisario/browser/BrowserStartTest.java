package com.prisario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import app.browser.ui.WebViewManager;
import app.privacy.policy.PrivacyPolicyHelper;
import theme.ThemeManager;

/** App starts, the splash asks for the policy and hands the launch (with its search) to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {

    private Intent splash(Intent launch) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        View agree = welcome.findViewById(R.id.privacy_bottom_agree);
        if (agree != null) {
            agree.performClick();
        }
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // AndroidUtil's native library is not in the sources: App.onCreate's initSafely ends the
        // process, as on a device. The test goes on behind that check.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent next = splash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(PrivacyPolicyHelper.shouldShowPolicy(RuntimeEnvironment.getApplication()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertNotNull(main.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /** A launch that the main screen closes at once, before its content is built, ends without a crash. */
    @Test
    public void launchClosedAtOnceEndsCleanly() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("http://www.vendor.example"))
                .putExtra(RuntimeEnvironment.getApplication().getPackageName(), "1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).create();
        assertTrue(main.get().isFinishing());
        main.destroy();
    }

    @Test
    public void linkFromAnotherAppReachesMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/page.html"));
        Intent next = splash(link);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link.getData(), next.getData());
    }

    /** A user who leaves the splash within its delay gets no main screen until coming back to it. */
    @Test
    public void splashLeftWithinDelayOpensMainOnlyOnReturn() {
        org.robolectric.android.controller.ActivityController<WelcomeActivity> controller =
                Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        View agree = controller.get().findViewById(R.id.privacy_bottom_agree);
        if (agree != null) {
            agree.performClick();
        }
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A web search handed over by another app goes through the splash with its query and is searched. */
    @Test
    public void webSearchFromAnotherAppIsSearched() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "red cats"));
        // The first run keeps the default engine.
        assertEquals("https://www.google.com/search?q=red+cats", WebViewManager.getInstance().getActiveView().getUrl());
    }

    /** The first run opens the skin picker over the main screen; the skin tapped and applied is kept. */
    @Test
    public void firstRunSkinPickerKeepsAppliedSkin() throws Exception {
        BrowserLaunch.freshProcess();
        BrowserLaunch.mainScreen(BrowserLaunch.launcher());
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView skins = picker.findViewById(R.id.pathList);
        // The skins are listed on a background thread.
        for (int i = 0; i < 100 && skins.getChildCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        BrowserLaunch.tap(skins.getChildAt(1));
        BrowserLaunch.tap(picker.findViewById(R.id.textView2));
        assertFalse(picker.isShowing());
        assertEquals("android.resource://com.prisario.browser/drawable/skin_mint", ThemeManager.getInstance().getSkinPath());
    }
}
