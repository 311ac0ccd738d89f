package legacy;

import app.gallery.ui.StoragePaths;

import com.prisario.gallery.entity.ImageEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the hidden items of the old layout: the .hide_file list in the hide directory, one path a
 * line. Paths whose file is gone are skipped.
 */
public class LegacyImageSource {

    public static List<ImageEntity> loadImages() {
        List<ImageEntity> images = new ArrayList<>();
        File list = new File(StoragePaths.getHideFilePath());
        if (!list.isFile()) {
            return images;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            String line;
            while ((line = reader.readLine()) != null) {
                File file = new File(line.trim());
                if (line.trim().isEmpty() || !file.isFile()) {
                    continue;
                }
                ImageEntity entity = new ImageEntity();
                entity.setDataPath(file.getAbsolutePath());
                entity.setSize(file.length());
                entity.setDateTaken(file.lastModified());
                entity.setBucketName(file.getParentFile() == null ? "" : file.getParentFile().getName());
                images.add(entity);
            }
        } catch (Exception ignored) {
        }
        return images;
    }
}
