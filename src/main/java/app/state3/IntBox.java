/*
 * Holds one final int, set once through the static create factory.
 */
package app.state3;

public class IntBox {
    private final int count;

    private IntBox(int countValue) {
        this.count = countValue;
    }

    public static IntBox create(int countValue) {
        return new IntBox(countValue);
    }
}
