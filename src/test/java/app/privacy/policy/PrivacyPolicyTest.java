/*
 * Checks the bottom privacy bar that PrivacyPolicyHelper.showPolicy shows, the once-per-day
 * consent request of ConsentHelper, and the route from the settings screen to
 * PrivacyPolicyActivity. show places the bar in a fresh FrameLayout and records onAgree or
 * onDisagree in calls, which JUnit creates anew for each test method. The stored answer is read
 * back through isPolicyAgreed and shouldShowPolicy. The consent case uses the stored last request
 * time to show that a second check made soon after does not request again. The last case builds
 * MainActivity and SettingActivity directly and follows the started intent to the policy page.
 */
package app.privacy.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.browser.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.privacy.PrivacyPolicyActivity;


import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppContext;

/** The privacy bar stores the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    /**
     * Each callback appends its word, so the exact text shows which callbacks ran and how often:
     * "agree" means one onAgree and no onDisagree.
     */
    private final StringBuilder calls = new StringBuilder();

    private ViewGroup show(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Every case passes false and Color.BLUE, and this callback's getPolicyInfo returns null.
        PrivacyPolicyHelper.showPolicy(activity, container, false, Color.BLUE, new PrivacyPolicyCallback() {
            @Override
            public void onAgree() {
                calls.append("agree");
            }

            @Override
            public void onDisagree() {
                calls.append("disagree");
            }

            @Override
            public PrivacyPolicyInfo getPolicyInfo() {
                return null;
            }
        });
        return container;
    }

    @Test
    public void agreeIsStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().setApplication(activity.getApplication());
        // Starts from not agreed, so the true seen after the click comes from the click.
        assertFalse(PrivacyPolicyHelper.isPolicyAgreed(activity));
        ViewGroup container = show(activity);
        View agree = container.findViewById(R.id.privacy_bottom_agree);
        // The bar is the container's first child and must be visible before any answer is given.
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        agree.performClick();
        assertTrue(PrivacyPolicyHelper.isPolicyAgreed(activity));
        assertEquals("agree", calls.toString());
        // Once the user has agreed, the bar is not to be shown again.
        assertFalse(PrivacyPolicyHelper.shouldShowPolicy(activity));
    }

    @Test
    public void showingTwiceKeepsOneBarThatAgreeHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().setApplication(activity.getApplication());
        ViewGroup container = show(activity);
        // A second showPolicy into the same container, this time with a null callback, adds no
        // second bar, so the count stays 1.
        PrivacyPolicyHelper.showPolicy(activity, container, false, Color.BLUE, null);
        assertEquals(1, container.getChildCount());
        container.findViewById(R.id.privacy_bottom_agree).performClick();
        // Runs main-looper work due within one second, so a delayed hide has taken effect before
        // GONE is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    }

    @Test
    public void disagreeIsNotStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().setApplication(activity.getApplication());
        ViewGroup container = show(activity);
        container.findViewById(R.id.privacy_bottom_disagree).performClick();
        // Disagree stores nothing, yet its callback still runs.
        assertFalse(PrivacyPolicyHelper.isPolicyAgreed(activity));
        assertEquals("disagree", calls.toString());
    }

    @Test
    public void consentCheckRunsOncePerDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder results = new StringBuilder();
        ConsentOptions options = new ConsentOptions().setResultCallback(new ConsentResultCallback() {
            @Override
            public void onResult(int result) {
                results.append(result);
            }
        });
        // 0 means that no consent request has been recorded yet.
        assertEquals(0, ConsentPreferences.getLastConsentRequestTime(activity));
        ConsentHelper.checkConsent(activity, options);
        long first = ConsentPreferences.getLastConsentRequestTime(activity);
        assertTrue(first > 0);
        // The second check, made at once, falls within the same day, so the stored time stays at
        // the first value.
        ConsentHelper.checkConsent(activity, options);
        assertEquals(first, ConsentPreferences.getLastConsentRequestTime(activity));
        // Both checks call back with result 2, so the text reads "22". The assertion only compares
        // this code and does not depend on what it means.
        assertEquals("22", results.toString());
    }

    /** The settings "privacy" row opens the policy page, which shows the policy; the main screen asks for ads consent once. */
    @Test
    public void settingsRowShowsPolicyAndMainAsksConsent() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Marks the app as not initialized before MainActivity is built. The consent time must
        // already be set when setup returns.
        AppContext.getInstance().setInitialized(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ConsentPreferences.getLastConsentRequestTime(main) > 0);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The privacy row's click must start PrivacyPolicyActivity, which is then built from that
        // same intent.
        settings.findViewById(R.id.privacy).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        // The page's content root holds the WebView as its first child, and the URL it last loaded
        // is read from its shadow.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The policy page the app ships is shown first.
        assertEquals("file:///android_asset/AppPrivacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
