/*
 * Mirrors four R.style ids as public static int constants, one per style.
 */
package app.res;

public final class StyleIds {
    public static final int style7f0f0000 = R.style.style7f0f0000;
    public static final int style7f0f0004 = R.style.style7f0f0004;
    public static final int firstStyle = R.style.firstStyle;
    public static final int popup_style = R.style.popup_style;
}
