package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Carries the ImageEntity whose details changed, exactly as passed to create().
 */
public class ImageInfoEvent {
    private final ImageEntity entity;

    private ImageInfoEvent(ImageEntity entity) {
        this.entity = entity;
    }

    public static ImageInfoEvent create(ImageEntity entity) {
        return new ImageInfoEvent(entity);
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
