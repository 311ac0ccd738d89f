/*
 * Tests of the ad agents that BaseAd.createForId builds. Each test registers a placement in
 * RequestBuilder, creates the agent, and attaches an EmptyAdListener subclass that records
 * callbacks as strings. It then checks the agent's state and the order of what was recorded. Load
 * results come through the main looper, so a test idles the looper before it reads the outcome.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** With the ad SDK stand-in no ad loads, so the agent reports failure and the action goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdAgentsTest {

    /**
     * The registry is reached through static calls, so without this a placement registered in one
     * test stays registered for the next.
     */
    @After
    public void tearDown() {
        RequestBuilder.clear();
    }

    @Test
    public void interstitialFailsAndActionRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 2 is what makes createForId return an InterstitialAdAgent, as the next assertion
        // checks.
        RequestBuilder.register(new AdmobIdGroup("main_interstitial", "unit-2", 2));
        BaseAd ad = BaseAd.createForId(activity, "main_interstitial", null);
        assertTrue(ad instanceof InterstitialAdAgent);
        final List<String> events = new ArrayList<>();
        ad.addListener(new EmptyAdListener() {
            @Override
            public void onAdReady(boolean loaded) {
                events.add("ready:" + loaded);
                // Acts like a caller that goes on with its own action when the ad did not load;
                // the recorded list then proves the callback fired once, with false, before that
                // action.
                if (!loaded) {
                    events.add("action");
                }
            }
        });
        ad.load();
        // load only starts the request, and the outcome is posted to the main looper, so the state
        // is still LOADING here.
        assertEquals(BaseAd.STATE_LOADING, ad.getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseAd.STATE_FAILED, ad.getState());
        assertEquals("[ready:false, action]", events.toString());
        // Showing a failed agent leaves it FAILED and marks it expired.
        ad.show(activity);
        assertEquals(BaseAd.STATE_FAILED, ad.getState());
        assertTrue(ad.isExpired());
    }

    @Test
    public void appOpenAdThatFailsToShowIsClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestBuilder.register(new AdmobIdGroup("app_open", "unit-6", 6));
        // An AppOpenAd whose show reports a failure at once through the callback the agent
        // installed, without ever opening.
        AppOpenAd failing = new AppOpenAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public String getAdUnitId() {
                return "unit-6";
            }

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown", "test"));
            }
        };
        // Passing an ad object that is already loaded makes the agent LOADED without a call to
        // load.
        BaseAd ad = BaseAd.createForId(activity, "app_open", failing);
        assertEquals(BaseAd.STATE_LOADED, ad.getState());
        final List<String> events = new ArrayList<>();
        ad.addListener(new EmptyAdListener() {
            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        ad.show(activity);
        // A failure to show is reported as a close and never as an open, so a listener waiting for
        // onAdClosed is still called.
        assertEquals("[closed]", events.toString());
    }

    @Test
    public void bannerThatLoadsIsReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestBuilder.register(new AdmobIdGroup("banner", "unit-1", 1));
        BaseAd ad = BaseAd.createForId(activity, "banner", null);
        final List<String> events = new ArrayList<>();
        ad.addListener(new EmptyAdListener() {
            @Override
            public void onAdReady(boolean loaded) {
                events.add("ready:" + loaded);
            }
        });
        ad.load();
        // The banner view reports a successful load.
        ad.listener.onAdLoaded();
        assertEquals(BaseAd.STATE_LOADED, ad.getState());
        assertEquals("[ready:true]", events.toString());
    }

    @Test
    public void unknownPlacementGivesNoAgent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs before anything is registered, so an unknown name gives null and not an agent.
        assertNull(BaseAd.createForId(activity, "nothing", null));
        RequestBuilder.register(new AdmobIdGroup("banner", "unit-1", 1));
        // The lookup also matches the unit id, not only the placement name; the agent carries the
        // registered type 1 and is not expired when new.
        BaseAd banner = BaseAd.createForId(activity, "unit-1", null);
        assertNotNull(banner);
        assertEquals(1, banner.getType());
        assertFalse(banner.isExpired());
    }
}
