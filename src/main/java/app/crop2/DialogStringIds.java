/*
 * Holds one int constant, dialogTitleId, fixed at compile time and read statically.
 */
package app.crop2;

public final class DialogStringIds {

    public static final int dialogTitleId = 2131886564;
}
