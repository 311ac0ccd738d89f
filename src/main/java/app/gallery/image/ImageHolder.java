package app.gallery.image;

import com.prisario.gallery.entity.ImageEntity;

import app.segment.SubtitleTrack;

/**
 * Pairs an image entity with its detail; both are fixed at construction and may be null.
 */
public class ImageHolder {

    private final ImageEntity image;
    private final SubtitleTrack detail;

    public ImageHolder(ImageEntity image, SubtitleTrack detail) {
        this.image = image;
        this.detail = detail;
    }

    public SubtitleTrack getDetail() {
        return detail;
    }

    public ImageEntity getImage() {
        return image;
    }
}
