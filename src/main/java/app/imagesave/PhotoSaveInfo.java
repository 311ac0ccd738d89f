/*
 * Mutable description of one image to save: target path and name, folder, size, date taken, source
 * path and, through bindImage, the existing image being edited plus a mode. The output targets
 * read the file path and mode from it, and mode 1 makes them report an overwrite.
 */
package app.imagesave;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import storage.StoragePathUtils;
import util.AppContext;

public class PhotoSaveInfo {
    private long dateTaken;
    private String displayName;
    private String filePath;
    private String fileName;
    private String folder;
    private int height;
    private ImageEntity image;
    private int mode;
    private String sourcePath;
    private int width;

    public String getFilePath() {
        return this.filePath;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public long getDateTaken() {
        return this.dateTaken;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFolder() {
        return this.folder;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getMode() {
        return this.mode;
    }

    public ImageEntity getImage() {
        return this.image;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Run this after any setFilePath or setFolder call it should override, since it may replace
     * both values.
     */
    public void bindImage(int mode, ImageEntity image) {
        this.mode = mode;
        this.image = image;
        if (image != null) {
            String photoPath = image.getPath();
            // For a mode other than 1, only a hidden image changes anything: the file path is
            // derived from its original path with mode 1 passed to the path helper, and the folder
            // is left as it is.
            if (mode != 1) {
                if (this.image.isHidden()) {
                    setFilePath(StoragePathUtils.getPathByMode(AppContext.getInstance().getContext(), this.image.getOriginalPath(), 1));
                    return;
                }
                return;
            }
            // In mode 1 the output goes to the image's own path; the folder is the parent of the
            // original path for hidden images, and otherwise the parent of the current path.
            if (image.isHidden()) {
                setFolder(new File(this.image.getOriginalPath()).getParent());
            } else {
                setFolder(new File(photoPath).getParent());
            }
            setFilePath(photoPath);
        }
    }
}
