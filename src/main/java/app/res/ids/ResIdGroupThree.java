/*
 * Holds four int constants as compile-time values; the class carries no state or logic beyond
 * them.
 */
package app.res.ids;

public final class ResIdGroupThree {
    public static final int ID_ONE = 2131951870;
    public static final int ID_TWO = 2131951883;
    public static final int ID_THREE = 2131951897;
    public static final int ID_FOUR = 2131951945;
}
