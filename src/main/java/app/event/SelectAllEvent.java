package app.event;

/**
 * Select-all state of one page of the download screen (type 0 downloading, 1 completed). active
 * is true when the screen's select-all button sent it (the pages act on it) and false when a page
 * reports its state (the screen updates its button). ActivityDownload reads the same values as
 * isSelectAll/getPageType/isFromActivity.
 */
public class SelectAllEvent {
    private final boolean allSelected;
    private final int type;
    private final boolean active;

    private SelectAllEvent(boolean allSelected, int type, boolean active) {
        this.allSelected = allSelected;
        this.type = type;
        this.active = active;
    }

    public static SelectAllEvent create(boolean allSelected, int type, boolean active) {
        return new SelectAllEvent(allSelected, type, active);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelectAll() {
        return allSelected;
    }

    public int getPageType() {
        return type;
    }

    public boolean isFromActivity() {
        return active;
    }
}
