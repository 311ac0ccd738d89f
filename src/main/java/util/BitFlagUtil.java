/*
 * Tests, sets and clears bits in an int flag set, returning new values and never changing the
 * caller's variable.
 */
package util;

/**
 * Bit operations on int flag sets.
 */
public class BitFlagUtil {

    public static boolean hasFlag(int flags, int flag) {
        // Every bit of flag must be set, so a multi-bit mask matches only when all of its bits are
        // present; a flag of 0 always gives true.
        return (flags & flag) == flag;
    }

    public static boolean isSet(int flags, int flag) {
        return hasFlag(flags, flag);
    }

    public static int addFlag(int flags, int flag) {
        return flags | flag;
    }

    public static int addFlags(int flags, int flag) {
        return flags | flag;
    }

    public static int removeFlag(int flags, int flag) {
        // For example flags 0b0111 with flag 0b0010 gives 0b0101.
        return flags & ~flag;
    }

    public static int removeFlags(int flags, int flag) {
        return flags & ~flag;
    }
}
