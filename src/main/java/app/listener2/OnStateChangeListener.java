/*
 * Callback that receives an int result code.
 */
package app.listener2;

public interface OnStateChangeListener {
    void onResult(int resultCode);
}
