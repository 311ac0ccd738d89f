/*
 * Exposes two string resource ids from R as constants under the same names.
 */
package common;

import com.prisario.browser.R;

public final class CommonStrings {
    public static final int b = R.string.b;
    public static final int c = R.string.c;
}
