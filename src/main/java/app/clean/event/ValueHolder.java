/*
 * Holds an int set at construction, with a read-only getter.
 */
package app.clean.event;

public class ValueHolder<T> {

    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
