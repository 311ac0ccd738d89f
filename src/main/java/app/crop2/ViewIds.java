/*
 * Holds two int constants, titleViewId and iconViewId, read statically by callers.
 */
package app.crop2;

public final class ViewIds {

    public static final int titleViewId = 2131363049;

    public static final int iconViewId = 2131364864;
}
