/*
 * Keeps an ordered list of picked images and reports the new size to up to two listeners after
 * each add, removal or clear. getItems and its aliases return the live list, so changes made
 * directly through it send no notification. move reorders without notifying, since the count does
 * not change.
 */
package app.gallery.album;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelector {
    private final List<ImageEntity> items=new ArrayList<>();
    private ImageListListener listener;
    private SelectListener selectListener;

    /**
     * Both listeners receive the same count; either may be null.
     */
    private void notifyCountChanged() {
        if (this.listener != null) {
            this.listener.onCountChanged(items.size());
        }
        if (this.selectListener != null) {
            this.selectListener.onSelectionChanged(items.size());
        }
    }
    /**
     * Duplicates are not rejected: adding an image already present stores it twice.
     */
    public void add(ImageEntity entity) {
        items.add(entity);
        notifyCountChanged();
    }

    public void clear() {
        items.clear();
        notifyCountChanged();
    }

    public boolean contains(ImageEntity uri) {
        return items.contains(uri);
    }

    public List<ImageEntity> getItems() {
        return items;
    }
    /**
     * Removes by position, not by value; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public void removeAt(int index) {
        items.remove(index);
        notifyCountChanged();
    }

    public void setListener(ImageListListener imageListListener) {
        this.listener = imageListListener;
    }

    /**
     * Moves the item at from to position to by adjacent swaps, so the items in between slide one
     * place. [A,B,C,D] with move(0,2) gives [B,C,A,D], and move(3,1) gives [A,D,B,C]. Equal
     * indices leave the list unchanged.
     */
    public void move(int from, int to) {
        if (from == 0 && to == 0) return;

        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
    }

    // The names below are the same operations under the names the collage picker calls them by.

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public List<ImageEntity> getSelected() {
        return items;
    }

    public List<ImageEntity> getSelectedImages() {
        return items;
    }

    public void select(ImageEntity entity) {
        add(entity);
    }

    public boolean isSelected(ImageEntity entity) {
        return contains(entity);
    }

    public void remove(int index) {
        removeAt(index);
    }

    public void clearSelection() {
        clear();
    }

    public void moveItem(int from, int to) {
        move(from, to);
    }

    /** A tap on a picked image in the strip takes it out of the selection. */
    public void onImageClick(int position) {
        // Positions outside the list are ignored instead of throwing as removeAt would.
        if (position >= 0 && position < items.size()) {
            removeAt(position);
        }
    }

    public interface SelectListener {
        void onSelectionChanged(int count);
    }

    public interface ImageListListener {
        void onCountChanged(int count);
    }
}
