package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of watch-list items shown together as one list row.
 */
public class ItemGroup {
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }
}
