/*
 * Watches the installed-app count as an AppCountListener singleton and reacts only to transitions
 * through zero. Going from zero to a positive count asks the gift source to check for updates and
 * registers a receiver for package added and removed broadcasts on the application context;
 * dropping back to zero unregisters it. Each broadcast's package name and install flag are passed
 * to the gift source.
 */
package app.prinolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.wall.AppWallManager;
import appwall.util.DebugFlags;
import util.AppContext;
import util.RegionUtil;

public class AppInstalledListener implements AppContext.AppCountListener {
    public static final AppInstalledListener instance = new AppInstalledListener();
    /**
     * True until the first zero-to-positive transition, so checkInstallState is skipped on that
     * first registration and runs on later ones.
     */
    private boolean firstCall;
    private PackageChangeReceiver receiver;
    private int installedCount;
    private Context context;

    private AppInstalledListener() {
        this.firstCall = true;
    }

    @Override
    public void onAppCountChanged(AppContext.AppCountInfo countInfo) {
        // User and system apps are counted together, so a change in either moves the total.
        int count = countInfo.getUserAppCount() + countInfo.getSystemAppCount();
        if (this.installedCount == count) {
            return;
        }
        if (this.installedCount == 0 && count > 0) {
            if (DebugFlags.isDebug()) {
                Log.e("AppInstalledListener", "checkUpdate");
            }
            GiftDataSource dataSource = AppWallManager.getInstance().getGiftSource();
            dataSource.checkUpdate();
            if (this.receiver == null) {
                this.receiver = new PackageChangeReceiver();
            }
            if (this.context == null) {
                // The application context is kept rather than the caller's, and only the first one
                // seen is stored.
                this.context = countInfo.getContext().getApplicationContext();
            }
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            RegionUtil.registerReceiver(this.context, this.receiver, filter, true);
            if (this.firstCall) {
                this.firstCall = false;
            } else {
                dataSource.checkInstallState();
            }
            if (DebugFlags.isDebug()) {
                Log.e("AppInstalledListener", "registerReceiver");
            }
        } else if (this.installedCount > 0 && count == 0 && this.receiver != null && this.context != null) {
            this.context.unregisterReceiver(this.receiver);
            if (DebugFlags.isDebug()) {
                Log.e("AppInstalledListener", "unregisterReceiver");
            }
        }
        this.installedCount = count;
    }

    private static class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String dataString = intent.getDataString();
            if (dataString == null) {
                return;
            }
            String packageName;
            if (dataString.startsWith("package:")) {
                // Removes the 8-character "package:" prefix, so "package:com.example.app" becomes
                // "com.example.app".
                packageName = dataString.substring(8);
            } else {
                packageName = dataString;
            }
            // Any action other than ACTION_PACKAGE_ADDED, including removal, reports the package
            // as not installed.
            boolean isInstalled = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
            AppWallManager.getInstance().getGiftSource().onInstallStateChanged(packageName, isInstalled);
        }
    }
}
