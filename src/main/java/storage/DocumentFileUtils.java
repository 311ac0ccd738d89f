/*
 * Maps a java.io.File under a saved root folder to a Storage Access Framework DocumentFile, taking
 * the root path and tree URI from a download task's ProgressExtra1 extra. findDocumentFile walks
 * the tree from its root document one path segment at a time and creates whatever is missing.
 * findDocumentFileByTreeUri instead builds a single-document URI as text from the tree URI and the
 * relative path. The task wrappers only choose those inputs, and deleteTaskFile deletes through
 * the URI-building route. Both lookups treat the first root-length characters of the file's
 * canonical path as the root.
 */
package storage;

import android.net.Uri;
import android.text.TextUtils;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import download.DownloadItem;

import androidx.documentfile.provider.DocumentFile;
import net.AppContextHolder;

public class DocumentFileUtils {

    /**
     * Null or empty input gives "" rather than "/"; otherwise the result ends in a slash, e.g.
     * "a/b" -> "a/b/" while "a/b/" is returned unchanged.
     */
    public static String addTrailingSlash(String str){
        if(TextUtils.isEmpty(str)){
            return "";
        }else{
            if(str.endsWith("/")){
                return str;
            }else{
                return str + "/";
            }
        }
    }

    /**
     * Strips only one trailing slash, so "a//" becomes "a/"; null or empty gives "".
     */
    public static String removeTrailingSlash(String str) {
        if(TextUtils.isEmpty(str)){
            return "";
        }else{
            if(str.endsWith("/")){
                return str.substring(0, str.length() - 1);
            }else{
                return str;
            }
        }
    }

    /**
     * Strips only one leading slash; null or empty gives "".
     */
    public static String removeLeadingSlash(String str) {
        if(TextUtils.isEmpty(str)){
            return "";
        }else{
            if(str.startsWith("/")){
                return str.substring(1);
            }else{
                return str;
            }
        }
    }

    public static DocumentFile findDocumentFile(File file, boolean isDir, String lastRootPath,String folderContentUri, String mime) {
        // Either input being empty yields null, and so does a tree that cannot be opened below;
        // when the file is the root itself, the tree's root document is returned.
        if (TextUtils.isEmpty(lastRootPath) || TextUtils.isEmpty(folderContentUri)) {
            return null;
        }

        Uri uri = Uri.parse(folderContentUri);
        if (uri == null) {
            return null;
        }

        DocumentFile documentFile = DocumentFile.fromTreeUri(AppContextHolder.getInstance().getContext(), uri);
        if (documentFile == null) {
            return null;
        }

        try {
            String canoPathStr = file.getCanonicalPath();
            if(lastRootPath.equals(canoPathStr)){
                return documentFile;
            } else {
                // The root's length is cut off without checking that it matches; e.g. root
                // /storage/emulated/0/Download and file .../Download/a/b.txt give the segments [a,
                // b.txt].
                String relativeStr = canoPathStr.substring(lastRootPath.length());
                String str = removeTrailingSlash(removeLeadingSlash(relativeStr));
                String[] strArr = str.split("/");
                // 逐级查找，不存在时创建目录，最后一级按文件创建
                for (int index = 0; index < strArr.length; index++) {
                    // Once a find or create returns null, documentFile stays null for the
                    // remaining segments, and null is returned.
                    if (documentFile != null) {
                        DocumentFile newDocFile = documentFile.findFile(strArr[index]);
                        if (newDocFile == null) {
                            if (index >= strArr.length - 1 && !isDir) {
                                mime = "*/*";
                                newDocFile = documentFile.createFile(mime, strArr[index]);
                            } else {
                                newDocFile = documentFile.createDirectory(strArr[index]);
                            }
                        }
                        documentFile = newDocFile;
                    }
                }
            }
        } catch (IOException e) {
            // A failure to canonicalise returns null, as does any other exception.
            return null;
        }catch (Exception e) {
            return null;
        }

        return documentFile;
    }

    public static DocumentFile findDocumentFileForTask(File file, boolean isDir, DownloadItem task) {
        if (task.extra instanceof ProgressExtra1) {
            ProgressExtra1 extra1 = (ProgressExtra1) task.extra;
            String rootPath = extra1.getFolderAbsolutePath();
            return findDocumentFile(file, isDir, rootPath,extra1.getFolderContentUri(),extra1.getMimeType());
        } else {
            return findDocumentFile(file, isDir, "", "","*/*"); // rootPath,tree_uri
        }
    }

    /**
     * Builds the document URI by string work instead of querying the provider, so the DocumentFile
     * returned may name a document that does not exist yet.
     */
    public static DocumentFile findDocumentFileByTreeUri(File realFile,String lastRootPath,  String treeUriStr) {
        if (TextUtils.isEmpty(lastRootPath) || TextUtils.isEmpty(treeUriStr)) {
            return null;
        }

        try {
            StringBuilder docIdURL = new StringBuilder();
            String docIdStr = addTrailingSlash(treeUriStr) + "document/" + treeUriStr.replace("content://com.android.externalstorage.documents/tree/", "");
            docIdStr = removeTrailingSlash(docIdStr);
            docIdURL.append(docIdStr);

            String canoPathStr = realFile.getCanonicalPath();
            if(!lastRootPath.equals(canoPathStr)){
                // For a relative path "a b/c.txt" this appends "%2Fa%20b%2Fc.txt" to the root
                // document id.
                docIdURL.append("%2F");
                String relativeStr = canoPathStr.substring(lastRootPath.length());
                String str = removeLeadingSlash(relativeStr);
                try {
                    // URLEncoder also encodes '/' as %2F, which the document id needs. It turns
                    // spaces into '+', so those are changed to "%20".
                    str = URLEncoder.encode(str, "UTF-8").replace("+", "%20");
                }catch (Exception e){
                    // The fallback encodes only slashes and leaves every other character as it is.
                    str = str.replace("/","%2F");
                }
                docIdURL.append(str);
            }

            Uri docUri = Uri.parse(docIdURL.toString());
            return DocumentFile.fromSingleUri(AppContextHolder.getInstance().getContext(), docUri);

        } catch (Exception e) {
            return null;
        }
    }

    public static DocumentFile findDocumentFileForExtra(File file, DownloadItem task) {
        if (task.extra instanceof ProgressExtra1) {
            ProgressExtra1 extra1 = (ProgressExtra1) task.extra;
            String rootPath = extra1.getFolderAbsolutePath();
            return findDocumentFileByTreeUri(file, rootPath, extra1.getFolderContentUri());
        } else {
            return findDocumentFileByTreeUri(file, "", ""); // rootPath,tree_uri
        }
    }

    public static void deleteTaskFile(DownloadItem task) {
        try {
            File file = new File(task.filePath);
            // If the lookup returns null, the delete call below throws inside the try; that case,
            // like any other failure, only prints a stack trace.
            DocumentFile documentFile = findDocumentFileForExtra(file, task);
            documentFile.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
