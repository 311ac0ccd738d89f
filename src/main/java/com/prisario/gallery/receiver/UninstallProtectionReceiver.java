package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import app.gallery.ui.DeviceAdminManager;

/**
 * Device-admin receiver behind the vault's uninstall protection (DeviceAdminManager names it as
 * the admin component). While the admin is active the app cannot be uninstalled; every change of
 * the admin state refreshes DeviceAdminManager's listeners so open screens follow it.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        DeviceAdminManager.getInstance().refreshListeners();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        DeviceAdminManager.getInstance().refreshListeners();
    }
}
