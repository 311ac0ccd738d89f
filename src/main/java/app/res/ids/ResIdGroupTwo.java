/*
 * Holds three consecutive int constants, ID_ONE to ID_THREE, for compile-time use elsewhere.
 */
package app.res.ids;

public final class ResIdGroupTwo {
    public static final int ID_ONE = 2131558561;
    public static final int ID_TWO = 2131558562;
    public static final int ID_THREE = 2131558563;
}
