/*
 * Flattens sections into one RecyclerView position space, where each section is a header row
 * followed by its item rows. Subclasses supply section and item counts, and they create and bind
 * the holders. locate maps a flat position to a section and item pair, with item -1 meaning the
 * header, and that pair drives both the view type and which bind method is called. Results are
 * memoized in sectionCache, so after counts change the cache has to be cleared through clearCache
 * or reloadData before the list is queried again.
 */
package app.adapter2;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * Keys are flat positions mapped to {section, item}. The key -10 holds the total row count in
     * element 0 and cannot clash with a position, since positions are never negative.
     */
    private final SparseArray<int[]> sectionCache = new SparseArray<>();

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int section);

    public abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(VH holder, int section, List<Object> payloads);

    public abstract void onBindItemViewHolder(VH holder, int section, int position, List<Object> payloads);

    @Override
    public int getItemCount() {
        // Counts one header per section plus its items; for sections of 2 and 3 items this gives 2
        // + 5 = 7.
        int[] sectionInfo = sectionCache.get(-10);
        if (sectionInfo == null) {
            int sections = getSectionCount();
            int items = 0;
            for (int i = 0; i < sections; i++) {
                items += getItemCountInSection(i);
            }
            sectionInfo = new int[2];
            sectionInfo[0] = sections + items;
            sectionCache.put(-10, sectionInfo);
        }
        return sectionInfo[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] info = locate(position);
        if (info[1] == -1) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The subclass receives the same viewType, so header holders get 1 and item holders 2.
        if (viewType == VIEW_TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] info = locate(position);
        int section = info[0];
        int item = info[1];
        // The type is read from the holder, which RecyclerView set from getItemViewType, so it is
        // not recomputed here.
        if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
            // This variant passes null payloads, so subclass bind methods must accept null as well
            // as a list.
            onBindHeaderViewHolder(holder, section, null);
        } else {
            onBindItemViewHolder(holder, section, item, null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] info = locate(position);
        int section = info[0];
        int item = info[1];
        if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
            onBindHeaderViewHolder(holder, section, payloads);
        } else {
            onBindItemViewHolder(holder, section, item, payloads);
        }
    }

    protected void clearCache() {
        sectionCache.clear();
    }

    /**
     * Walks the sections while start holds the flat position of the current header. With sections
     * of 2 and 3 items: position 0 gives {0,-1} and 2 gives {0,1}. For position 3, 3-0-1=2 is not
     * below 2, so start becomes 3 and the result is {1,-1}; position 5 gives {1,1}. A position
     * past the end matches nothing and is cached as {0,0}.
     */
    public int[] locate(int globalPosition) {
        int[] info = sectionCache.get(globalPosition);
        if (info == null) {
            info = new int[2];
            int sections = getSectionCount();
            int start = 0;
            for (int section = 0; section < sections; section++) {
                if (globalPosition == start) {
                    info[0] = section;
                    info[1] = -1;
                    break;
                }
                int itemCount = getItemCountInSection(section);
                int itemIndex = globalPosition - start - 1;
                if (itemIndex < itemCount) {
                    info[0] = section;
                    info[1] = itemIndex;
                    break;
                }
                start += itemCount + 1;
            }
            sectionCache.put(globalPosition, info);
            return info;
        }
        return info;
    }

    public void reloadData() {
        clearCache();
        notifyDataSetChanged();
    }

    /**
     * Returns the flat position of a section's header as the sum of items+1 over earlier sections;
     * with sections of 2 and 3 items, section 1 starts at 3. It does not use the cache.
     */
    protected int getFlatOffset(int section) {
        int offset = 0;
        int totalSections = getSectionCount();
        for (int i = 0; i < totalSections; i++) {
            if (i < section) {
                offset += getItemCountInSection(i) + 1;
            }
        }
        return offset;
    }
}
