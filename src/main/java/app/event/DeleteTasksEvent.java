package app.event;

import com.prisario.video.entity.DownloadFile;

import java.util.List;

/**
 * The download screen asks the downloading page to delete these tasks (after its confirm dialog).
 */
public class DeleteTasksEvent {
    private final List<DownloadFile> files;

    private DeleteTasksEvent(List<DownloadFile> files) {
        this.files = files;
    }

    public static DeleteTasksEvent create(List<DownloadFile> files) {
        return new DeleteTasksEvent(files);
    }

    public List<DownloadFile> getFiles() {
        return files;
    }
}
