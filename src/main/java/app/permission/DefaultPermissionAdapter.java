/*
 * Uses the PermissionAdapter defaults unchanged; PermissionAdapter.create picks it when
 * RomUtil.isDefaultRom holds.
 */
package app.permission;

public class DefaultPermissionAdapter extends PermissionAdapter {
}
