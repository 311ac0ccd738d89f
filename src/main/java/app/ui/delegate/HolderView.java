/*
 * Wraps an inflated item view as a RecyclerView holder; `create` inflates a layout against the
 * parent and returns the holder that `MultiTypeAdapter` binds through its delegates.
 */
package app.ui.delegate;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class HolderView extends RecyclerView.ViewHolder {


    private View view;

    private SparseArray<View> views;

    public HolderView(Context context, View itemView) {
        super(itemView);
        view = itemView;
        views = new SparseArray<View>();
    }

    public static HolderView create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches item views itself, while passing the
        // parent still lets the layout's root params be resolved against it.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new HolderView(context, itemView);
    }

    public View getView() {
        return view;
    }
}
