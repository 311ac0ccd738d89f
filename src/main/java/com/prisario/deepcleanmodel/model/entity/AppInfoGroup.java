/*
 * Groups AppInfo children under one row and derives the group's selection from them: 0 for none, 1
 * for all, 2 for some. addItem and updateSelectState recount the children, while setSelected
 * pushes one choice down to every child and sets the state directly. A change made on a child
 * alone is not reflected until updateSelectState or updateCheckState is called. Many one-line
 * methods are aliases onto the item list and the expand flag.
 */
package com.prisario.deepcleanmodel.model.entity;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

/**
 * A group row that holds child entries. Its own tri-state selection lives in groupSelectState,
 * separate from the inherited selectState.
 */
public class AppInfoGroup extends AppInfo {
    private List<AppInfo> items;
    private boolean expanded = true;

    private boolean loading;
    private int groupSelectState;
    private int selectedCount;
    private List<AppInfo> selectedItems;

    public List<AppInfo> getSelectedItems() {
        // The same list object is cleared and refilled on every call and is never null, so a list
        // kept from an earlier call changes with the next one.
        if (this.selectedItems == null) {
            this.selectedItems = new ArrayList<>();
        }
        this.selectedItems.clear();
        List<AppInfo> list = this.items;
        if (list != null) {
            for (AppInfo appInfo : list) {
                if (appInfo.isFullySelected()) {
                    this.selectedItems.add(appInfo);
                }
            }
        }
        return this.selectedItems;
    }

    public int getSelectState() {
        return this.groupSelectState;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void updateSelectState() {
        // The zero check comes first, so an empty group gets 0 rather than 1 even though 0
        // selected equals 0 items. Example: 3 children with 2 selected gives 2; with all 3
        // selected, 1.
        int count = countSelected();
        if (count == 0) {
            this.groupSelectState = 0;
        } else if (count == ListUtils.size(this.items)) {
            this.groupSelectState = 1;
        } else {
            this.groupSelectState = 2;
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Beyond the inherited package-name and path match, groups must agree on flags, counts,
        // children and selected children; getSelectedItems refills both groups' cached lists while
        // comparing.
        if (!super.equals(obj)) {
            return false;
        }
        AppInfoGroup fileGroup = (AppInfoGroup) obj;
        if (isExpanded() != fileGroup.isExpanded()) {
            return false;
        }
        if (isLoading() != fileGroup.isLoading()) {
            return false;
        }
        if (getSelectState() != fileGroup.getSelectState()) {
            return false;
        }
        if (getSelectedCount() != fileGroup.getSelectedCount()) {
            return false;
        }
        if (getItems() != null) {
            if (!getItems().equals(fileGroup.getItems())) {
                return false;
            }
        } else if (fileGroup.getItems() != null) {
            return false;
        }
        if (getSelectedItems() != null) {
            return getSelectedItems().equals(fileGroup.getSelectedItems());
        }
        return fileGroup.getSelectedItems() == null;
    }

    @Override
    public boolean isFullySelected() {
        // State 2, partly selected, reads as not selected, so inherited isChecked and isSelected
        // report false for it.
        return this.groupSelectState == 1;
    }

    @Override
    public void setSelected(boolean selected) {
        List<AppInfo> list = this.items;
        if (list != null) {
            for (AppInfo appInfo : list) {
                appInfo.setSelected(selected);
            }
        }
        // The state is set without counting, so an empty group selected becomes 1 until the next
        // updateSelectState turns it back to 0. The inherited selectState and selectedSize are
        // left alone.
        if (selected) {
            this.groupSelectState = 1;
        } else {
            this.groupSelectState = 0;
        }
    }

    @Override
    public String toString() {
        return "AppInfoGroup{items=" + this.items + ", isExpanded=" + this.expanded + ", loading=" + this.loading + ", selectState=" + this.groupSelectState + '}';
    }

    public int countSelected() {
        List<AppInfo> list = this.items;
        int count = 0;
        if (list != null) {
            for (AppInfo appInfo : list) {
                // A nested group counts only when it is fully selected, through its own override.
                if (appInfo.isFullySelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void addItem(AppInfo appInfo) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(appInfo);
        updateSelectState();

    }

    public AppInfo getItem(int index) {
        // Throws when no item was ever added, since the list is then null, or when the index is
        // out of range.
        return this.items.get(index);
    }

    public int getItemCount() {
        return ListUtils.size(this.items);
    }

    public List<AppInfo> getItems() {
        return this.items;
    }

    public int getChildCount() {
        return getItemCount();
    }

    public List<AppInfo> getChildren() {
        return getItems();
    }

    public List<AppInfo> getApps() {
        return getItems();
    }

    public List<AppInfo> getAppInfos() {
        return getItems();
    }

    public AppInfo getApp(int index) {
        return getItem(index);
    }

    public int getCount() {
        return getItemCount();
    }

    public void addInfo(AppInfo appInfo) {
        addItem(appInfo);
    }

    public void setGroup(boolean expanded) {
        setExpanded(expanded);
    }

    public AppInfo getChild(int index) {
        return getItem(index);
    }

    public void updateCheckState() {
        updateSelectState();
    }
}
