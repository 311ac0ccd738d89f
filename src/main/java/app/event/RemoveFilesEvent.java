package app.event;

import com.prisario.video.entity.DownloadFile;

import java.util.List;

/**
 * These download tasks were removed (DeleteTasksDialog); open lists drop their rows.
 */
public class RemoveFilesEvent {
    private final List<DownloadFile> files;

    private RemoveFilesEvent(List<DownloadFile> files) {
        this.files = files;
    }

    public static RemoveFilesEvent of(List<DownloadFile> files) {
        return new RemoveFilesEvent(files);
    }

    public List<DownloadFile> getFiles() {
        return files;
    }
}
