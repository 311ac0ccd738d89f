/*
 * Abstract adapter for a reorderable list of albums that keeps the album list together with two
 * selection holders: one for whole albums and one for the images that subclasses supply through
 * getImageEntities. Drag moves rearrange the list in place, then write a copy of the new order to
 * the hidden-album database on a background executor. Select-all and clear update both holders and
 * then send one check-changed refresh. selectionStore and selectionManager are never assigned
 * here, so a subclass must set both before any selection or binding method runs. The second block
 * of methods only forwards to the first, so either set of names reaches the same code.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import app.database3.HideDbManager;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppPreferences;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ItemDragListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AlbumController extends BaseImageAdapter<RecyclerView.ViewHolder> implements ItemDragListener, SlidingSelectLayout.SlidingSelectListener {
    protected BaseActivity activity;

    protected boolean multiSelect;
    /**
     * The adapter owns this list and onItemMove reorders it in place; getItems and getGroups
     * return this same instance, so callers see moves at once.
     */
    protected final List<GroupEntity> groups = new ArrayList<>();
    protected SelectionManager2 selectionStore;
    protected SelectionManager selectionManager;
    protected RecyclerView recyclerView;
    protected  LayoutInflater inflater;
    protected androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
    /**
     * A null layout is ignored. Otherwise this adapter receives the layout's sliding callbacks,
     * and the image selection holder is given the same layout.
     */
    public void bindSlidingLayout(SlidingSelectLayout slidingLayout) {
        if (slidingLayout != null) {
            slidingLayout.setOnSlidingCheckListener(this);
            selectionManager.setSlidingLayout(slidingLayout);
        }
    }

    /**
     * Turns each holder on if it is off, then either clears it or fills it: the album holder with
     * every group, the image holder with getImageEntities(). Both holders are updated before the
     * single notifyCheckChanged, so the refresh sees both in their new state.
     */
    public void setAllSelected(boolean allSelected) {
        if (!selectionStore.isEnabled()) {
            selectionStore.setEnabled(true);
        }
        if (!allSelected) {
            selectionStore.clearSelection();
        } else {
            selectionStore.replaceSelected(groups);
        }
        if (!selectionManager.isEnabled()) {
            selectionManager.setEnabled(true);
        }
        if (!allSelected) {
            selectionManager.clearSelection();
        } else {
            selectionManager.replaceSelected(getImageEntities());
        }
        notifyCheckChanged();
    }

    public List<GroupEntity> getItems() {
        return groups;
    }

    public SelectionManager2 getSelectionStore() {
        return selectionStore;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @Override
    public abstract int getItemViewType(int position);

    public boolean isImageItem(int position) {
        // True only when the subclass reports view type 1 for this position.
        return getItemViewType(position) == 1;
    }

    @Override
    public boolean isImageViewType(int viewType) {
        return viewType == 2 || viewType == 3;
    }

    /**
     * Checks against the groups list, not the adapter count, so it takes list indexes 0..size-1.
     * This is why onItemMove shifts positions before calling it.
     */
    protected boolean isValidPosition(int position) {
        return position< groups.size() && position>-1;
    }

    public void attachRecyclerView(RecyclerView recyclerView, androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public abstract List<ImageEntity> getImageEntities();

    /**
     * Only switches both holders on and refreshes; it selects no items, unlike
     * setAllSelected(true).
     */
    public void selectAll() {
        this.selectionManager.setEnabled(true);
        this.selectionStore.setEnabled(true);
        notifyCheckChanged();
    }

    /**
     * Switches both holders off without calling clearSelection on either, then refreshes the check
     * state.
     */
    public void deselectAll() {
        this.selectionManager.setEnabled(false);
        this.selectionStore.setEnabled(false);
        notifyCheckChanged();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // adapter positions are one ahead of the list because of the leading item
        fromPosition = fromPosition-1;
        toPosition  = toPosition-1;
        // The album is moved by swapping neighbours step by step, which shifts every item in
        // between by one place. Example: adapter positions 2 to 4 become list indexes 1 to 3;
        // swaps (1,2) then (2,3) carry the album from index 1 to index 3 and pull the albums at 2
        // and 3 back to 1 and 2. The leading item at adapter position 0 maps to -1 and leaves the
        // list untouched.
        if (isValidPosition(fromPosition) && isValidPosition(toPosition)){
            // 交换数据位置
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap( groups, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap( groups, i, i - 1);
                }
            }

            // The background write gets a copy, so later drag moves on the UI thread do not change
            // the list while it is being saved.
            final List<GroupEntity> snapshot = new ArrayList<>(groups);
            ThreadPools.getPrimaryExecutor().execute(()->{
                persistSelection(snapshot);
            });
        }
    }

    private void persistSelection() {
        persistSelection(groups);
    }

    /**
     * Saves the albums in the given order and records private-folder sort type 4. When called from
     * onItemMove it runs on the primary executor, not the UI thread.
     */
    private void persistSelection(List<GroupEntity> albums) {
        HideDbManager.getInstance().insertAlbums(albums);
        AppPreferences.getInstance().setPrivateFolderSortType(4);
    }

    // ---- the names app.gallery.ui2.AllPhotosPage uses ----

    public boolean isSelectable(int position) {
        // Delegates to isDraggable, so selectable and draggable positions are the same set.
        return isDraggable(position);
    }

    public List<ImageEntity> getImageList() {
        return getImageEntities();
    }

    public List<GroupEntity> getGroups() {
        return getItems();
    }

    public SelectionManager2 getGroupSelector() {
        return selectionStore;
    }

    public SelectionManager getImageSelector() {
        return selectionManager;
    }

    public void setSlidingLayout(SlidingSelectLayout slidingLayout) {
        bindSlidingLayout(slidingLayout);
    }

    public void setupTouch(RecyclerView recyclerView, androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper) {
        attachRecyclerView(recyclerView, itemTouchHelper);
    }

    public void enterSelectMode() {
        selectAll();
    }

    public void exitSelectMode() {
        deselectAll();
    }

    /**
     * true selects every album and image; false clears both. This differs from the no-argument
     * selectAll, which only switches selection on.
     */
    public void selectAll(boolean selectAll) {
        setAllSelected(selectAll);
    }
}
