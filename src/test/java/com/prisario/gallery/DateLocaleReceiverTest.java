/*
 * Checks that system locale and time broadcasts turn into DataEvents on the default EventBus. The
 * test instance subscribes itself in setUp and records every event; tearDown unsubscribes it and
 * puts back the default time zone and DateTimeUtils, since the time test changes both. The time
 * test registers DataChangeReceiver on a bare HostActivity, sends a first tick and drops its
 * events, then checks that a same-day tick posts nothing and that a change to another date posts
 * one event.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prisario.browser.R;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.receiver.DataChangeReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.gallery.ui.DateTimeUtils;
import event.DataEvent;
import util.AppContext;

/** System date and language broadcasts make the gallery refresh its dates. */
@RunWith(RobolectricTestRunner.class)
public class DateLocaleReceiverTest {

    /** A gallery screen with no content of its own, to register the receiver on. */
    public static class HostActivity extends BaseActivity {
        @Override
        protected android.view.View onCreateContentView() {
            // An empty FrameLayout is enough; the test only needs a live activity to register the
            // receiver on.
            return new android.widget.FrameLayout(this);
        }
    }

    private final List<DataEvent> events = new ArrayList<>();
    private TimeZone savedZone;

    /**
     * Called by EventBus for each posted DataEvent; the list lets tests count events and read
     * their index.
     */
    @Subscribe
    public void onDataEvent(DataEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Saved before any test changes it, so tearDown can restore the JVM-wide default for later
        // tests.
        savedZone = TimeZone.getDefault();
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without unregistering, this instance would keep collecting events posted during later
        // tests.
        EventBus.getDefault().unregister(this);
        TimeZone.setDefault(savedZone);
        DateTimeUtils.reset();
    }

    private void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to registered receivers and runs what they
        // post before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageChangeRefreshesDates() {
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        assertEquals(1, events.size());
        // One broadcast gives exactly one event, with index 0; this test registers no receiver
        // itself.
        assertEquals(0, events.get(0).index);
    }

    @Test
    public void timeBroadcastRefreshesOnlyWhenTheDayChanged() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        // The theme is set on the created but not yet set-up activity, so it is in place when
        // setup runs onCreate.
        controller.get().setTheme(R.style.AppTheme);
        HostActivity host = controller.setup().get();
        // Etc/GMT+12 is UTC-12, since the Etc zone names invert the sign; DateTimeUtils.reset
        // follows each zone change in this test.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        DateTimeUtils.reset();
        DataChangeReceiver receiver = DataChangeReceiver.getInstance();
        receiver.register(host);
        broadcast(Intent.ACTION_TIME_TICK);
        // The first tick after registering may post an event; clearing the list leaves only the
        // later broadcasts to count.
        events.clear();

        // Same day: nothing to refresh.
        broadcast(Intent.ACTION_TIME_TICK);
        assertEquals(0, events.size());

        // 26 hours further east the calendar day is always another one.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        DateTimeUtils.reset();
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertEquals(1, events.size());
        // Unregistered here, while the host is still alive, so the receiver is not left on it.
        receiver.unregister(host);
    }
}
