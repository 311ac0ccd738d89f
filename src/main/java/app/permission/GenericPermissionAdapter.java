/*
 * Uses the PermissionAdapter defaults unchanged; PermissionAdapter.create picks it when
 * RomUtil.isGenericRom holds.
 */
package app.permission;

public class GenericPermissionAdapter extends PermissionAdapter {
}
