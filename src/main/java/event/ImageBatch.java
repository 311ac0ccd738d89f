/*
 * Wraps the ImageEntity list given to of(); getImages returns that same list reference rather than
 * a copy.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class ImageBatch {
    private final List<ImageEntity> images;

    private ImageBatch(List<ImageEntity> images) {
        this.images = images;
    }

    public static ImageBatch of(List<ImageEntity> images) {
        return new ImageBatch(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
