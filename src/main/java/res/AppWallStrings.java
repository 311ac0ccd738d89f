/*
 * Exposes the app's openFailed string resource id as a constant.
 */
package res;

import com.prisario.browser.R;

public final class AppWallStrings {
    public static final int openFailed = R.string.openFailed;
}
