/*
 * Supplies the image URL for a media set: its album-art path when non-empty, otherwise the
 * media-store album-art URI for its album id, or null when there is no set.
 */
package image;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaSet;

public class MediaSetImageRequest extends BaseImageRequest {

    private MediaSet set;

    @Override
    public String getUrl() {
        if (set == null) return null;
        if (!TextUtils.isEmpty(set.getAlbumArtPath())) {
            return set.getAlbumArtPath();
        }
        return "content://media/external/audio/albumart/" + set.getAlbumId();
    }

    public MediaSet getSet() {
        return set;
    }
}
