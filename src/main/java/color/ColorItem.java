/*
 * Colour choice compared by value. equals matches type, value and the colors array by content,
 * with null equal to null. hashCode mixes the same three fields, so equal items hash alike and
 * work in sets, maps and list lookups.
 */
package color;

import java.util.Arrays;

/**
 * A colour choice: type 0 a single colour (value), type 1 a gradient (colors).
 */
public class ColorItem {
    private final int type;
    private final int value;
    private final int[] colors;

    public ColorItem(int type, int value) {
        this(type, value, null);
    }

    public ColorItem(int type, int value, int[] colors) {
        this.type = type;
        this.value = value;
        this.colors = colors;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Same as getValue. For a gradient this is the value passed in, not a colour taken from
     * colors.
     */
    public int getColor() {
        return value;
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColorItem)) return false;
        ColorItem other = (ColorItem) o;
        return type == other.type && value == other.value && Arrays.equals(colors, other.colors);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * type + value) + Arrays.hashCode(colors);
    }
}
