/*
 * Immutable result of a permission check: a state code, a display summary, the flag that was
 * checked and the flags whose settings should be opened. create uses the checked flag for both,
 * and createWithFlags lets them differ, as when auto start is held back by overlay.
 */
package app.permission;

import android.app.Application;

import util.AppContext;

public class PermissionState {
    private final String summary;
    private final int state;
    private final int flag;
    private final int flags;

    private PermissionState(int state, String summary, int flag, int flags) {
        this.state = state;
        this.summary = summary;
        this.flag = flag;
        this.flags = flags;
    }

    public static PermissionState create(int state, String summary, int flag) {
        return new PermissionState(state, summary, flag, flag);
    }

    public static PermissionState createWithFlags(int state, String summary, int flag, int flags) {
        return new PermissionState(state, summary, flag, flags);
    }

    /**
     * Gives state 0 with a summary built from the application context, so AppContext must already
     * hold the application.
     */
    public static PermissionState createDefault(int flag) {
        Application application = AppContext.getInstance().getApplication();
        return new PermissionState(0, PermissionAdapter.describePermissions(application, flag), flag, flag);
    }

    public int getFlags() {
        return flags;
    }

    public int getState() {
        return state;
    }
}
