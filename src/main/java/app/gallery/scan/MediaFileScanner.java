/*
 * Finds encoded media files in the app's two private directories and turns each into an
 * ImageEntity. The entity records the stored file, the path it should have once restored, its
 * timestamps, bucket and size, plus the duration for videos. scanHiddenFiles and scanTrashFiles
 * walk the same directories; they differ in the name prefix they accept and in setting a trash
 * time. Both rebuild the restored path from the file name alone. The type letter picks a VID_ or
 * IMG_ prefix, and the embedded time is both stored on the entity and formatted into the new name.
 */
package app.gallery.scan;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.gallery.ui.FileUtils;

public class MediaFileScanner {

    private final Context context;
    /**
     * Formats embedded times in the default locale and time zone.
     */
    private final SimpleDateFormat dateFormat;

    public MediaFileScanner(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    // Hidden file names look like "ijoy_hf_<type>_<extension>_<time>".
    private String buildHiddenPath(ImageEntity imageEntity, String filePath, String fileName) {
        StringBuilder output = new StringBuilder();
        // replace strips every occurrence of the prefix, not only a leading one.
        String encodedPart = fileName.replace("ijoy_hf_", "");
        String[] parts = encodedPart.split("_");
        // Any other part count gives null, which callers treat as a file to skip; an extension
        // that contains an underscore also fails here. Example: ijoy_hf_v_mp4_5000 splits into v,
        // mp4 and 5000, giving <original dir>/VID_<5000 ms as yyyyMMdd_HHmmss>.mp4.
        if (parts.length == 3) {
            output.append(FileUtils.getOriginalDirectory(this.context, filePath));
            output.append(File.separator);
            if (fileName.startsWith("ijoy_hf_v_")) {
                output.append("VID_");
            } else if (fileName.startsWith("ijoy_hf_i_")) {
                output.append("IMG_");
            } else {
                // A type letter other than v or i still yields a path, just with this prefix.
                output.append("ERROR_");
            }
            // A non-numeric last part makes parseLong throw, and nothing in this class catches it,
            // so the whole scan stops.
            long encryptTime = Long.parseLong(parts[2]);
            imageEntity.setEncryptTime(encryptTime);
            output.append(dateFormat.format(encryptTime));
            output.append(".").append(parts[1]);
            return output.toString();
        }
        return null;
    }

    // Trash file names look like "ijoy_tf_<type>_<extension>_<time>".
    private String buildTrashPath(ImageEntity imageEntity, String filePath, String fileName) {
        // Same steps as buildHiddenPath with the trash prefix, so ijoy_tf_v_mp4_5000 gives the
        // same restored path as its hidden counterpart.
        StringBuilder output = new StringBuilder();
        String encodedPart = fileName.replace("ijoy_tf_", "");
        String[] parts = encodedPart.split("_");
        if (parts.length == 3) {
            output.append(FileUtils.getOriginalDirectory(this.context, filePath));
            output.append(File.separator);
            if (fileName.startsWith("ijoy_tf_v_")) {
                output.append("VID_");
            } else if (fileName.startsWith("ijoy_tf_i_")) {
                output.append("IMG_");
            } else {
                output.append("ERROR_");
            }
            long encryptTime = Long.parseLong(parts[2]);
            imageEntity.setEncryptTime(encryptTime);
            output.append(dateFormat.format(encryptTime));
            output.append(".").append(parts[1]);
            return output.toString();
        }
        return null;
    }

    private long readDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing metadata gives 0, as does any failure to open or parse; release runs in
            // finally, so the retriever is freed on both paths.
            return Long.parseLong(value != null ? value : "0");
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public List<ImageEntity> scanHiddenFiles() {
        List<ImageEntity> imageEntities = new ArrayList<>();
        List<String> filePaths = new ArrayList<>();
        filePaths.add(FileUtils.getPrimaryPrivateDirectory(context));
        filePaths.add(FileUtils.getSecondaryPrivateDirectory(context));
        // listFiles returns null for a missing or unreadable directory, and that directory is
        // skipped.
        for (String scanPath : filePaths) {
            File[] files = new File(scanPath).listFiles();
            if (files != null) {
                // Every file in one directory shares this id, the hash of its lower-cased original
                // directory.
                int bucketId = FileUtils.getOriginalDirectory(context, scanPath).toLowerCase().hashCode();
                for (File file : files) {
                    String fileName = file.getName();
                    // Only names without a dot count as encoded files; anything with an extension
                    // is ignored.
                    if(fileName.contains(".")) {
                        continue;
                    }
                    // Trash names pass this check, but buildHiddenPath finds no ijoy_hf_ in them:
                    // ijoy_tf_v_mp4_5000 splits into five parts and returns null, so it is dropped
                    // and only hidden files come back.
                    if (!fileName.startsWith("ijoy_hf_") && !fileName.startsWith("ijoy_tf_")) {
                        continue;
                    }
                    ImageEntity imageEntity = new ImageEntity();
                    String encryptData = file.getAbsolutePath();
                    imageEntity.setDataPath(encryptData);
                    imageEntity.setDateTaken(file.lastModified());
                    imageEntity.setBucketId(bucketId);
                    // The flag is read per file; the temp privacy album copies whatever name was
                    // chosen, null included.
                    imageEntity.setBucketName(BaseGalleryActivity.isFirstAlbumAppLocker() ? null : "Default folder");
                    imageEntity.setTempPrivacyAlbum(imageEntity.getBucketName());
                    String decryptPath = buildHiddenPath(imageEntity, scanPath, fileName);
                    if (!TextUtils.isEmpty(decryptPath)) {
                        imageEntity.setOriginalData(decryptPath);
                        if (fileName.startsWith("ijoy_hf_v_")) {
                            imageEntity.setMediaType(3);
                            // Duration is read from the encoded file itself and is 0 when it can't
                            // be read.
                            imageEntity.setDuration(readDuration(encryptData));
                        } else if (fileName.contains("ijoy_hf_i_")) {
                            imageEntity.setMediaType(1);
                        }
                        // If neither type branch matched, the media type stays at its default, yet
                        // the entity is still sized and added.
                        imageEntity.setSize(file.length());
                        imageEntities.add(imageEntity);
                    }
                }
            }
        }
        return imageEntities;
    }

    public List<ImageEntity> scanTrashFiles() {
        List<ImageEntity> imageEntities = new ArrayList<>();
        List<String> filePaths = new ArrayList<>();
        filePaths.add(FileUtils.getPrimaryPrivateDirectory(context));
        filePaths.add(FileUtils.getSecondaryPrivateDirectory(context));
        for (String scanPath : filePaths) {
            File[] files = new File(scanPath).listFiles();
            if (files != null) {
                int bucketId = FileUtils.getOriginalDirectory(context, scanPath).toLowerCase().hashCode();
                for (File file : files) {
                    String fileName = file.getName();
                    if(fileName.contains(".")) {
                        continue;
                    }
                    if (!fileName.startsWith("ijoy_tf_")) {
                        continue;
                    }
                    ImageEntity imageEntity = new ImageEntity();
                    String encryptData = file.getAbsolutePath();
                    imageEntity.setDataPath(encryptData);
                    imageEntity.setDateTaken(file.lastModified());
                    imageEntity.setBucketId(bucketId);
                    imageEntity.setBucketName(BaseGalleryActivity.isFirstAlbumAppLocker() ? null : "Default folder");
                    imageEntity.setTempPrivacyAlbum(imageEntity.getBucketName());
                    // The trash time is the scan time, not the file's modification time.
                    imageEntity.setTrashTime(System.currentTimeMillis());
                    String decryptPath = buildTrashPath(imageEntity, scanPath, fileName);
                    if (!TextUtils.isEmpty(decryptPath)) {
                        imageEntity.setOriginalData(decryptPath);
                        if (fileName.startsWith("ijoy_tf_v_")) {
                            imageEntity.setMediaType(3);
                            imageEntity.setDuration(readDuration(encryptData));
                        } else if (fileName.contains("ijoy_tf_i_")) {
                            imageEntity.setMediaType(1);
                        }
                        imageEntity.setSize(file.length());
                        imageEntities.add(imageEntity);
                    }
                }
            }
        }
        return imageEntities;
    }
}
