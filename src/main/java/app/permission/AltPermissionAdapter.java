/*
 * Uses the PermissionAdapter defaults unchanged; PermissionAdapter.create picks it when
 * RomUtil.isAltRom holds.
 */
package app.permission;

public class AltPermissionAdapter extends PermissionAdapter {
}
