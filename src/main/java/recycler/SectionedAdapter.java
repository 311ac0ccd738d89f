/*
 * Flattens sections into a single run of RecyclerView positions: each section is one header, then
 * its items, then a footer when hasFooter says so. Four parallel arrays map every adapter position
 * to its section, item index and header or footer flag. They are rebuilt when the adapter is
 * attached and on every data observer event, and lazily by isHeader, isFooter and getItemViewType
 * if never built. onCreateViewHolder routes by view type alone, so subclasses' item types must
 * stay clear of the header and footer values.
 */
package recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by adapter position, like positionIndices, headerFlags and footerFlags; all four are
     * reallocated together and share the length itemCount.
     */
    private int[] sectionIndices = null;

    private int[] positionIndices = null;

    private boolean[] headerFlags = null;

    private boolean[] footerFlags = null;

    /**
     * Total positions from the last rebuild; it stays 0 until the first rebuild, so getItemCount
     * reports an empty list before attachment.
     */
    private int itemCount = 0;

    /**
     * The observer turns every notify call on this adapter into a full index rebuild, so the
     * arrays follow changes in section or item counts.
     */
    public SectionedAdapter() {
        registerAdapterDataObserver(new SectionObserver());
    }

    // Records, for every adapter position, its section, its item index and whether it is a header or footer.
    private void buildIndex() {
        int index = 0;
        int sectionCount = getSectionCount();
        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            // Headers and footers store item index 0; only the flags distinguish them from the
            // section's first item.
            setItemInfo(index++, true, false, sectionIndex, 0);

            for (int itemIndex = 0; itemIndex < getSectionItemCount(sectionIndex); itemIndex++) {
                setItemInfo(index++, false, false, sectionIndex, itemIndex);
            }

            if (hasFooter(sectionIndex)) {
                setItemInfo(index++, false, true, sectionIndex, 0);
            }
        }
    }

    private void setItemInfo(int index, boolean isHeader, boolean isFooter,
                             int sectionIndex, int itemIndex) {
        this.headerFlags[index] = isHeader;
        this.footerFlags[index] = isFooter;
        this.sectionIndices[index] = sectionIndex;
        this.positionIndices[index] = itemIndex;
    }

    /**
     * Count, allocate, then fill: buildIndex writes into arrays sized by countIndexSize, so
     * getSectionCount, getSectionItemCount and hasFooter must return the same values across one
     * rebuild or the fill overruns the arrays.
     */
    private void rebuildIndex() {
        this.itemCount = countIndexSize();
        allocateIndex(itemCount);
        buildIndex();
    }

    private void allocateIndex(int size) {
        this.sectionIndices = new int[size];
        this.positionIndices = new int[size];
        this.headerFlags = new boolean[size];
        this.footerFlags = new boolean[size];
    }

    // One header per section, its items, and an optional footer.
    private int countIndexSize() {
        int size = 0;
        int sectionCounc = getSectionCount();
        for (int sectionIndex = 0; sectionIndex < sectionCounc; sectionIndex++) {
            // Example: section 0 with 2 items and a footer, section 1 with none and no footer,
            // gives 4 + 1 = 5 positions, namely header, item 0, item 1, footer, then section 1's
            // header.
            size += getSectionItemCount(sectionIndex) + 1 +
                    (hasFooter(sectionIndex) ? 1 : 0);
        }
        return size;
    }

    protected abstract int getSectionCount();

    protected abstract boolean hasFooter(int sectionIndex);

    protected abstract H createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract F createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeader(H holder, int sectionIndex);

    protected abstract void bindItem(VH holder, int sectionIndex, int positionIndex);

    protected abstract void bindFooter(F holder, int sectionIndex);

    @Override
    public int getItemCount() {
        return itemCount;
    }

    protected abstract int getSectionItemCount(int sectionIndex);

    /**
     * Builds the index if it does not exist yet; position must be below itemCount or the array
     * lookup throws.
     */
    public boolean isHeader(int position) {
        if (headerFlags == null) {
            rebuildIndex();
        }
        return headerFlags[position];
    }

    public boolean isFooter(int position) {
        if (footerFlags == null) {
            rebuildIndex();
        }
        return footerFlags[position];
    }

    /**
     * Header is tested before footer, so a position flagged as both would be treated as a header.
     */
    @Override
    public int getItemViewType(int position) {
        if (sectionIndices == null) {
            rebuildIndex();
        }

        int sectionIndex = sectionIndices[position];
        int positionIndex = positionIndices[position];
        if (isHeader(position)) {
            return getHeaderViewType(sectionIndex);
        } else if (isFooter(position)) {
            return getFooterViewType(sectionIndex);
        } else {
            return getNormalViewType(sectionIndex, positionIndex);
        }
    }

    /**
     * Defaults are -1 for headers, -2 for footers and -3 for items.
     */
    protected int getHeaderViewType(int sectionIndex) {
        return -1;
    }

    protected int getFooterViewType(int sectionIndex) {
        return -2;
    }

    protected int getNormalViewType(int sectionIndex, int itemPosition) {
        return -3;
    }

    /**
     * Only -1 is recognised, so overriding getHeaderViewType to another value also needs this
     * overridden, or onCreateViewHolder creates an item holder for headers; isFooterViewType works
     * the same way with -2.
     */
    protected boolean isHeaderViewType(int viewType) {
        return viewType == -1;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == -2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuildIndex();
    }

    /**
     * Reads the arrays without the null check, so the index must already exist. The unchecked
     * casts assume the holder was created by the matching create method for this position's view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int sectionIndex = sectionIndices[position];
        int positionIndex = positionIndices[position];
        if (isHeader(position)) {
            bindHeader((H) holder, sectionIndex);
        } else if (isFooter(position)) {
            bindFooter((F) holder, sectionIndex);
        } else {
            bindItem((VH) holder, sectionIndex, positionIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderViewType(viewType)) {
            return createHeaderViewHolder(parent, viewType);
        } else if (isFooterViewType(viewType)) {
            return createFooterViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    static void onSourceChanged(SectionedAdapter adapter) {
        adapter.rebuildIndex();
    }

    /**
     * Every event, whatever its range, triggers a full rebuild rather than an incremental update.
     */
    class SectionObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            onSourceChanged(SectionedAdapter.this);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onSourceChanged(SectionedAdapter.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onSourceChanged(SectionedAdapter.this);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onSourceChanged(SectionedAdapter.this);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onSourceChanged(SectionedAdapter.this);
        }
    }
}
