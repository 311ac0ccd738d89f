/*
 * Process-wide broadcaster that passes image change events to a list of ImageChangeListener
 * objects. The single instance is created lazily by the first getInstance call. Each notify method
 * calls the matching listener method on every listener in list order, passing its arguments
 * through as given.
 */
package app.data;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class ImageChangeDispatcher {
    private static ImageChangeDispatcher instance;
    /**
     * Listeners are called in insertion order, and an exception thrown by one listener stops
     * delivery to the listeners after it.
     */
    private final List<ImageChangeListener> listeners = new ArrayList<>();

    private ImageChangeDispatcher() {
    }

    public static ImageChangeDispatcher getInstance() {
        if (instance == null) {
            instance = new ImageChangeDispatcher();
        }
        return instance;
    }

    public void reset() {

    }

    public void notifyImagesChanged(List<ImageEntity> imageEntities) {
        for (ImageChangeListener listener : listeners) {
            listener.onImagesChanged(imageEntities);
        }
    }

    /**
     * deep is passed through as given; what it means is left to each listener.
     */
    public void notifyImagesUpdated(List<ImageEntity> imageEntities, boolean deep) {
        for (ImageChangeListener listener : listeners) {
            listener.onImagesUpdated(imageEntities, deep);
        }
    }

    public void notifyImageRenamed(ImageEntity imageEntity, String oldPath) {
        for (ImageChangeListener listener : listeners) {
            listener.onImageRenamed(imageEntity, oldPath);
        }
    }

    public void notifyImageChanged(ImageEntity entity) {
        for (ImageChangeListener listener : listeners) {
            listener.onImageChanged(entity);
        }
    }

    public interface ImageChangeListener {
        void onImagesChanged(List<ImageEntity> imageEntities);

        void onImagesUpdated(List<ImageEntity> imageEntities, boolean deep);

        void onImageRenamed(ImageEntity imageEntity, String oldPath);

        void onImageChanged(ImageEntity imageEntity);
    }
}
