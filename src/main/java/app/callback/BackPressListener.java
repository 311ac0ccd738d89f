/*
 * Single-method callback that receives a back-press notification.
 */
package app.callback;

public interface BackPressListener {
    void onBackPressed();
}
