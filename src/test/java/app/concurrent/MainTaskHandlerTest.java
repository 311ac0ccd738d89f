package app.concurrent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Keyed main-thread runs: a key still reaches the runs pending under it after one of them has run. */
@RunWith(RobolectricTestRunner.class)
public class MainTaskHandlerTest {

    /** Two runs posted under one key, and a run that renews itself: cancelling the key stops what is left. */
    @Test
    public void cancelStopsRunsStillPendingAfterOneRan() {
        List<String> runs = new ArrayList<>();
        MainTaskHandler.postDelayed("toast", () -> runs.add("first"), 100);
        MainTaskHandler.postDelayed("toast", () -> runs.add("second"), 300);
        Runnable[] tick = new Runnable[1];
        tick[0] = () -> {
            runs.add("tick");
            MainTaskHandler.replaceDelayed("tick", tick[0], 100);
        };
        MainTaskHandler.replaceDelayed("tick", tick[0], 100);

        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        MainTaskHandler.cancel("toast");
        MainTaskHandler.cancel("tick");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("[first, tick]", runs.toString());
    }
}
