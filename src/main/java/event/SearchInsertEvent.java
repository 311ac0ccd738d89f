package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Keeps the list by reference, so changes made to it after of() appear in getImages().
 */
public class SearchInsertEvent {
    private final List<ImageEntity> images;

    private SearchInsertEvent(List<ImageEntity> images) {
        this.images = images;
    }

    public static SearchInsertEvent createEntityEvent(List<ImageEntity> images) {
        return of(images);
    }

    public static SearchInsertEvent of(List<ImageEntity> images) {
        return new SearchInsertEvent(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
