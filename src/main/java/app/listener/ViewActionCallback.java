/*
 * Callback that receives a view together with a string naming the action taken on it.
 */
package app.listener;

import android.view.View;

public interface ViewActionCallback {
    void onViewAction(View view, String action);
}
