package menu;

import android.content.Context;

import app.popup.ListItem;

/**
 * One row of a player menu, identified by its title string resource.
 */
public class MenuItem {
    private final int id;
    private final boolean selected;
    private final boolean header;
    private String label;

    private MenuItem(int id, boolean selected, boolean header) {
        this.id = id;
        this.selected = selected;
        this.header = header;
    }

    public static MenuItem of(int titleRes) {
        return new MenuItem(titleRes, false, false);
    }

    public static MenuItem of(int titleRes, boolean selected) {
        return new MenuItem(titleRes, selected, false);
    }

    public static MenuItem header(int titleRes) {
        return new MenuItem(titleRes, false, true);
    }

    public int getId() {
        return id;
    }

    /** A text shown instead of the title resource; the id is then the item's index. */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel(Context context) {
        return label != null ? label : context.getString(id);
    }

    /** The selected item carries the check mark. */
    public boolean isChecked() {
        return selected;
    }

    public boolean isHighlighted() {
        return selected;
    }

    public boolean isMarked() {
        return header;
    }

    /** The popup row that shows this item. */
    public ListItem toListItem() {
        if (label != null) {
            return (selected ? ListItem.ofSelected(0, true) : ListItem.ofTitleRes(0)).setTitle(label);
        }
        if (header) {
            return ListItem.ofHeader(id);
        }
        return selected ? ListItem.ofSelected(id, true) : ListItem.ofTitleRes(id);
    }
}
