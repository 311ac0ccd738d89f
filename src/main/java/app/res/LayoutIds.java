package app.res;

/**
 * Each constant name carries its value in hex after the prefix, and the decimal on the right must
 * equal that hex. For example, 0x7f03000b is 0x7f000000 (2130706432) plus 0x030000 (196608) plus
 * 0x0b (11), which gives 2130903051.
 */
public final class LayoutIds {
    /**
     * These are compile-time constants, so callers get the number copied into their own code.
     * After changing a value, recompile every user of it.
     */
    public static final int layout7f03000b = 2130903051;
    public static final int layout7f03000c = 2130903052;
}
