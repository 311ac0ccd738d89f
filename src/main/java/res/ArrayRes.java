/*
 * Constants for two array resource ids: the double-tap seek seconds and the security questions.
 */
package res;

import com.prisario.browser.R;

public final class ArrayRes {
    public static final int double_tap_seek_seconds = R.array.double_tap_seek_seconds;
    public static final int securityQuestions = R.array.securityQuestions;
}
