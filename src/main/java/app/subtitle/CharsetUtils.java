/*
 * Reports UTF-8 as the subtitle encoding for every path.
 */
package app.subtitle;

public class CharsetUtils {

    public static String getEncoding(String path) {
        return "UTF-8";
    }
}
