/*
 * Renames SectionedAdapter's abstract steps to an on-prefixed set that subclasses implement. It
 * fixes the header holder to BaseGroupViewHolder and the footer holder to the plain
 * RecyclerView.ViewHolder, leaving only the item holder type open. Each SectionedAdapter hook here
 * just forwards its arguments to the matching method, so section layout, view-type routing and
 * binding order still come entirely from SectionedAdapter. getSectionCount is not forwarded and is
 * still implemented directly by subclasses.
 */
package recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseGroupAdapter<VH extends RecyclerView.ViewHolder>
        extends SectionedAdapter<BaseGroupViewHolder, VH, RecyclerView.ViewHolder> {

    // The group adapters name SectionedAdapter's steps in these forms.
    protected abstract int getItemCountInSection(int section);

    protected abstract boolean isFooterVisible(int section);

    protected abstract BaseGroupViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(BaseGroupViewHolder holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section);

    /**
     * Defaults to SectionedAdapter's own normal type, -3. Subclasses may override it to give items
     * several view types, but must not return -1 or -2, which onCreateViewHolder routes to header
     * and footer creation instead.
     */
    protected int getItemViewType(int section, int position) {
        return super.getNormalViewType(section, position);
    }

    @Override
    protected int getNormalViewType(int sectionIndex, int itemPosition) {
        return getItemViewType(sectionIndex, itemPosition);
    }

    @Override
    protected int getSectionItemCount(int sectionIndex) {
        return getItemCountInSection(sectionIndex);
    }

    @Override
    protected boolean hasFooter(int sectionIndex) {
        return isFooterVisible(sectionIndex);
    }

    @Override
    protected BaseGroupViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return onCreateHeaderViewHolder(parent, viewType);
    }

    @Override
    protected VH createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return onCreateFooterViewHolder(parent, viewType);
    }

    @Override
    protected void bindHeader(BaseGroupViewHolder holder, int sectionIndex) {
        onBindHeaderViewHolder(holder, sectionIndex);
    }

    @Override
    protected void bindItem(VH holder, int sectionIndex, int positionIndex) {
        onBindItemViewHolder(holder, sectionIndex, positionIndex);
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int sectionIndex) {
        onBindFooterViewHolder(holder, sectionIndex);
    }
}
