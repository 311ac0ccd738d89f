/*
 * A mutable holder for an operation's value, which is null after a failure.
 */
package app.database4;

public class DBResult<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
