/*
 * Orders video folders by descending getMusicCount under the key video_folder_amount, with equal
 * counts settled by case-insensitive description order, as in the music variant.
 */
package media.folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class VideoFolderAmountComparator extends VideoFolderNameComparator {
    @Override
    public String getSortKey() {
        return "video_folder_amount";
    }

    @Override
    public int compare(MediaSet mediaSet1, MediaSet mediaSet2) {
        int compare = mediaSet2.getMusicCount() - mediaSet1.getMusicCount();
        if (compare == 0) {
            return super.compare(mediaSet1, mediaSet2);
        }
        return compare;
    }
}
