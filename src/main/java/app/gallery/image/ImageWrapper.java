/*
 * Holds one ImageEntity in a final field set by the constructor.
 */
package app.gallery.image;

import com.prisario.gallery.entity.ImageEntity;

public class ImageWrapper {

    private final ImageEntity image;

    public ImageWrapper(ImageEntity image) {
        this.image = image;
    }
}
