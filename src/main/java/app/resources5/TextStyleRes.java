/*
 * Style resource ids held as int constants for dialog title, dialog message and toolbar title
 * text.
 */
package app.resources5;

public final class TextStyleRes {

    public static final int dialogTitleRes;
    public static final int dialogMessageRes;

    static {
        // Assigned in a static block, so these are not compile-time constants and are read at run
        // time.
        dialogTitleRes = 2131951907;
        dialogMessageRes = 2131951944;
    }
    public static final int dialogTitle = com.prisario.browser.R.style.dialogTitle;
    public static final int toolbar_title = com.prisario.browser.R.style.toolbar_title;
}
