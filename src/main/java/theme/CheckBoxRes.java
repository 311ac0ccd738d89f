/*
 * Gathers drawable resource ids as int constants so other code reads them through one class; the
 * values come from the generated R class.
 */
package theme;

import com.prisario.browser.R;

public final class CheckBoxRes {
    public static final int placeholder1 = R.drawable.placeholder1;
    public static final int placeholder2 = R.drawable.placeholder2;
    public static final int placeholder3 = R.drawable.placeholder3;
    public static final int placeholder4 = R.drawable.placeholder4;
    public static final int placeholder5 = R.drawable.placeholder5;
    public static final int placeholder6 = R.drawable.placeholder6;
    public static final int placeholder7 = R.drawable.placeholder7;
    public static final int placeholder8 = R.drawable.placeholder8;
    public static final int placeholder9 = R.drawable.placeholder9;
    /**
     * The checked and unchecked states of a checkbox map to these two vector drawables.
     */
    public static final int checkBoxChecked = R.drawable.vector_checkbox_checked;
    public static final int checkBoxUnchecked = R.drawable.vector_checkbox_unchecked;
}
