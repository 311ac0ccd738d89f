/*
 * Robolectric tests of the vault's uninstall protection, which is a device-admin grant for
 * UninstallProtectionReceiver. DeviceAdminManager is a singleton that screens use to request the
 * grant, and it notifies registered listeners. The tests play the system's part: they mark the
 * admin active on the shadow DevicePolicyManager and hand the receiver its enable broadcast. The
 * manager and the click guard's static time outlast a test, so the two settings tests reset them
 * before driving the lock switch through its confirm dialog.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.UninstallProtectionActivity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.gallery.ui.DeviceAdminManager;
import util.AppContext;

/** The vault asks for device admin through UninstallProtectionReceiver and follows its state. */
@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {

    @Test
    public void adminRequestNamesTheReceiverAndEnablingRefreshesListeners() {
        // A bare Activity supplies the application and a context for the manager and its later
        // request.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().setApplication(activity.getApplication());
        DeviceAdminManager manager = DeviceAdminManager.getInstance();
        // Precondition: no grant is active yet; a grant left over from an earlier test in the same
        // process would fail here.
        assertFalse(manager.isAdminActive());

        // The protection screen (its own layout) asks from its activate button.
        UninstallProtectionActivity screen = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        screen.findViewById(R.id.activate).performClick();
        // The request is started for a result, and Robolectric records its intent instead of
        // showing the system screen.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The admin named in the request must be the receiver class, the same component that is
        // made active below.
        assertEquals(UninstallProtectionReceiver.class.getName(), admin.getClassName());

        // The user accepts: the system makes the receiver an active admin and tells it so.
        int[] refreshed = {0};
        // The count sits in a one-element array because a lambda can only capture an effectively
        // final variable.
        DeviceAdminManager.Listener listener = () -> refreshed[0]++;
        manager.addListener(listener);
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // As the system would, the admin is marked active before the broadcast, so the state is
        // already on when the receiver reports it.
        shadowOf(dpm).setActiveAdmin(admin);
        new UninstallProtectionReceiver().onReceive(activity, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        // Runs main-looper work due within the next 400 ms, so a delayed refresh is delivered
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(manager.isAdminActive());
        // One enable broadcast gives exactly one refresh.
        assertEquals(1, refreshed[0]);

        // Once active, asking again opens nothing.
        manager.requestAdmin(activity);
        // With the grant in place, requestAdmin starts nothing, so no result-start is recorded.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        // The listener is removed because the singleton would otherwise keep it, and count on it,
        // in later tests.
        manager.removeListener(listener);
    }

    /** Protection turned off outside the app while the switch still shows on: switching it off asks for nothing. */
    @Test
    public void switchingOffAfterOutsideDeactivationAsksForNoAdmin() throws Exception {
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // A zero time puts the last tap far in the past, so the switch tap below is not dropped as
        // too quick.
        lastClick.setLong(null, 0L);
        AppContext.getInstance().setApplication(org.robolectric.RuntimeEnvironment.getApplication());
        java.lang.reflect.Field policy = DeviceAdminManager.class.getDeclaredField("policyManager");
        policy.setAccessible(true);
        // The manager's own private DevicePolicyManager is read by reflection, so the admin is set
        // on the same instance the manager uses.
        DevicePolicyManager dpm = (DevicePolicyManager) policy.get(DeviceAdminManager.getInstance());
        ComponentName admin = new ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), UninstallProtectionReceiver.class);
        // The grant is set only if an earlier test has not already left it on, so the screen opens
        // with the switch on.
        if (!dpm.isAdminActive(admin)) shadowOf(dpm).setActiveAdmin(admin);
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().visible().get();
        assertTrue(settings.findViewById(R.id.lockSwitch).isSelected());
        // Removing the admin straight through the policy manager acts like a switch-off in the
        // system's settings. The receiver gets no broadcast, so the screen still shows the switch
        // on.
        dpm.removeActiveAdmin(admin);

        settings.findViewById(R.id.lockSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Protection is already off, so no admin request is started, and the switch then shows the
        // real state.
        assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(settings.findViewById(R.id.lockSwitch).isSelected());
    }

    /** From the vault's security settings: the switch's confirm shows its question and OK asks for device admin. */
    @Test
    public void securitySwitchConfirmAsksForDeviceAdmin() throws Exception {
        // The screen's fast-click guard keeps the wall time of the last tap in a static field.
        java.lang.reflect.Field lastClick = app.gallery.ui.ViewUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        AppContext.getInstance().setApplication(org.robolectric.RuntimeEnvironment.getApplication());
        // Protection off (the manager is a singleton that outlasts a test).
        DeviceAdminManager.getInstance().removeAdmin();
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().visible().get();
        settings.findViewById(R.id.lockSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        TextView title = confirm.findViewById(R.id.tip_title);
        assertEquals(settings.getString(R.string.upgrade_tip_title), title.getText().toString());
        TextView ok = confirm.findViewById(R.id.dialog_positive);
        // A nonzero width and height show that the OK button was laid out, which requires the
        // visible() window.
        assertTrue(ok.getWidth() > 0 && ok.getHeight() > 0);
        assertEquals(settings.getString(R.string.ok), ok.getText().toString());
        ok.performClick();

        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // After OK, the confirm dialog is dismissed as well as the request being started.
        assertFalse(confirm.isShowing());
    }
}
