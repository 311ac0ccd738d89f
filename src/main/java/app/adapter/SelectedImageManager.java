/*
 * Keeps the ordered list of selected ImageEntity items, duplicates allowed, and reports the new
 * size to an optional listener after each add, removal, clear or replacement. getItems hands out
 * the list itself, so holders such as SelectedThumbAdapter see every change. move reorders entries
 * without calling the listener, because the size stays the same.
 */
package app.adapter;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Ordered list of selected images; notifies the listener of the new size
// whenever entries are added, removed or replaced.
public class SelectedImageManager {
    private final ArrayList<ImageEntity> items;
    private SelectionChangeListener listener;

    public interface SelectionChangeListener {
        void onCountChanged(int i);
    }

    public SelectedImageManager() {
        this.items = new ArrayList<>();
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onCountChanged(items.size());
        }
    }

    public void add(ImageEntity imageEntity) {
        items.add(imageEntity);
        notifyCountChanged();
    }

    public void replaceAll(ArrayList<ImageEntity> arrayList) {
        items.clear();
        items.addAll(arrayList);
        notifyCountChanged();
    }

    public void clear() {
        items.clear();
        notifyCountChanged();
    }

    public boolean contains(ImageEntity imageEntity) {
        return items.contains(imageEntity);
    }

    public ArrayList<ImageEntity> getItems() {
        return items;
    }

    /**
     * Matches by data path, not by object, and counts repeats: a path selected twice gives 2.
     */
    public int countOf(ImageEntity imageEntity) {
        int count = 0;
        Iterator<ImageEntity> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getDataPath().equals(imageEntity.getDataPath())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps, in selection order, the objects from list whose data path matches a selected item.
     * Stale entries drop out and the rest become the given objects. Example: selected [a, b] and
     * list [b', c] give [b'].
     */
    public void retainMatching(List<ImageEntity> list) {
        ArrayList<ImageEntity> matched = new ArrayList<>();
        for (ImageEntity imageEntity : items) {
            for (ImageEntity candidate : list) {
                if (imageEntity.getDataPath().equals(candidate.getDataPath())) {
                    matched.add(candidate);
                }
            }
        }
        replaceAll(matched);
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyCountChanged();
    }

    public void setListener(SelectionChangeListener selectionChangeListener) {
        this.listener = selectionChangeListener;
    }

    /**
     * Moves the item at from to index to by adjacent swaps, shifting the items between by one
     * place. Example: [a, b, c, d] with from 1 and to 3 gives [a, c, d, b].
     */
    public void move(int from, int to) {
        if (from != 0 || to != 0) {
            if (from < to) {
                while (from < to) {
                    Collections.swap(items, from, from + 1);
                    from++;
                }
                return;
            }
            while (from > to) {
                Collections.swap(items, from, from - 1);
                from--;
            }
        }
    }
}
