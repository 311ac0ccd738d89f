/*
 * Holds three layout id constants, for item, header and footer, fixed at compile time.
 */
package app.res4;

public final class ItemLayoutIds {

    public static final int itemLayoutId = 2131559229;
    public static final int headerLayoutId = 2131559230;
    public static final int footerLayoutId = 2131559232;
}
