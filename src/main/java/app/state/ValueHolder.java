/*
 * Holds an int that reads 0 until setValue runs, plus a flag recording that it has run.
 */
package app.state;

public class ValueHolder {
    private boolean hasValue;
    private int value;

    public int getValue() {
        return value;
    }

    public boolean isSet() {
        return hasValue;
    }

    public void setValue(int i) {
        this.hasValue = true;
        this.value = i;
    }
}
