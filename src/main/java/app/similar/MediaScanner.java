/*
 * Walks every root from FileUtils.getStoragePaths depth first and collects dotless files whose
 * names decode to a media file name, either through the ijoy_hf_ naming scheme or through
 * AESUtil.decrypt. Each accepted file becomes a new ImageEntity with path, display name, media
 * type and size, and videos also get a duration read from the file's metadata. findGroups stores
 * the callback, the caller's items and a date format in fields that the helpers read, so these
 * must be set before the walk starts. Paths already matched by the caller's list are skipped, and
 * a running count is reported after each addition.
 */
package app.similar;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SimilarImageEntity;
import com.lb.library.AESUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import util.FileUtils;

import media.MediaTypes;

/**
 * Scans encrypted or supported media files located in known directories.
 */
public class MediaScanner extends CancellableTask {

    /**
     * Used only by decodeFileName to turn the millisecond timestamp in a name into yyyyMMdd_HHmmss
     * text.
     */
    private SimpleDateFormat dateFormat;
    private CancellableTask.ProgressCallback callback;
    /**
     * The caller's items; a file is skipped when this list's contains reports a match for a new
     * entity holding the same path, which depends on the entities' equals.
     */
    private List<SimilarImageEntity> existingEntities;

    /**
     * listFiles gives null for a directory it cannot list, and that directory is then skipped.
     * Cancellation is checked before each child, so a deep walk stops quickly.
     */
    private void scanDirectory(File directory, List<ImageEntity> results) {

        File children[] = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (cancelled)
                    return;
                scanEntry(child, results);
            }
        }
    }

    private void scanFile(File file, List<ImageEntity> results) {

        String fileName = file.getName();

        // A name with a dot is ignored; only dotless names are tried for decoding.
        if (cancelled || fileName.contains("."))
            return;

        String path = file.getAbsolutePath();

        if (fileName.startsWith("ijoy_hf_")) {
            ImageEntity entity = new ImageEntity();
            entity.setPath(path);
            if (existingEntities.contains(entity)) {
                return;
            }
            String decodedName = decodeFileName(fileName);
            entity.setDisplayName(decodedName);
            // A null decoded name (not three underscore-separated parts) leaves the media type
            // unset, but the file is still added.
            if (null != decodedName && decodedName.startsWith("VID_")) {
                entity.setMediaType(3);
                entity.setDuration(readVideoDuration(path));
            } else if (null != decodedName && decodedName.startsWith("IMG_")) {
                entity.setMediaType(1);
            }
            entity.setFileSize(file.length());
            results.add(entity);
            if (null != callback) {
                // The total is 0 because the number of files is not known during the walk.
                callback.onProgress(results.size(), 0);
            }
        } else {
            String decode = AESUtil.decrypt(fileName);
            // A decrypted name must contain a dot, since its extension is what MediaTypes.fromName
            // classifies.
            if (!TextUtils.isEmpty(decode) && (decode.contains("."))) {
                ImageEntity entity = new ImageEntity();
                entity.setPath(path);
                if (existingEntities.contains(entity)) {
                    return;
                }
                entity.setDisplayName(decode);
                if (MediaTypes.fromName(decode).type == MediaTypes.VIDEO.type) {
                    entity.setMediaType(3);
                    entity.setDuration(readVideoDuration(path));
                } else if (MediaTypes.fromName(decode).type == MediaTypes.IMAGE.type) {
                    entity.setMediaType(1);
                }
                entity.setFileSize(file.length());
                results.add(entity);
                if (null != callback) {
                    callback.onProgress(results.size(), 0);
                }
            }
        }
    }

    private void scanEntry(File entry, List<ImageEntity> results) {
        if (entry.isDirectory()) {
            scanDirectory(entry, results);
        } else {
            scanFile(entry, results);
        }
    }

    private String decodeFileName(String name) {
        // Every ijoy_hf_ occurrence is removed and the rest split on underscores into kind,
        // extension and milliseconds; for example ijoy_hf_v_mp4_<millis> gives VID_ followed by
        // the formatted millis and .mp4.
        String newName = name.replace("ijoy_hf_", "");
        String[] split = newName.split("_");
        if (split.length == 3) {
            StringBuilder builder = new StringBuilder();
            if (name.startsWith("ijoy_hf_v_")) {
                builder.append("VID_");
            } else if (name.startsWith("ijoy_hf_i_")) {
                builder.append("IMG_");
            } else {
                builder.append("ERROR_");
            }
            builder.append(dateFormat.format(Long.valueOf(split[2])))
                    .append(".").append(split[1]);
            return builder.toString();
        }
        return null;
    }

    private long readVideoDuration(String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key becomes 0; a non-numeric value or a failing setDataSource is
            // caught and also yields 0.
            value = (value == null) ? "0" : value;
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            // Released in finally so the native retriever is freed on every path; errors from
            // release are ignored.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void findGroups(Context context, List<SimilarImageEntity> sourceItems, ProgressCallback callback) {
        this.callback = callback;
        this.existingEntities = sourceItems;
        // Created on each call because decodeFileName reads this field during the walk.
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        List<ImageEntity> resultItems = new ArrayList<>();
        for (String dirPath : FileUtils.getStoragePaths(context)) {
            scanEntry(new File(dirPath), resultItems);
        }

        if (null != callback) {
            // Delivered even when cancelled, holding only the files found so far.
            callback.onResult(resultItems);
        }
    }


}
