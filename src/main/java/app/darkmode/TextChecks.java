/*
 * Passes the emptiness test for a string straight to StringUtils.isEmpty.
 */
package app.darkmode;

import util.StringUtils;

public class TextChecks {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

}
