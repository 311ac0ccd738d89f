package constpool;

import descriptor.ConstantType;
import textutil.BaseBottomSheet;

/**
 * A constant pool element holding a {@code short} value.
 */
public final class ShortConstant extends TextTab {
    /** {@code non-null;} object representing the {@code short} value {@code 0} */
    public static final ShortConstant ZERO = of((short) 0);

    /**
     * Returns an instance corresponding to the given value.
     *
     * @param value the value
     * @return {@code non-null;} the corresponding instance
     */
    public static ShortConstant of(short value) {
        // Every call creates a new instance and nothing is cached, so compare with equals, not ==,
        // even against ZERO.
        return new ShortConstant(value);
    }

    /**
     * Constructs an instance.
     *
     * @param value the value
     */
    private ShortConstant(short value) {
        super(value);
    }

    /** {@inheritDoc} */
    @Override
    public String toDisplayString() {
        return Integer.toString(getIntValue());
    }

    /** {@inheritDoc} */
    @Override
    public String getKindName() {
        return "short";
    }

    /** {@inheritDoc} */
    @Override
    public ConstantType getType() {
        return ConstantType.SHORT;
    }

    @Override
    public String toString() {
        int value = getIntValue();
        // Shows the value twice, first in hex and then in decimal.
        return "short{0x" + BaseBottomSheet.toHex(value) + " / " + value + '}';
    }
}
