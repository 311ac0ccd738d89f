package app.event;

/**
 * Select (edit) mode of one page of the download screen switched on or off; type 0 is the
 * downloading page, 1 the completed page. ActivityDownload reads the same values as
 * isSelectMode/getPageType.
 */
public class EditModeEvent {
    private final boolean editMode;
    private final int type;

    private EditModeEvent(boolean editMode, int type) {
        this.editMode = editMode;
        this.type = type;
    }

    public static EditModeEvent create(boolean editMode, int type) {
        return new EditModeEvent(editMode, type);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public int getType() {
        return type;
    }

    public boolean isSelectMode() {
        return editMode;
    }

    public int getPageType() {
        return type;
    }
}
