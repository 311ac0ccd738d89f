/*
 * Wraps one ImageEntity that is fixed in of() and returned unchanged by getImage.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

public class ImageHolder {
    private final ImageEntity image;

    private ImageHolder(ImageEntity image) {
        this.image = image;
    }

    public static ImageHolder of(ImageEntity image) {
        return new ImageHolder(image);
    }

    public ImageEntity getImage() {
        return image;
    }
}
