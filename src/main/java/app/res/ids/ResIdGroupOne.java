/*
 * Holds one int constant that other classes can read or inline at compile time.
 */
package app.res.ids;

public final class ResIdGroupOne {
    public static final int ID_ONE = 2131230906;
}
