/*
 * Orders folders by descending getMusicCount, settling equal counts with the case-insensitive
 * description order of MusicFolderNameComparator, under the key music_folder_amount.
 */
package media.folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicFolderAmountComparator extends MusicFolderNameComparator {
    @Override
    public String getSortKey() {
        return "music_folder_amount";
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
