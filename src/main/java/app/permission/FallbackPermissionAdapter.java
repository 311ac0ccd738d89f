/*
 * Uses the PermissionAdapter defaults unchanged; PermissionAdapter.create picks it when no other
 * ROM check matches.
 */
package app.permission;

public class FallbackPermissionAdapter extends PermissionAdapter {
}
