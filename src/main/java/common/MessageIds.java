/*
 * Exposes the success and failure message string resource ids as constants.
 */
package common;

import com.prisario.browser.R;

public final class MessageIds {
    public static final int messageFailure = R.string.messageFailure;
    public static final int messageSuccess = R.string.messageSuccess;
}
