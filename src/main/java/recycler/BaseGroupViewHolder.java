/*
 * A view holder that looks up its title TextView once, by the given resource id, when it is
 * constructed.
 */
package recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseGroupViewHolder extends RecyclerView.ViewHolder {

    protected TextView titleView = null;

    public BaseGroupViewHolder(View itemView, int titleResId) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(titleResId);
    }
}
