/*
 * Reads, writes and copies files that may sit under an external storage root reachable only
 * through the Storage Access Framework. rootPath names that root on the file system, and rootUri
 * names the document tree granted for it. Both are set from outside, and a path counts as managed
 * only when it lies under rootPath. Each stream opener first tries plain java.io access. Only for
 * a managed path that fails the writability probe does it resolve the path, segment by segment, to
 * a DocumentFile and open it through the ContentResolver. copyPath walks directories with
 * File.list, or with DocumentFile.listFiles when the source fails the probe.
 */
package filesystem;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.AppContextHolder;
import androidx.documentfile.provider.DocumentFile;
import util.AppContext;

public class SafFileOperator extends BaseFileOperator {
    
    /**
     * File-system path of the document tree root; while it is empty or null no path is managed.
     */
    private String rootPath;
    
    /**
     * Tree URI string that findDocumentFile parses and resolves relative segments against.
     */
    private String rootUri;
    
    /**
     * Returns null instead of throwing when no stream can be opened either way.
     */
    private OutputStream openOutputStream(String path) {
        OutputStream outputStream = null;
        try {
            File target = new File(path);
            // Plain java.io is used when the probe passes or the path lies outside the root; the
            // document route is the fallback.
            if (ensureWritable(target) || !isManagedPath(target)) {
                outputStream = new FileOutputStream(target);
            } else {
                // With isDelete false, a missing last segment is created as a file and missing
                // earlier segments as directories, so writing can make a new document.
                DocumentFile documentFile = findDocumentFile(target, false);
                if (documentFile != null && documentFile.canWrite()) {
                    ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
                    outputStream = resolver.openOutputStream(documentFile.getUri());
                }
            }
        } catch (FileNotFoundException ignored) {
        }
        return outputStream;
    }
    
    /**
     * 判断目标文件是否使用Document API来管理。即：是否是SDCard上的文件
     *
     * @param file 目标文件
     * @return 是否使用Documentt API管理
     */
    @Override
    public boolean isManagedPath(File file) {
        try {
            // The canonical path is compared so symlinks resolve first. The absolute path is used
            // if canonicalization throws. The match requires the path to equal rootPath or to
            // continue with a separator after it.
            return !TextUtils.isEmpty(rootPath) && isUnderRoot(file.getCanonicalPath());
        } catch (Exception e) {
            return !TextUtils.isEmpty(rootPath) && isUnderRoot(file.getAbsolutePath());
        }
    }
    
    private boolean isUnderRoot(String path) {
        // With rootPath "/mnt/sd": "/mnt/sd" and "/mnt/sd/x" match, but "/mnt/sdx" does not,
        // because a separator must follow the root.
        return path.equals(rootPath)
                || path.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator);
    }
    
    /**
     * 查找目标文档并检查是否可写
     *
     * @param file 目标文件
     * @return 是否可写
     */
    public boolean deleteDocument(File file) {
        // Returns the document's canWrite flag. With isDelete true, any missing segment, the last
        // one included, is created as a directory during the lookup.
        if (isManagedPath(file)) {
            DocumentFile documentFile = findDocumentFile(file, true);
            if (documentFile != null) {
                return documentFile.canWrite();
            }
        }
        return false;
    }
    
    /**
     * 复制文件
     *
     * @param source          原始文件
     * @param target          目标文件
     * @param isCreateSubPath 是否创建子文件夹
     * @return 是否成功
     */
    public boolean copyPath(String source, String target, boolean isCreateSubPath) {
        if (isCreateSubPath) {
            DocumentFile[] fileCompats;
            File destFile;
            destFile = new File(source);
            // A source that passes the probe is listed as plain files; otherwise its children are
            // read through its document.
            if (ensureWritable(destFile)) {
                String[] names = destFile.list();
                for (String name : names) {
                    String separator;
                    destFile = new File(source + (separator = File.separator) + name);
                    // File children go through copyFileContent, so each destination is opened with
                    // the same plain-or-document routing; the first failure ends the walk with
                    // false.
                    if (destFile.isFile() && !copyFileContent(source + separator + name, target + separator + destFile.getName())) {
                        return false;
                    }
                    if (destFile.isDirectory() && !copyPath(source + (separator = File.separator) + name, target + separator + name, true)) {
                        return false;
                    }
                }
            } else {
                // A source that cannot be resolved to a document fails the copy.
                DocumentFile sourceDocument = findDocumentFile(new File(source), true);
                if (sourceDocument == null) {
                    return false;
                }
                fileCompats = sourceDocument.listFiles();
                for (DocumentFile compat : fileCompats) {
                    String separator;
                    if (compat.isFile() && !copyFileContent(source + (separator = File.separator) + compat.getName(), target + separator + compat.getName())) {
                        return false;
                    }
                    if (compat.isDirectory() && !copyPath(source + (separator = File.separator) + compat.getName(), target + separator + compat.getName(), true)) {
                        return false;
                    }
                }
            }
        } else {
            // Non-recursive mode copies a single file.
            return copyFileContent(source, target);
        }
        return true;
    }
    
    /**
     * 根据File查找Document
     *
     * @param target   目标文件
     * @param isDelete 是否是删除操作
     * @return 返回Document
     */
    public DocumentFile findDocumentFile(File target, boolean isDelete) {
        // Nothing can be resolved without both a root path and a tree URI.
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(rootUri)) {
            return null;
        }
        boolean root = false;
        String path = "";
        try {
            String targetPath = target.getCanonicalPath();
            if (!rootPath.equals(targetPath)) {
                // The relative part is the canonical path with rootPath's length cut off; root
                // "/mnt/sd" and target "/mnt/sd/a/b.txt" give "/a/b.txt". The cut assumes the
                // target lies under rootPath.
                path = targetPath.substring(rootPath.length());
            } else {
                root = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            // Any other failure resolves to the tree root itself.
            root = true;
        }
        Uri uri = Uri.parse(rootUri);
        if (uri == null) {
            return null;
        }
        DocumentFile parent = DocumentFile.fromTreeUri(AppContextHolder.getInstance().getContext(), uri);
        if (parent != null && !root) {
            // Leading and trailing slashes are trimmed before splitting: "/a/b.txt" becomes
            // "a/b.txt" and then the segments "a" and "b.txt".
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String[] dirs = path.split("/");
            for (int i = 0; i < dirs.length; i++) {
                DocumentFile child = parent.findFile(dirs[i]);
                if (child == null) {
                    if (i >= dirs.length - 1 && !isDelete) {
                        child = parent.createFile("*/*", dirs[i]);
                    } else {
                        child = parent.createDirectory(dirs[i]);
                    }
                }
                parent = child;
            }
        }
        // When the target is the root, the tree root document is returned unchanged.
        return parent;
    }
    
    private boolean copyFileContent(String source, String target) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The target is opened before the source, so a destination that cannot be opened skips
            // reading altogether.
            outputStream = openOutputStream(target);
            if (outputStream != null) {
                inputStream = openInputStream(source);
                if (inputStream != null) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    // True only after the whole source has been streamed; both streams are closed
                    // in the finally block.
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        // Reached when either stream could not be opened.
        return false;
    }
    
    /**
     * Uses the same routing as openOutputStream. The document route also requires canWrite()
     * before opening for reading.
     */
    public InputStream openInputStream(String path) {
        InputStream inputStream = null;
        try {
            File target = new File(path);
            if (ensureWritable(target) || !isManagedPath(target)) {
                inputStream = new FileInputStream(target);
            } else {
                // This lookup creates nothing, so reading a missing document gives null rather
                // than a new empty file.
                DocumentFile documentFile = findExistingDocumentFile(target);
                if (documentFile != null && documentFile.canWrite()) {
                    ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
                    inputStream = resolver.openInputStream(documentFile.getUri());
                }
            }
        } catch (FileNotFoundException ignored) {
        }
        return inputStream;
    }
    
    /**
     * Looks up an existing document without creating any missing segment; returns null if absent.
     */
    private DocumentFile findExistingDocumentFile(File target) {
        // A path outside the root, or a null parent above the file-system top, ends the climb with
        // null.
        if (target == null || !isManagedPath(target)) {
            return null;
        }
        try {
            File canonical = target.getCanonicalFile();
            // The recursion climbs to the root and then resolves back down with findFile. For
            // "/mnt/sd/a/b" it resolves "/mnt/sd", then finds "a", then "b".
            if (rootPath.equals(canonical.getPath())) {
                // For the root itself findDocumentFile creates nothing and returns the tree root.
                return findDocumentFile(canonical, true);
            }
            DocumentFile parent = findExistingDocumentFile(canonical.getParentFile());
            return parent == null ? null : parent.findFile(canonical.getName());
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * 设置外部储存卡位置
     *
     * @param rootPath SD卡路径
     */
    public void setRootPath(String rootPath) {
        // Should be set together with setRootUri; findDocumentFile needs both.
        this.rootPath = rootPath;
    }
    
    /**
     * 设置外部储存卡的Uri
     * @param rootUri SD卡Uri
     */
    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }
}
