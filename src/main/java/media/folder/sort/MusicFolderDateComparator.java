/*
 * Orders folders newest first by the last-modified time of the path in getName, with null names
 * last and equal times settled by description order. It registers under music_folder_date.
 */
package media.folder.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

public class MusicFolderDateComparator extends MusicFolderNameComparator {
    @Override
    public String getSortKey() {
        return "music_folder_date";
    }

    @Override
    public void setReverse(boolean reverse) {
        // Passes the negated flag to SetOrderStore, so a caller's reverse request is recorded as
        // its opposite.
        super.setReverse(!reverse);
    }

    @Override
    public int compare(MediaSet mediaSet1, MediaSet mediaSet2) {
        if (mediaSet1.getName() == null) {
            return mediaSet2.getName() == null ? 0 : 1;
        } else if (mediaSet2.getName() == null) {
            return -1;
        }
        // File.lastModified returns 0 for a path that does not exist, so such folders sort as the
        // oldest.
        long time1 = new File(mediaSet1.getName()).lastModified();
        long time2 = new File(mediaSet2.getName()).lastModified();
        long compare = time2 - time1;
        if (compare > 0) {
            return 1;
        } else if (compare < 0) {
            return -1;
        }
        return super.compare(mediaSet1, mediaSet2);
    }
}
