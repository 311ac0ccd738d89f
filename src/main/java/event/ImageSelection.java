/*
 * Pairs one ImageEntity with a selected flag; both are fixed at creation through of() and read
 * back with getImage and isSelected.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

public class ImageSelection {
    private final ImageEntity image;
    private final boolean selected;

    private ImageSelection(ImageEntity image, boolean selected) {
        this.image = image;
        this.selected = selected;
    }

    public static ImageSelection of(ImageEntity image, boolean selected) {
        return new ImageSelection(image, selected);
    }

    public ImageEntity getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }
}
