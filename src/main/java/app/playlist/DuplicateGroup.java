/*
 * Groups media items under a name. The list passed in is kept as all items, and a separate list,
 * empty at first, holds the selected ones. Equality and hash use only the name, so groups with the
 * same name match in sets and maps. clearUnselected then trims the source list down to the
 * selection.
 */
package app.playlist;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DuplicateGroup {
    private String name;
    private int position;
    private MediaItem current;
    private List<MediaItem> items;
    private List<MediaItem> sourceItems;

    /**
     * items always starts as a new empty list. The passed list is stored as sourceItems by
     * reference, without copying.
     */
    public DuplicateGroup(String name, int position, MediaItem current, List<MediaItem> items) {
        this.name = name;
        this.position = position;
        this.current = current;
        this.sourceItems = items;
        this.items = new ArrayList<>();
    }

    public void addItem(MediaItem item) {
        items.add(item);
    }

    public void clear() {
        // items can be null after setItems(null).
        if (items != null) {
            items.clear();
        }
    }

    public List<MediaItem> getSourceItems() {
        return sourceItems;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void removeItem(MediaItem item) {
        items.remove(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DuplicateGroup that = (DuplicateGroup) o;
        return name.equals(that.name);
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    // The ActivityFilterDuplicate names: all items are the source items, the selected ones are
    // items.
    public List<MediaItem> getAllItems() {
        return sourceItems;
    }

    public List<MediaItem> getSelectedItems() {
        return items;
    }

    public void setSelectedItems(List<MediaItem> selected) {
        setItems(selected);
    }

    /** Keeps only the selected entries in the group. */
    public void clearUnselected() {
        // Changes the list that was given to the constructor, keeping only elements that items
        // contains by MediaItem equality. With an empty selection the source list becomes empty.
        sourceItems.retainAll(items);
    }
}
