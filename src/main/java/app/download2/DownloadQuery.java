/*
 * Static helpers over the shared DownloadDatabase instance that list download records, split by
 * whether their status column equals 5, sorted by date or by a column the caller names. They also
 * replace, delete, update and rename records. Renaming works on the file first: through MediaFile
 * under scoped storage, through java.io.File for paths the StoragePolicy prefix check accepts, and
 * through DocumentFile otherwise. Only after the file rename reports success does it rewrite the
 * record's name and path and save the record by tag. The get*, query*, renameFile, update and
 * markOpened methods at the end only forward to the earlier ones.
 */
package app.download2;

import java.io.File;
import java.util.List;

import androidx.documentfile.provider.DocumentFile;
import download.DownloadDatabase;
import download.DownloadItem;
import p3.MediaFile;
import storage.DocumentFileUtils;
import storage.StoragePolicy;

/**
 * 描述：下载任务的查询、删除、修改操作
 */

public class DownloadQuery {

    //获取全部任务
    public static List<DownloadItem> listTasks() {
        return listTasksByDate(true);
    }

    //按日期排序
    public static List<DownloadItem> listTasksByDate(boolean ascend) {
        String order = ascend ? " ASC" : " DESC";
        // No selection and no limit, so every row is returned; ascend true puts the oldest date
        // first.
        return DownloadDatabase.getInstance().query(null, null, null, null,
                null, "date" + order, null);
    }

    //未完成的任务按日期排序
    public static List<DownloadItem> listUnfinishedByDate(boolean ascend) {
        String order = ascend ? " ASC" : " DESC";
        // The status is bound as a parameter, and rows whose status is 5 are left out; the
        // status=? queries below select those rows instead.
        return DownloadDatabase.getInstance().query(null, "status not in(?)",
                new String[]{"5"}, null, null,
                "date" + order, null);
    }

    //未完成的任务按条件排序
    public static List<DownloadItem> listUnfinishedSorted(boolean ascend, String sort) {
        String order = ascend ? " ASC" : " DESC";
        // sort is placed into the ORDER BY text unchanged, so it must be a column name. For
        // fileName, LOWER groups names without regard to case and the exact name breaks ties; the
        // direction is appended to both keys.
        if ("fileName".equals(sort)) {
            return DownloadDatabase.getInstance().query(null, "status not in(?)",
                    new String[]{"5"}, null, null,
                    "LOWER(" + sort + ")" + order + ", " + sort + order, null);
        } else {
            return DownloadDatabase.getInstance().query(null, "status not in(?)",
                    new String[]{"5"}, null, null,
                    sort + order, null);
        }
    }

    //已完成的任务按日期排序
    public static List<DownloadItem> listFinishedByDate(boolean ascend) {
        String order = ascend ? " ASC" : " DESC";
        return DownloadDatabase.getInstance().query(null, "status=?",
                new String[]{"5"}, null, null,
                "date" + order, null);
    }

    //已完成的任务按条件排序
    public static List<DownloadItem> listFinishedSorted(boolean ascend, String sort) {
        String order = ascend ? " ASC" : " DESC";
        // Same ordering as listUnfinishedSorted, but limited to rows whose status is 5; sort is
        // again spliced into the SQL text, so only a column name may be passed.
        if ("fileName".equals(sort)) {
            return DownloadDatabase.getInstance().query(null, "status=?",
                    new String[]{"5"}, null, null,
                    "LOWER(" + sort + ")" + order + ", " + sort + order, null);
        } else {
            return DownloadDatabase.getInstance().query(null, "status=?",
                    new String[]{"5"}, null, null,
                    sort + order, null);
        }
    }

    //删除任务（无删除文件）
    public static boolean replaceTasks(List<DownloadItem> tasks) {
        // The whole list goes to the database in one call, and the boolean is whatever replaceAll
        // reports.
        return DownloadDatabase.getInstance().replaceAll(tasks);
    }

    public static boolean replaceTask(DownloadItem task) {
        return DownloadDatabase.getInstance().replace(task);
    }

    public static boolean deleteTasks(List<DownloadItem> tasks) {
        return DownloadDatabase.getInstance().deleteAll(tasks);
    }

    //删除任务（无删除文件）
    public static boolean deleteTask(DownloadItem task) {
        return DownloadDatabase.getInstance().delete(task);
    }

    //判断文件是否存在
    public static boolean fileExists(DownloadItem task) {
        // A null task counts as a missing file rather than throwing.
        if (task == null) {
            return false;
        }
        // Under scoped storage the path is checked directly with java.io.File, whatever its
        // prefix.
        if (StoragePolicy.getInstance().isScopedStorage()) {
            return new File(task.filePath).exists();
        }
        File current = new File(task.filePath);
        // Outside scoped storage, paths the policy's prefix check accepts are also checked
        // directly; any other path is looked up as a DocumentFile, and a failed lookup (null)
        // counts as missing.
        if (StoragePolicy.getInstance().containsPrefix(task.filePath)) {
            return current.exists();
        } else {
            DocumentFile documentFile = DocumentFileUtils.findDocumentFileForExtra(current, task);
            return documentFile != null && documentFile.exists();
        }
    }

    //重命名任务
    public static int renameTask(DownloadItem task, String name) {
        //返回值-2：重命名异常失败，-1：文件名重复，0：文件名没改变，1：重命名成功

        if (task.fileName != null && task.fileName.equals(name)) {
            return 0;
        }
        // Each branch first checks for a clash at folder/name and returns -1 if one exists. It
        // then renames the file and calls renameInPlace only when the rename reports success. A
        // reported failure falls through to the final -2, and a thrown exception returns -2
        // directly.
        if (StoragePolicy.getInstance().isScopedStorage()) {
            MediaFile file = new MediaFile(task.filePath);
            if (new File(task.folder, name).exists()) {
                return -1;
            } else {
                try {
                    // A non-zero result from MediaFile.rename is taken as success.
                    if (file.rename(name) != 0) {
                        renameInPlace(task, name);
                        return 1;
                    }
                } catch (Exception e) {
                    return -2;
                }
            }
        } else {
            File current = new File(task.filePath);
            File target = new File(task.folder, name);
            boolean contains = StoragePolicy.getInstance().containsPrefix(task.filePath);
            if (contains) {
                if (target.exists()) {
                    return -1;
                } else {
                    try {
                        if (current.renameTo(target)) {
                            renameInPlace(task, name);
                            return 1;
                        }
                    } catch (Exception e) {
                        return -2;
                    }
                }
            } else {
                // Here both the clash check and the rename go through DocumentFile lookups; if the
                // second lookup returns null, the renameTo call throws inside the try and the
                // method returns -2.
                DocumentFile documentFile = DocumentFileUtils.findDocumentFileForExtra(target, task);
                if (documentFile != null && documentFile.exists()) {
                    return -1;
                }
                documentFile = DocumentFileUtils.findDocumentFileForTask(current, false, task);
                try {
                    boolean success = documentFile.renameTo(name);
                    if (success) {
                        renameInPlace(task, name);
                        return 1;
                    }
                } catch (Exception e) {
                    return -2;
                }
            }
        }
        return -2;
    }

    //修改任务
    public static boolean updateTask(DownloadItem task) {
        // Rows are matched by tag, so task.tag must already hold the record's stored tag.
        return DownloadDatabase.getInstance().update(task, "tag=?", new String[]{task.tag});
    }

    //在原地重命名
    private static void renameInPlace(DownloadItem task, String name) {
        // Only the last occurrence of the old name in the path is replaced, so a folder with the
        // same name is left alone. For example, filePath /d/a.txt with fileName a.txt and name
        // b.txt gives idx 3 and /d/b.txt. If the old name isn't in the path, only fileName
        // changes.
        int idx = task.filePath.lastIndexOf(task.fileName);
        if (idx != -1) {
            task.filePath = task.filePath.substring(0, idx) + name;
        }
        task.fileName = name;
        updateTask(task);
    }

    /**
     * From here on the methods only forward: get* and query* go to the list methods, renameFile to
     * renameTask, and update and markOpened to updateTask, so markOpened saves whatever fields the
     * caller already set.
     */
    public static List<DownloadItem> getItems(boolean ascend) {
        return listUnfinishedByDate(ascend);
    }

    public static List<DownloadItem> getOtherItems(boolean ascend) {
        return listFinishedByDate(ascend);
    }

    public static List<DownloadItem> getSortedItems(boolean ascend, String sort) {
        return listUnfinishedSorted(ascend, sort);
    }

    public static List<DownloadItem> getSortedOtherItems(boolean ascend, String sort) {
        return listFinishedSorted(ascend, sort);
    }

    public static List<DownloadItem> queryPrimary(boolean ascend) {
        return listUnfinishedByDate(ascend);
    }

    public static List<DownloadItem> queryPrimary(boolean ascend, String sort) {
        return listUnfinishedSorted(ascend, sort);
    }

    public static List<DownloadItem> querySecondary(boolean ascend) {
        return listFinishedByDate(ascend);
    }

    public static List<DownloadItem> querySecondary(boolean ascend, String sort) {
        return listFinishedSorted(ascend, sort);
    }

    public static int renameFile(DownloadItem task, String name) {
        return renameTask(task, name);
    }

    public static boolean update(DownloadItem task) {
        return updateTask(task);
    }

    public static boolean markOpened(DownloadItem task) {
        return updateTask(task);
    }
}
