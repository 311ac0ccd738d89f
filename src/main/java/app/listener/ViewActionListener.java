/*
 * Listener that receives a view and an action string; its signature matches ViewActionCallback.
 */
package app.listener;

import android.view.View;

public interface ViewActionListener {

    void onViewAction(View view, String action);
}
