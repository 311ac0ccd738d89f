package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Headers use BaseGroupViewHolder; footers stay plain RecyclerView.ViewHolder.
 */
public abstract class BaseGroupAdapter<VH extends RecyclerView.ViewHolder>
        extends SectionedAdapter<BaseGroupViewHolder, VH, RecyclerView.ViewHolder> {
}
