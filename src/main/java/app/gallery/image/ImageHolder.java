/*
 * Pairs an ImageEntity with an ImageDetail; both fields are final, set once by the constructor and
 * returned as stored.
 */
package app.gallery.image;

import com.prisario.gallery.entity.ImageEntity;

import app.segment.ImageDetail;

public class ImageHolder {

    private final ImageEntity image;
    private final ImageDetail detail;

    public ImageHolder(ImageEntity image, ImageDetail detail) {
        this.image = image;
        this.detail = detail;
    }

    public ImageDetail getDetail() {
        return detail;
    }

    public ImageEntity getImage() {
        return image;
    }
}
