/*
 * Orders folders by getDescription, case-insensitively, with null descriptions last, under the
 * SetOrderStore key music_folder_name. The amount and date comparators fall back to this order on
 * ties.
 */
package media.folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SetOrderStore;

public class MusicFolderNameComparator extends SetOrderStore {

    @Override
    public String getSortKey() {
        return "music_folder_name";
    }

    @Override
    public int compare(MediaSet mediaSet1, MediaSet mediaSet2) {
        if (mediaSet1.getDescription() == null) {
            return mediaSet2.getDescription() == null ? 0 : 1;
        } else if (mediaSet2.getDescription() == null) {
            return -1;
        }
        return mediaSet1.getDescription().compareToIgnoreCase(mediaSet2.getDescription());
    }
}
