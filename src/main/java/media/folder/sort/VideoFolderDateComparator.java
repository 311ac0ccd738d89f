package media.folder.sort;

/**
 * Reuses the music folder date ordering under the key video_folder_date.
 */
public class VideoFolderDateComparator extends MusicFolderDateComparator {
    @Override
    public String getSortKey() {
        return "video_folder_date";
    }
}
