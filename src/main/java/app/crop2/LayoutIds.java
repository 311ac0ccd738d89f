/*
 * Holds one int constant, dialogLayoutId, fixed at compile time and read statically.
 */
package app.crop2;

public final class LayoutIds {

    public static final int dialogLayoutId = 2131559028;

}
