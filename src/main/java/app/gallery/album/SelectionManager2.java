/*
 * Group counterpart of SelectionManager: keeps an ordered list of selected GroupEntity objects and
 * a select-mode flag. It reports the list size to one listener after changes. setSelected toggles
 * one group, selectAll merges a list in, and setGroups, updateGroups and refresh drop selections
 * no longer shown; each of these ends in a count callback. setEnabled(false) empties the list and
 * reports only the mode change, with no count callback. getSelected returns the live list.
 */
package app.gallery.album;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectionManager2 {
    /**
     * Kept in selection order; setSelected moves a re-selected group to the end.
     */
    private List<GroupEntity> groups = new ArrayList<>();
    private boolean enabled;
    private GroupSelectListener listener;

    private void notifyCountChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(this.groups.size());
        }
    }

    /**
     * Leaves the mode flag as it is.
     */
    public void clearSelection() {
        this.groups.clear();
        notifyCountChanged();
    }

    public List<GroupEntity> getSelected() {
        return this.groups;
    }


    public boolean isEnabled() {
        return this.enabled;
    }


    public void setListener(GroupSelectListener imageSelectListener) {
        this.listener = imageSelectListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.groups.clear();
        }
        if (this.listener != null) {
            this.listener.onEnabledChanged(enabled);
        }
    }

    /**
     * Null is unselected; otherwise membership follows GroupEntity's equals.
     */
    public boolean isSelected(GroupEntity entity) {
        if (entity == null) {
            return false;
        }
        return this.groups.contains(entity);
    }

    /**
     * Remove-then-add keeps each group once: with [G1,G2], setSelected(G1,true) gives [G2,G1].
     */
    public void setSelected(GroupEntity entity, boolean selected) {
        this.groups.remove(entity);
        if (selected) {
            this.groups.add(entity);
        }
        notifyCountChanged();
    }

    /**
     * Survivors keep their current order; a null list throws NullPointerException from the HashSet
     * constructor.
     */
    public void retainSelected(List<GroupEntity> paths) {
        Set<GroupEntity> validSet = new HashSet<>(paths);

        List<GroupEntity> filteredSelected = new ArrayList<>();

        for (GroupEntity entity : this.groups) {
            if (validSet.contains(entity)) {
                filteredSelected.add(entity);
            }
        }

        replaceSelected(filteredSelected);
    }
    /**
     * Precondition: newSelected must not be the groups list itself, since clearing first would
     * empty it too.
     */
    public void replaceSelected(List<GroupEntity> newSelected) {
        this.groups.clear();
        this.groups.addAll(newSelected);
        notifyCountChanged();
    }



    // The names below are the same operations under the names the screens call them by.

    public void addListener(GroupSelectListener listener) {
        setListener(listener);
    }

    public boolean isSelectMode() {
        return isEnabled();
    }

    public boolean isSelecting() {
        return isEnabled();
    }

    public void setSelectMode(boolean enabled) {
        setEnabled(enabled);
    }

    public List<GroupEntity> getSelectedItems() {
        return getSelected();
    }

    public List<GroupEntity> getSelection() {
        return getSelected();
    }

    public List<GroupEntity> getSelectedGroups() {
        return getSelected();
    }

    public boolean isGroupSelected(GroupEntity entity) {
        return isSelected(entity);
    }

    public boolean isItemSelected(GroupEntity entity) {
        return isSelected(entity);
    }

    public void setGroupSelected(GroupEntity entity, boolean selected) {
        setSelected(entity, selected);
    }

    public void setItemSelected(GroupEntity entity, boolean selected) {
        setSelected(entity, selected);
    }

    /** Selects every group of the list (keeping the ones already selected). */
    public void selectAll(List<GroupEntity> groups) {
        // Works on a copy, so replaceSelected's clear does not lose the earlier selections. The
        // result is the existing selections followed by new groups in list order, each added once.
        // Selected [G1] with groups [G2,G1,G3] gives [G1,G2,G3].
        List<GroupEntity> all = new ArrayList<>(this.groups);
        for (GroupEntity group : groups) {
            if (!all.contains(group)) {
                all.add(group);
            }
        }
        replaceSelected(all);
    }

    public void selectGroups(List<GroupEntity> groups) {
        selectAll(groups);
    }

    /** The groups shown changed: keep only the selected ones still among them. */
    public void setGroups(List<GroupEntity> groups) {
        // Only filters the selection; the shown groups themselves are not stored.
        retainSelected(groups);
    }

    public void updateGroups(List<GroupEntity> groups) {
        retainSelected(groups);
    }

    public void refresh(List<GroupEntity> groups) {
        retainSelected(groups);
    }

    /**
     * Told of group selection changes, under the names the screens implement; each name falls
     * through to the next.
     */
    public interface GroupSelectListener {
        /**
         * Count chain: onCountChanged, onSelectedCountChange, then onSelectionCountChanged, which
         * does nothing by default.
         */
        default void onCountChanged(int count) {
            onSelectedCountChange(count);
        }

        default void onSelectedCountChange(int count) {
            onSelectionCountChanged(count);
        }

        default void onSelectionCountChanged(int count) {
        }

        default void onEnabledChanged(boolean enabled) {
            onSelectModeChange(enabled);
        }

        default void onSelectModeChange(boolean enabled) {
            onSelectModeChanged(enabled);
        }

        /**
         * Calls onModeChanged first, then onCancel only when the mode was switched off.
         */
        default void onSelectModeChanged(boolean enabled) {
            onModeChanged(enabled);
            if (!enabled) {
                onCancel();
            }
        }

        default void onModeChanged(boolean enabled) {
        }

        /** Select mode was left. */
        default void onCancel() {
        }
    }
}
