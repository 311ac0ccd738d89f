/*
 * Callbacks for a click, long click and touch on a RecyclerView item, each receiving the holder,
 * the view hit and its position.
 */
package app.ui.callback;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemEventListener {

    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position);

    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);

    public boolean onItemTouch(RecyclerView.ViewHolder holder, View v, int position, MotionEvent event);
}
