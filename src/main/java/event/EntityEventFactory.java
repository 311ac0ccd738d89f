/*
 * Holds one list of ImageEntity; createEntityEvent and of both build the same thing, and getImages
 * returns that same list reference, so later changes to the list show through.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class EntityEventFactory {
    private final List<ImageEntity> images;

    private EntityEventFactory(List<ImageEntity> images) {
        this.images = images;
    }

    public static EntityEventFactory createEntityEvent(List<ImageEntity> images) {
        return of(images);
    }

    public static EntityEventFactory of(List<ImageEntity> images) {
        return new EntityEventFactory(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
