/*
 * Holds one int resource ID, assigned once in a static initializer.
 */
package app.res2;

public final class ResIds {
    public static final int resId;

    static {
        resId = 2131886509;
    }
}
