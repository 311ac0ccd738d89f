package app.res;

/**
 * The style ids follow the same rule with base 0x7f0f0000 (2131689472). For example, 0x7f0f0004 is
 * 2131689472 + 4 = 2131689476.
 */
public final class StyleIds {
    public static final int style7f0f0000 = 2131689472;
    public static final int style7f0f0004 = 2131689476;
}
