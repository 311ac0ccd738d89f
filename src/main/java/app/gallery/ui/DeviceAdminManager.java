/*
 * Reports and changes whether this app's uninstall-protection receiver is an active device
 * administrator, and tells listeners through MainTaskHandler when that state may have changed. The
 * constructor reads the Context from AppContext, so the first getInstance() call depends on that
 * Context already being set. requestAdmin() opens the system activation screen, and removeAdmin()
 * deactivates the admin and then schedules the listener refresh.
 */
package app.gallery.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.ListUtils;
import app.concurrent.MainTaskHandler;

public class DeviceAdminManager {

    private static volatile DeviceAdminManager instance;

    private final List<Listener> listeners = new ArrayList<>();

    private final DevicePolicyManager policyManager;

    private final ComponentName adminComponent;


    public DeviceAdminManager() {
        Context context = getContext();
        this.policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, UninstallProtectionReceiver.class);
    }

    public static DeviceAdminManager getInstance() {
        if (instance == null) {
            synchronized (DeviceAdminManager.class) {
                if (instance == null) {
                    instance = new DeviceAdminManager();
                }
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }


    public Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    public void refreshListeners() {
        if (ListUtils.getSize(listeners) == 0) {
            return;
        }
        // Scheduled under the fixed key "RefreshDevicePolicy" with a 300 ms delay. The listener
        // list is read when the task runs, not when it is scheduled.
        MainTaskHandler.replaceDelayed("RefreshDevicePolicy", new Runnable() {
            @Override
            public void run() {
                for (final Listener listener : listeners) {
                    listener.onPolicyRefresh();
                }
            }
        }, 300L);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void requestAdmin(Activity activity) {
        // When the admin is already active, no screen is shown and no result will arrive.
        if (policyManager.isAdminActive(adminComponent)) return;

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        // The user's choice comes back to the activity's onActivityResult with request code 30607.
        activity.startActivityForResult(intent, 30607);
    }

    public void removeAdmin() {
        if (policyManager.isAdminActive(adminComponent)) {
            policyManager.removeActiveAdmin(adminComponent);
        }
        // Runs even when the admin was not active, so listeners are refreshed either way.
        refreshListeners();
    }

    public interface Listener {
        void onPolicyRefresh();
    }
}
