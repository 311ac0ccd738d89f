package media.folder.sort;

/**
 * Reuses the description name ordering under the key video_folder_name.
 */
public class VideoFolderNameComparator extends MusicFolderNameComparator {
    @Override
    public String getSortKey() {
        return "video_folder_name";
    }
}
