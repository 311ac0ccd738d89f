/*
 * Checks how long an absence must last before the app relocks: the test subscribes to the default
 * EventBus and counts LockPrivateEvent posts while one activity is stopped and restarted with the
 * system clock moved forward in between. First it resets AppContext's private counters by
 * reflection, turns off both lock preferences and runs startupAfterApplicationInitialized. A 30 s
 * absence must post nothing and a 61 s absence must post one event.
 */
package ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.ui.AppPreferences;
import event.LockPrivateEvent;
import util.AppContext;

/**
 * Relock timing (AppStartupTask, registered at program start): with "lock immediately" off,
 * coming back to the app after more than 60 s away locks the private area; a shorter absence
 * does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTaskTest {

    /**
     * Filled by onLock and read by the assertions.
     */
    private final List<LockPrivateEvent> locks = new ArrayList<>();

    /**
     * EventBus's default thread mode delivers on the posting thread, so the count is current as
     * soon as restart returns.
     */
    @Subscribe
    public void onLock(LockPrivateEvent event) {
        locks.add(event);
    }

    @Test
    public void returningAfterMoreThanAMinuteLocksThePrivateArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is a process singleton: count this test's screens from zero on this app.
        setField("callbacksRegistered", false);
        setField("startedCount", 0);
        AppContext.getInstance().setApplication(app);
        AppPreferences.getInstance().setLockImmediately(false);
        AppPreferences.getInstance().setLockWhenLeaveFolder(false);
        new AppStartupTask().startupAfterApplicationInitialized(app);

        // Built and resumed before the test registers, so any event from this first start is not
        // counted.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        EventBus.getDefault().register(this);
        try {
            screen.pause().stop();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
            screen.restart().resume();
            assertEquals(0, locks.size());

            screen.pause().stop();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            // Restart alone, with no resume, is enough for the lock to be counted.
            screen.restart();
            assertEquals(1, locks.size());
        } finally {
            // Unregisters in finally so a failed assertion does not leave this instance subscribed
            // to the process-wide bus.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Writes a private AppContext field on the singleton; an unknown name throws
     * NoSuchFieldException.
     */
    private static void setField(String name, Object value) throws Exception {
        Field field = AppContext.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(AppContext.getInstance(), value);
    }
}
