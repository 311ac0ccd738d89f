/*
 * Chooses the image source for one media item. Id -5 resolves its path through ImageUrlResolver,
 * type 1 uses the file path itself, and otherwise it takes the stored album-art path or, failing
 * that, the media-store album-art URI built from the album id.
 */
package image;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import resolver.ImageUrlResolver;

public class MediaItemImageRequest extends BaseImageRequest {

    private MediaItem item;

    public MediaItemImageRequest(MediaItem item) {
        this.item = item;
    }

    @Override
    public String getUrl() {
        if (item == null) return null;
        if (item.getId() == -5) {
            return ImageUrlResolver.resolve(item.getPath());
        }
        if (item.getType() == 1) {
            return item.getPath();
        }
        if (!TextUtils.isEmpty(item.getAlbumArtPath())) {
            return item.getAlbumArtPath();
        } else {
            return "content://media/external/audio/albumart/" + item.getAlbumId();
        }
    }

    public MediaItem getItem() {
        return item;
    }
}
