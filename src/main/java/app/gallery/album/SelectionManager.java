/*
 * Tracks which images of a screen are selected, in the order they were picked. It also holds the
 * full image list the selection is drawn from and a select-mode flag. setSelected,
 * updateSelection, replaceSelected, clearSelection and their aliases each end by reporting the new
 * count to the single listener. toggleSelect also fires the redraw chain, and setEnabled forwards
 * the mode to an optional SlidingSelectLayout and to the listener. When the screen's images
 * change, syncItems replaces the item list and drops selections that are no longer present.
 * getSelected returns the live list, not a copy.
 */
package app.gallery.album;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectionManager {
    private SlidingSelectLayout slidingLayout;
    /**
     * Ordered by selection time: re-selecting an entity moves it to the end, which getLastSelected
     * relies on.
     */
    private List<ImageEntity> selected = new ArrayList<>();
    private boolean enabled;
    private ImageSelectListener listener;
    /**
     * Source list for the no-argument selectAll; only setImages replaces it, and selection changes
     * never touch it.
     */
    private List<ImageEntity> items = new ArrayList<>();
    /**
     * Defaults to true; when false, select() clears the list before adding.
     */
    private boolean multiSelect = true;

    // Returns the entries of source that are not contained in excluded, keeping their order.
    private List<ImageEntity> difference(List<ImageEntity> source, List<ImageEntity> excluded) {
        // Set lookup keeps this linear in the two sizes. The result is a LinkedList, which
        // updateSelection stores as the new selection.
        List<ImageEntity> result = new LinkedList<>();
        Set<ImageEntity> set = new HashSet<>(excluded);
        for (ImageEntity value : source) {
            if (!set.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Reports the current selection size; this is the only place the count callback is sent from.
     */
    public void notifyCountChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(this.selected.size());
        }
    }

    private void notifyListenerChanged() {
        if (this.listener != null) {
            this.listener.onSelectionChanged();
        }
    }

    /**
     * Does not leave select mode; only setEnabled changes the mode.
     */
    public void clearSelection() {
        this.selected.clear();
        notifyCountChanged();
    }

    public List<ImageEntity> getSelected() {
        return this.selected;
    }

    /**
     * Null when nothing is selected.
     */
    public ImageEntity getLastSelected() {
        if (this.selected.size() > 0) {
            return this.selected.get(this.selected.size() - 1);
        }
        return null;
    }

    /**
     * Tests each selected entity's own checked flag, not membership; with nothing selected the
     * loop never runs and the result is true.
     */
    public boolean isAllChecked() {
        for (ImageEntity entity : this.selected) {
            if (!entity.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setSlidingLayout(SlidingSelectLayout selectLayout) {
        this.slidingLayout = selectLayout;
    }

    public void setListener(ImageSelectListener imageSelectListener) {
        this.listener = imageSelectListener;
    }

    /**
     * The sliding layout is switched first, then leaving the mode empties the selection, then the
     * listener is told. The emptying sends no count callback, so the listener learns of it only
     * through onEnabledChanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.slidingLayout != null) {
            this.slidingLayout.setSelectorEnable(enabled);
        }
        if (!enabled) {
            this.selected.clear();
        }
        if (this.listener != null) {
            this.listener.onEnabledChanged(enabled);
        }
    }

    /**
     * Null is reported as unselected without searching; otherwise membership follows ImageEntity's
     * equals.
     */
    public boolean isSelected(ImageEntity imageEntity) {
        if (imageEntity == null) {
            return false;
        }
        return this.selected.contains(imageEntity);
    }

    /**
     * True when every entry of paths is selected: an empty list gives true and null gives false.
     * The HashSet copy relies on ImageEntity's hashCode agreeing with equals.
     */
    public boolean containsAllSelected(List<ImageEntity> paths) {
        if (paths == null) {
            return false;
        }
        Set<ImageEntity> selectedSet = new HashSet<>(this.selected);
        return selectedSet.containsAll(paths);
    }

    /**
     * Removing first keeps each entity once and moves a re-selected one to the end. With [A,B],
     * setSelected(A,true) gives [B,A], and setSelected(A,false) gives [B].
     */
    public void setSelected(ImageEntity entity, boolean selected) {
        this.selected.remove(entity);
        if (selected) {
            this.selected.add(entity);
        }
        notifyCountChanged();
    }

    /**
     * Drops every entry of paths, then appends them all in the given order when selected is true.
     * Selection [A,B,C] with paths [B,D] gives [A,C,B,D] for true and [A,C] for false. Duplicates
     * inside paths are appended as they are.
     */
    public void updateSelection(List<ImageEntity> paths, boolean selected) {
        this.selected = difference(this.selected, paths);
        if (selected) {
            this.selected.addAll(paths);
        }
        notifyCountChanged();
    }

    /**
     * Same list change as setSelected, followed by onSelectionChanged after the count callback.
     */
    public void toggleSelect(ImageEntity entity, boolean selected) {
        this.selected.remove(entity);
        if (selected) {
            this.selected.add(entity);
        }
        notifyCountChanged();
        notifyListenerChanged();
    }

    /**
     * Survivors keep their current order; a null paths throws NullPointerException from the
     * HashSet constructor.
     */
    public void retainSelected(List<ImageEntity> paths) {
        Set<ImageEntity> validSet = new HashSet<>(paths);

        List<ImageEntity> filteredSelected = new ArrayList<>();

        for (ImageEntity entity : this.selected) {
            if (validSet.contains(entity)) {
                filteredSelected.add(entity);
            }
        }

        replaceSelected(filteredSelected);
    }

    /**
     * Precondition: newSelected must not be the selection list itself, since clearing first would
     * empty it too.
     */
    public void replaceSelected(List<ImageEntity> newSelected) {
        this.selected.clear();
        this.selected.addAll(newSelected);
        notifyCountChanged();
    }

    // The names below are the same operations under the names the screens call them by.

    public boolean isSelectMode() {
        return isEnabled();
    }

    public boolean isInSelectionMode() {
        return isEnabled();
    }

    public void setSelectMode(boolean enabled) {
        setEnabled(enabled);
    }

    public List<ImageEntity> getSelectedImages() {
        return getSelected();
    }

    public List<ImageEntity> getSelectedItems() {
        return getSelected();
    }

    public List<ImageEntity> getSelection() {
        return getSelected();
    }

    public boolean hasSelection() {
        return !this.selected.isEmpty();
    }

    /** The most recently selected image, or null. */
    public ImageEntity getCurrentImage() {
        return getLastSelected();
    }

    /** True when every selected image is checked (marked); true for an empty selection. */
    public boolean isMediaOnly() {
        return isAllChecked();
    }

    /** Every selected image is a favourite, so the footer's mark toggle removes the mark. */
    public boolean isInTrash() {
        return isAllChecked();
    }

    public boolean isAllSelected() {
        return isAllChecked();
    }

    public boolean isAllSelected(List<ImageEntity> images) {
        return containsAllSelected(images);
    }

    /** With multi-select off, selecting an image drops the one selected before. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * In single-select mode a true request clears the list first and setSelected then appends,
     * leaving exactly one image. A false request only removes.
     */
    public void select(ImageEntity entity, boolean selected) {
        if (selected && !multiSelect) {
            this.selected.clear();
        }
        setSelected(entity, selected);
    }

    public void selectAll(List<ImageEntity> images) {
        updateSelection(images, true);
    }

    /**
     * Passes a copy of items, so the selection never shares the item list.
     */
    public void selectAll() {
        updateSelection(new ArrayList<>(items), true);
    }

    public void selectImages(List<ImageEntity> images) {
        updateSelection(images, true);
    }

    public void setSelected(List<ImageEntity> images, boolean selected) {
        updateSelection(images, selected);
    }

    /**
     * The copy is taken before replaceSelected clears, so even the list returned by getSelected
     * survives being passed here.
     */
    public void setSelected(List<ImageEntity> images) {
        replaceSelected(new ArrayList<>(images));
    }

    public void setSelection(List<ImageEntity> images) {
        setSelected(images);
    }

    public void setSelectedItems(List<ImageEntity> images) {
        setSelected(images);
    }

    /** The images the selection is made from (all images of the screen). */
    public void setImages(List<ImageEntity> images) {
        // Stores a copy, so later changes to the caller's list do not affect the no-argument
        // selectAll.
        this.items = new ArrayList<>(images);
    }

    public void setItems(List<ImageEntity> images) {
        setImages(images);
    }

    public List<ImageEntity> getImages() {
        return items;
    }

    /** The images changed: keep only the selected ones still among them. */
    public void syncItems(List<ImageEntity> images) {
        // Sends one count callback through replaceSelected even when no selection was dropped.
        setImages(images);
        retainSelected(images);
    }

    public void updateImages(List<ImageEntity> images) {
        syncItems(images);
    }

    public void refreshSelection(List<ImageEntity> images) {
        syncItems(images);
    }

    public void notifyChanged() {
        notifyCountChanged();
    }

    public void attachSlidingLayout(SlidingSelectLayout selectLayout) {
        setSlidingLayout(selectLayout);
    }

    public void setSlidingSelectLayout(SlidingSelectLayout selectLayout) {
        setSlidingLayout(selectLayout);
    }

    /** A date or place group counts as selected when all of its images are. */
    public boolean isGroupSelected(List<ImageEntity> groupImages) {
        // Null or empty groups count as unselected, unlike containsAllSelected, which gives true
        // for an empty list.
        return groupImages != null && !groupImages.isEmpty() && containsAllSelected(groupImages);
    }

    /**
     * Deselecting removes all of the group's images; selecting appends them after the other
     * selections.
     */
    public void selectGroup(List<ImageEntity> groupImages, boolean selected) {
        updateSelection(groupImages, selected);
    }

    public void addListener(ImageSelectListener imageSelectListener) {
        setListener(imageSelectListener);
    }

    /**
     * Told of selection changes. The screens implement these under several names; each name falls
     * through to the next, so overriding any one of a row is enough.
     */
    public interface ImageSelectListener {
        /**
         * Count chain: onCountChanged, onSelectedCountChange, onSelectionCountChanged, then
         * onSelectCountChanged. Overriding an earlier link stops the later ones unless the
         * override calls through.
         */
        default void onCountChanged(int count) {
            onSelectedCountChange(count);
        }

        default void onSelectedCountChange(int count) {
            onSelectionCountChanged(count);
        }

        default void onSelectionCountChanged(int count) {
            onSelectCountChanged(count);
        }

        default void onSelectCountChanged(int count) {
        }

        /**
         * Mode chain: onEnabledChanged, onSelectModeChange, onSelectModeChanged, then
         * onModeChanged and onEmptyChanged. Leaving the mode also calls onCancel after
         * onModeChanged.
         */
        default void onEnabledChanged(boolean enabled) {
            onSelectModeChange(enabled);
        }

        default void onSelectModeChange(boolean enabled) {
            onSelectModeChanged(enabled);
        }

        default void onSelectModeChanged(boolean enabled) {
            onModeChanged(enabled);
            if (!enabled) {
                onCancel();
            }
        }

        default void onModeChanged(boolean enabled) {
            onEmptyChanged(enabled);
        }

        /** Select mode was left. */
        default void onCancel() {
        }

        /**
         * Redraw chain fired only from toggleSelect: onSelectionChanged, onDataRefresh, then
         * refreshChecked.
         */
        default void onSelectionChanged() {
            onDataRefresh();
        }

        default void onDataRefresh() {
            refreshChecked();
        }

        /** (gallery-app) ScanResultActivity's names: redraw the check marks; select mode entered or left. */
        default void refreshChecked() {
        }

        /**
         * Receives the select-mode flag passed along by onModeChanged, not the result of an
         * emptiness test.
         */
        default void onEmptyChanged(boolean isEmpty) {
        }
    }
}
