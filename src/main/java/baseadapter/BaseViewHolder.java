/*
 * Routes a row's taps to one listener given at construction; with a null listener clicks do
 * nothing and long clicks return false, so they count as not handled.
 */
package baseadapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.ItemEventListener;

/**
 * Holder whose row reports clicks and long clicks to the adapter's ItemEventListener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final ItemEventListener listener;

    public BaseViewHolder(View itemView, ItemEventListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed, and the
            // listener gets that value as it is.
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }
}
