/*
 * Declares int index constants and int arrays as public static final values with no logic. final
 * fixes only each array reference: the elements can still be changed at runtime, and any such
 * change is seen by every reader of the shared array.
 */
package app.resources4;

public final class StyleableResources {

    public static final int indexZero = 0x00000000;
    public static final int indexOne = 0x00000001;
    public static final int indexTwo = 0x00000002;

    public static final int[] attrsA = {
        0x010101a5, 0x0101031f, 0x01010647, 0x7f04004d,
        0x7f0402e5
    };
    public static final int[] attrsB = {
        0x7f040255, 0x7f040256, 0x7f040257, 0x7f040258,
        0x7f040259, 0x7f04025a, 0x7f04025b
    };
    /**
     * A second set of index constants that reuses the values 0 and 1, the same as indexZero and
     * indexOne.
     */
    public static final int altIndexZero = 0x00000000;
    public static final int altIndexOne = 0x00000001;
    public static final int[] attrsC = {
        0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
        0x01010570, 0x7f040253, 0x7f04025c, 0x7f04025d,
        0x7f04025e, 0x7f040600
    };
    public static final int[] attrsD = {
        0x01010003, 0x010100d0, 0x010100d1
    };
    public static final int[] attrsH = {
        0x01010003, 0x010100d1
    };
    public static final int[] attrsK = {
        0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
        0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
        0x01010510, 0x01010511, 0x01010512, 0x01010513
    };
    public static final int[] attrsL = {
        0x010101a5, 0x01010514
    };
}
