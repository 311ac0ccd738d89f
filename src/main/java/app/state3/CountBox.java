/*
 * Holds one int count. Both the public constructor and create build it, and only getCount reads
 * it.
 */
package app.state3;

public class CountBox {
    private int count;

    public CountBox(int countValue) {
        this.count = countValue;
    }

    public static CountBox create(int countValue) {
        return new CountBox(countValue);
    }

    public int getCount() {
        return count;
    }
}
