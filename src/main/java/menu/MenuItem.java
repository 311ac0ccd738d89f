package menu;

import app.popup.ListItem;

/**
 * One row of a player menu, identified by its title string resource.
 */
public class MenuItem {
    private final int id;
    private final boolean selected;
    private final boolean header;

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

    /** The popup row that shows this item. */
    public ListItem toListItem() {
        if (header) {
            return ListItem.ofHeader(id);
        }
        return selected ? ListItem.ofSelected(id, true) : ListItem.ofTitleRes(id);
    }
}
