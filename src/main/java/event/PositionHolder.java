/*
 * Holds one final public int index, built only through of().
 */
package event;

public class PositionHolder {
    public final int index;

    private PositionHolder(int index) {
        this.index = index;
    }

    public static PositionHolder of(int index) {
        return new PositionHolder(index);
    }
}
