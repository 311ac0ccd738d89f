/*
 * Single-method contract for objects whose work can be cancelled.
 */
package app.datasave;

public interface Cancelable {
    void cancel();
}
