/*
 * Checks full-screen video in two ways. The first calls the helper directly on a bare activity
 * whose content is the full-screen layout. The second goes through the browser's main screen,
 * handing the tab's chrome client a custom view and then pressing Back. Both check that the video
 * view is attached while full screen and detached afterwards, and that the hide callback runs
 * exactly once.
 */
package com.android.webviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;

import com.prisario.browser.BrowserLaunch;
import com.prisario.browser.R;
import com.prisario.browser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.ui.WebViewManager;
import browser.webview.FlipViewIds;
import util.AppContext;

/** A page's video goes full screen in landscape over the page and comes back. */
@RunWith(RobolectricTestRunner.class)
public class VideoFullscreenTest {

    @Test
    public void videoEntersAndLeavesFullScreen() {
        // Set first so any code reading the shared application context sees this test's
        // application.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeFullLayout layout = new BridgeFullLayout(activity, null);
        // The layout gets this id, and the assertions then expect the video to become its child.
        layout.setId(FlipViewIds.VIDEO_LAYOUT);
        activity.setContentView(layout);
        // Starting in portrait lets the test see exitFullscreen restore the earlier orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        VideoFullscreenHelper helper = new VideoFullscreenHelper(activity);
        // Counts hide callbacks. Exactly one is expected after exit, even though enter is called
        // twice.
        final int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0]++;
            }
        };
        View video = new View(activity);

        helper.enterFullscreen(video, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, callback);
        // A second request while full screen is ignored.
        helper.enterFullscreen(new View(activity), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, callback);
        assertTrue(helper.isFullscreen());
        assertSame(layout, video.getParent());
        // The landscape request is recorded as user landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        // The screen is kept on while the video fills it.
        assertTrue(layout.getKeepScreenOn());

        helper.exitFullscreen();
        assertFalse(helper.isFullscreen());
        assertEquals(null, video.getParent());
        // The orientation set before entering comes back on exit.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, hidden[0]);
    }

    /** From the launcher: a page's video goes into the main screen's full-screen layout; Back brings the page back. */
    @Test
    public void pageVideoFillsMainScreenUntilBack() throws Exception {
        BrowserLaunch.freshProcess();
        MainActivity main = BrowserLaunch.mainScreen(BrowserLaunch.launcher()).get();
        CustomWebView tab = WebViewManager.getInstance().getActiveView();
        final int[] hidden = {0};
        View video = new View(main);
        // Stands in for the engine asking for full screen, with a lambda that counts hides.
        shadowOf(tab).getWebChromeClient().onShowCustomView(video, () -> hidden[0]++);
        assertSame(main.findViewById(R.id.full_layout), video.getParent());

        main.onBackPressed();
        // Back detaches the video from the full-screen layout and reports the hide once.
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
    }
}
