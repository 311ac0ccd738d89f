/*
 * Wraps the ImageEntity list given to of(); getImages hands back that same list reference, so
 * changes others make to it remain visible.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class SelectedImagesHolder {
    private final List<ImageEntity> images;

    private SelectedImagesHolder(List<ImageEntity> images) {
        this.images = images;
    }

    public static SelectedImagesHolder of(List<ImageEntity> images) {
        return new SelectedImagesHolder(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
