/*
 * A PermissionAdapter subclass with no members, so it behaves exactly as its base class.
 */
package app.permission;

public class XiaomiPermissionAdapter extends PermissionAdapter {
}
