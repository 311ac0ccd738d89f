/*
 * Drives a RecyclerView grid of image entities with an optional block of leading header rows:
 * positions below getHeaderCount() are headers, and the rest map into items after that count is
 * subtracted. Each position's view type comes from its entity: type 1 when isSelected() is true or
 * no entity is found, otherwise 2. That type picks both the holder factory in onCreateViewHolder
 * and the bind hook in onBindViewHolder. When attached to a GridLayoutManager it installs a span
 * lookup so type-1 rows fill a whole row while headers and type-2 cells share rows.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.GridConfig;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.MultiSelectListener;
import com.prisario.gallery.view.recyclerview.SpanProvider;
import com.prisario.gallery.view.recyclerview.fastscroll.FastScrollSectionProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements MultiSelectListener, SpanProvider, FastScrollSectionProvider {

    /**
     * Backing data in display order, without headers; the index of an entry is its adapter
     * position minus getHeaderCount(). Nothing in this class adds to it.
     */
    protected final List<BaseImageEntity> items = new ArrayList<>();

    /**
     * Gives the entity's path as the fast-scroll section label. Headers, out-of-range positions,
     * failed lookups and empty paths all give an empty string.
     */
    @Override
    public String getSectionName(final int position) {
        boolean header = isHeaderPosition(position);
        String name = "";
        // Bounds are checked against items.size() plus the header count before the header offset
        // is removed. Any lookup failure leaves an empty name.
        if (!header && position >= 0 && position < items.size() + getHeaderCount()) {
            int index = position - getHeaderCount();
            String path = "";
            try {
                path = items.get(index).getPath();
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(path)) {
                name = path;
            }
        }
        return name;
    }

    public abstract VH createItemHolder(ViewGroup parent, int viewType);

    /**
     * getItemViewType returns this same value for header positions, so the two must stay equal.
     */
    protected boolean isHeaderViewType(int viewType) {
        return viewType == 19491001;
    }

    /**
     * Type 1 is what getItemViewType gives to entities whose isSelected() is true and to positions
     * with no entity; onCreateViewHolder sends it to createItemHolder.
     */
    public boolean isImageViewType(int viewType) {
        return viewType == 1;
    }

    /**
     * Headers occupy positions 0 to getHeaderCount()-1. With the default count of 0, only negative
     * positions count as headers.
     */
    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    protected int getHeaderCount() {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; other layout managers are left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int columnCount = gridLayoutManager.getSpanCount();
            // With headers, the grid is widened to header count × columns so headers and cells
            // divide it evenly. For example, 3 columns and 2 headers give 6 spans: each header
            // takes 3 (two per row), each type-2 cell takes 2 (three per row) and a type-1 row
            // takes all 6.
            if (getHeaderCount() > 0) {
                gridLayoutManager.setSpanCount(getHeaderCount() * columnCount);
            }
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position)) {
                        return gridLayoutManager.getSpanCount() / getHeaderCount();
                    } else if (isImageItem(position)) {
                        // Type-1 rows take the whole current span count.
                        return gridLayoutManager.getSpanCount();
                    }
                    // columnCount is the span count captured before widening, so this gives each
                    // type-2 cell getHeaderCount() spans.
                    if (getHeaderCount() > 0) {
                        return gridLayoutManager.getSpanCount() / columnCount;
                    }
                    // Without headers, each type-2 cell takes one span of the unchanged column
                    // count.
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Header positions are bound as headers only. Other positions are bound as items with the
        // header offset removed; the getItemViewType try/catch maps a missing entity to type 1.
        if (isHeaderPosition(position)) {
            bindHeader(holder, position, null);
        } else if (isImageItem(position)) {
            // The non-payload bind passes an empty list rather than null, so bind hooks can test
            // isEmpty() without a null check.
            bindImageItem(holder, position - getHeaderCount(), new ArrayList<>());
        } else {
            bindImage(holder, position - getHeaderCount(), new ArrayList<>());
        }
    }

    /**
     * Receives RecyclerView's payload list, such as the "check" payload from refreshChecked, so
     * subclasses can apply partial updates.
     */
    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (isHeaderPosition(position)) {
            bindHeader(holder, position, payloads);
        } else if (isImageItem(position)) {
            bindImageItem(holder, position - getHeaderCount(), payloads);
        } else {
            bindImage(holder, position - getHeaderCount(), payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header holders come from createHeaderHolder, which returns null in this class.
        if (isHeaderViewType(viewType)) {
            return createHeaderHolder(parent, viewType);
        } else if (isImageViewType(viewType)) {
            return createItemHolder(parent, viewType);
        } else {
            return createImageHolder(parent, viewType);
        }
    }

    /**
     * Header binding does nothing here.
     */
    protected void bindHeader(VH holder, int position, List<Object> payloads) {

    }

    /** Binds a single image (view type 2); subclasses override this or onBindImageViewHolder. */
    public void bindImage(VH holder, int position, List<Object> payloads) {
        onBindImageViewHolder(holder, position, payloads);
    }

    public void onBindImageViewHolder(VH holder, int position, List<Object> payloads) {
    }

    /** Binds a full-width group row (view type 1); subclasses override this or onBindHeaderViewHolder. */
    public void bindImageItem(VH holder, int position, List<Object> payloads) {
        onBindHeaderViewHolder(holder, position, payloads);
    }

    public void onBindHeaderViewHolder(VH holder, int position, List<Object> payloads) {
    }

    /**
     * Header positions get the header type. Other positions look up items at position minus the
     * header count; a failed lookup leaves item null, which maps to type 1 just like an entity
     * whose isSelected() is true.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 19491001;
        }
        int headerPosition = position - getHeaderCount();
        BaseImageEntity item = null;
        try {
            item = items.get(headerPosition);
        } catch (Exception ignored) {
        }
        return item == null || item.isSelected() ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size() + getHeaderCount();
    }

    public abstract VH createImageHolder(ViewGroup parent, int viewType);

    protected VH createHeaderHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public boolean isImageItem(int position) {
        // The span lookup and both bind paths route on this check.
        return getItemViewType(position) == 1;
    }

    /**
     * Turns the entity's positive getType() value into a row count at GridConfig's column count,
     * rounding up: type 7 with 3 columns gives ceil(7/3.0) = 3. Header or out-of-range positions,
     * non-positive types and any exception give -1.
     */
    @Override
    public int getSpanCount(int pos) {
        int position = pos - getHeaderCount();
        if (position >= 0 && position < items.size()) {
            try {
                int groupIndex = items.get(position).getType();
                if (groupIndex > 0) {
                    return (int) Math.ceil(groupIndex * 1.0f / GridConfig.getInstance().getColumnCount());
                }
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /**
     * Collects, in order, the entities that are not type 1, cast to ImageEntity. An exception such
     * as a failed cast ends the loop, and what was gathered up to that point is returned.
     */
    public List<ImageEntity> getImageEntities() {
        List<ImageEntity> images = new ArrayList<>();
        try {
            for (BaseImageEntity item : items) {
                if (!item.isSelected()) {
                    images.add((ImageEntity) item);
                }
            }
        } catch (Exception ignored) {
        }
        return images;
    }

    /**
     * Counts the same entities that getImageEntities would return, without casting them.
     */
    public int countImages() {
        int count = 0;
        try {
            for (BaseImageEntity item : items) {
                if (!item.isSelected()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Counts non-type-1 entities whose isLocked() is true. countUnlocked counts the rest, so the
     * two sum to countImages() when every such entity is an ImageEntity.
     */
    public int countLocked() {
        int count = 0;
        try {
            for (BaseImageEntity item : items) {
                if (!item.isSelected() && (((ImageEntity) item).isLocked())) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    public int countUnlocked() {
        int count = 0;
        try {
            for (BaseImageEntity item : items) {
                if (!item.isSelected() && (!((ImageEntity) item).isLocked())) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    public void refreshChecked() {
        // Marks every position, headers included, as changed with the "check" payload, so the
        // payload overload of onBindViewHolder runs instead of a full rebind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public int indexOfImage(ImageEntity image) {
        // Returns an index into items, not an adapter position; add getHeaderCount() to get the
        // position. It is matched by equals() and is -1 when absent.
        return items.indexOf(image);
    }

    public void notifyCheckChanged() {
        // Delegates to refreshChecked.
        refreshChecked();
    }
}
