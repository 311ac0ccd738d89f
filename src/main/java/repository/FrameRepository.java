package repository;

import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;
import java.util.List;

import app.model.MediaRecord;
import resource.ResourceManager;
import resource.UrlConstants;

/**
 * The frames of the fit editor: the downloadable frames of the shop index. Each is a MediaRecord:
 * title and album the archive's URL, genre the unpack folder, thumbnail URL the frame picture
 * ("frame.png", as FrameDrawer reads it) and artist the optional corner mask ("mask.png") in that
 * folder, path the preview.
 */
public class FrameRepository {
    private static final FrameRepository INSTANCE = new FrameRepository();

    public static FrameRepository getInstance() {
        return INSTANCE;
    }

    public List<MediaRecord> getFrames() {
        List<MediaRecord> frames = new ArrayList<>();
        for (FrameBean.Frame frame : ResourceManager.getFrames().getFrames()) {
            if (frame.getDownloadPath() == null) {
                continue;
            }
            MediaRecord record = new MediaRecord();
            String url = frame.getDownloadPath().startsWith("http") ? frame.getDownloadPath() : UrlConstants.BASE_URL + frame.getDownloadPath();
            record.setTitle(url);
            record.setAlbum(url);
            record.setGenre(frame.getUnzipPath());
            record.setThumbnailUrl("frame.png");
            record.setArtist("mask.png");
            String preview = frame.getPreview();
            record.setPath(preview == null || preview.startsWith("http") ? preview : UrlConstants.BASE_URL + preview);
            frames.add(record);
        }
        return frames;
    }
}
