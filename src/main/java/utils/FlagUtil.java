package utils;

/**
 * Tests of the int style values of the browser dialogs.
 */
public class FlagUtil {

    /** A value of 0 means "not set" (no flag, no radius). */
    public static boolean isSet(int value) {
        return value != 0;
    }
}
