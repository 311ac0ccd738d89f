/*
 * Tests of the vault's lock and security screens, driven through Robolectric activities and the
 * main looper. The tests share state through the AppPreferences and CountdownManager singletons,
 * so each test sets the stored values it depends on before it builds any screen. tapSetting clears
 * the static fast-click timestamp before each tap, so taps made in quick succession still
 * register, and then runs the looper so the tap's effects are visible. padsOnScreen counts only
 * the number pads a user could actually see.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.prisario.browser.R;
import com.prisario.browser.activity.VaultActivity;
import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.lock.NumberLockView;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import actionmenu.MenuItem2;
import androidx.recyclerview.widget.RecyclerView;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.CountdownManager;
import app.gallery.ui.ImageOperations;
import app.res.StringIds2;

import util.AppContext;

/**
 * In a process of its own: the lock mode it turns on stays with the vault's screens for the tests of
 * VaultProviderTest that run after it.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultSecuritySettingsTest {

    /** A lock countdown started again while a resumed one still runs counts down one second a second. */
    @Test
    public void restartedLockCountdownTicksOnceASecond() {
        // The lock time is set ten seconds in the past so that start() begins a countdown that is
        // already under way before restart() is called.
        AppPreferences.getInstance().setPrivacyLockTime(SystemClock.elapsedRealtime() - 10_000);
        CountdownManager countdown = CountdownManager.getInstance();
        countdown.start();
        List<Long> ticks = new ArrayList<>();
        // Each tick appends the seconds left, so the list records how often the countdown fired
        // and which values it showed.
        CountdownManager.Listener listener = new CountdownManager.Listener() {
            @Override
            public void onCountdownTick(long secondsLeft) {
                ticks.add(secondsLeft);
            }

            @Override
            public void onCountdownFinish() {
            }
        };
        countdown.addListener(listener);
        countdown.restart();
        // The paused main looper advances 1.5 seconds, so only two ticks one second apart fit; a
        // second timer left running would add extra values or skip values in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Cleanup happens before the assertion, so a failing check still leaves the singleton
        // stopped and the stored lock time reset to 0.
        countdown.removeListener(listener);
        countdown.stop();
        AppPreferences.getInstance().setPrivacyLockTime(0);
        assertEquals(List.of(29L, 28L), ticks);
    }

    /** A preset question picked from the list and then erased in the field is refused, not saved blank. */
    @Test
    public void erasedPresetQuestionIsNotSaved() throws Exception {
        // This is the stored question the refused submit must leave unchanged.
        AppPreferences.getInstance().setSecurityQuestion("Old question");
        SetSecurityActivity set = Robolectric.buildActivity(SetSecurityActivity.class).setup().visible().get();
        // Opening the dropdown shows a popup window, so the list is taken from the application's
        // latest popup rather than from the activity.
        tapSetting(set, R.id.questionDropdown);
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.questionList);
        // The row's own view is passed to performItemClick so that the list's item listener picks
        // the first preset.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ((EditText) set.findViewById(R.id.questionInput)).setText("");
        ((EditText) set.findViewById(R.id.answerInput)).setText("Rex");
        // The form is submitted with a blank question and the answer "Rex"; the screen must stay
        // open and the old question must still be stored.
        tapSetting(set, R.id.submitButton);
        assertEquals("Old question", AppPreferences.getInstance().getSecurityQuestion());
        assertFalse(set.isFinishing());
    }

    /**
     * The vault opens locked (its screen, with the lock page's number pad laid out); in security settings
     * "lock when leaving the vault" is stored and ticked, and "change password" changes the code 1234 to 5678.
     */
    @Test
    public void vaultOpensLockedAndSettingsChangeThePassword() throws Exception {
        GalleryMediaFiles.device();
        // Both the number code and the lock style are stored first, because the vault and the
        // settings screen read them when they are built.
        AppPreferences.getInstance().setSafeNumberPassword("1234");
        AppPreferences.getInstance().setLockStyle(1);
        // visible() attaches the window, so layout runs and the pad gets a nonzero width and
        // height for the checks below.
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().visible().get();
        assertNotNull(vault.findViewById(R.id.lock_view));
        assertEquals(View.INVISIBLE, vault.findViewById(R.id.trash).getVisibility());
        View message = vault.findViewById(R.id.lock_message);
        View pad = vault.findViewById(R.id.number_lock_view);
        assertTrue(pad.getWidth() > 0 && pad.getHeight() > 0);
        int[] messageAt = new int[2];
        int[] padAt = new int[2];
        message.getLocationInWindow(messageAt);
        pad.getLocationInWindow(padAt);
        // Window y coordinates: if the message starts at y=100 and is 40 high, the pad's top must
        // be at 140 or lower, so the pad never overlaps the message.
        assertTrue(padAt[1] >= messageAt[1] + message.getHeight());

        // The unlocked vault's menu item (MediaSelectPage) opens SecuritySettingActivity behind AndroidUtil's guard.
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // The number code in use is the type ticked.
        assertTrue(settings.findViewById(R.id.passwordModeCheck).isSelected());
        assertFalse(settings.findViewById(R.id.patternModeCheck).isSelected());
        // The instant-lock tap must both store the flag and move the tick away from the long-lock
        // option.
        tapSetting(settings, R.id.instantLockLayout);
        assertTrue(AppPreferences.getInstance().isLockWhenLeaveFolder());
        assertTrue(settings.findViewById(R.id.instantLockCheck).isSelected());
        assertFalse(settings.findViewById(R.id.longLockCheck).isSelected());
        tapSetting(settings, R.id.changePasswordLayout);

        // getNextStartedActivity consumes the intent, so the later call for the pattern screen
        // gets the next one started.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_change", false));
        // The activity is built from the captured intent so that the is_change extra reaches it.
        SetPasswordActivity change = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().visible().get();
        assertEquals(1, padsOnScreen(change));
        // The old code 1234 is entered first, and a single pad still shows afterwards; then the
        // new code is entered twice to confirm it.
        VaultProviderTest.enter(change, "1234");
        assertEquals(1, padsOnScreen(change));
        VaultProviderTest.enter(change, "5678");
        VaultProviderTest.enter(change, "5678");
        assertEquals("5678", AppPreferences.getInstance().getSafeNumberPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());

        // With a pattern set too, choosing the pattern gives the lock page's pattern.
        AppPreferences.getInstance().setSafePassword("0125");
        // Picking the pattern type only ticks its row; the lock page it leads to is checked below.
        tapSetting(settings, R.id.patternModeLayout);
        assertTrue(settings.findViewById(R.id.patternModeCheck).isSelected());
        tapSetting(settings, R.id.changePasswordLayout);
        SetPasswordActivity lock = Robolectric.buildActivity(SetPasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pattern_lock_view).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.number_lock_container).getVisibility());
        // In pattern mode the number container is invisible, so none of its pads count as shown.
        assertEquals(0, padsOnScreen(lock));
    }

    /** The number pads that show on the screen (LockView adds its layout again on each set-up of the lock). */
    private static int padsOnScreen(Activity activity) {
        // The decor view and the class are passed to collect, which fills pads from the whole
        // window.
        List<NumberLockView> pads = new ArrayList<>();
        GalleryMediaFiles.collect(activity.getWindow().getDecorView(), NumberLockView.class, pads);
        int shown = 0;
        for (NumberLockView pad : pads) {
            // isShown needs the view and every ancestor to be visible and attached, and
            // getGlobalVisibleRect is false for a fully clipped view, so hidden duplicate layouts
            // are not counted.
            if (pad.isShown() && pad.getGlobalVisibleRect(new Rect())) shown++;
        }
        return shown;
    }

    /** Taps a row of security settings, past the screen's fast-click guard (wall time of the last tap, static). */
    private static void tapSetting(Activity settings, int id) throws Exception {
        // The field is looked up by name, so renaming it in ViewUtils makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // A last-tap time of 0 makes any tap look long after the previous one; the field is
        // static, so the target argument is null.
        lastClick.setLong(null, 0L);
        settings.findViewById(id).performClick();
        // Idling runs work posted by the click, so stored preferences and row ticks are up to date
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
