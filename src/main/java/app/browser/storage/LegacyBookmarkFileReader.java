/*
 * Reads bookmarks from two line-based text files in the app's private files directory, pairing
 * line n of the title file with line n of the URL file. It can also delete both files once their
 * contents have been stored elsewhere.
 */
package app.browser.storage;

import android.content.Context;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.IoUtils;

/**
 * 老版本书签文件读取器：用于迁移期从磁盘读取早期版本的书签。
 *
 * <p>老版本数据存放在 App 私有目录下的两个文本文件：
 * <ul>
 *   <li>{@code bookmarks} - 存放书签标题，按行分隔；</li>
 *   <li>{@code bookurl} - 存放书签 URL，按行分隔，与 {@code bookmarks} 行一一对应。</li>
 * </ul>
 * 此类不会写入新数据库，仅作为读取辅助类被
 * {@link LegacyDataMigrator#migrateBookmarks} 调用。</p>
 */
public class LegacyBookmarkFileReader {

    private Context context;

    /**
     * 构造函数。
     *
     * @param context Android 上下文，用于解出私有文件目录。
     */
    public LegacyBookmarkFileReader(Context context) {
        this.context = context;
    }

    /**
     * 删除老版本留下的两个书签文件。
     */
    public void deleteLegacyFiles() {
        try {
            File filesDir = context.getFilesDir();
            File file = new File(filesDir, "bookmarks");
            // The results of delete are ignored, so a file that cannot be removed is left silently
            // and a missing file is not an error.
            file.delete();
            file = new File(filesDir, "bookurl");
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * 读取老版本的书签列表。
     *
     * <p>若两个文件任一不存在，则返回 {@code null}，调用方应回退到第二版本 sqlite。
     * 任一文件读完即停止读取；IO 异常时返回当前已读取的部分。</p>
     *
     * @return 书签条目列表；若任一文件不存在则返回 {@code null}，IO 失败时返回半路拿到的部分条目。
     */
    public List<BookmarkItem> readLegacyBookmarks() {
        File filesDir = context.getFilesDir();
        File bookmarkFile = new File(filesDir, "bookmarks");
        File bookurlFile = new File(filesDir, "bookurl");
        // Both files must exist; if either is missing, null is returned before anything is opened.
        if (!bookmarkFile.exists() || !bookurlFile.exists()) {
            return null;
        }

        List<BookmarkItem> bookList = new ArrayList<>();
        BufferedReader bookmarkReader = null;
        BufferedReader bookurlReader = null;
        try {
            bookmarkReader = new BufferedReader(new FileReader(bookmarkFile));
            bookurlReader = new BufferedReader(new FileReader(bookurlFile));
            // Reading stops at the end of the shorter file: 3 titles and 2 URLs give 2 items and
            // the third title is dropped. Empty files give an empty list, not null.
            while (true) {
                String title = bookmarkReader.readLine();
                if (title == null) {
                    break;
                }
                String url = bookurlReader.readLine();
                if (url == null) {
                    break;
                }
                BookmarkItem item = new BookmarkItem();
                item.setTitle(title);
                item.setUrl(url);
                bookList.add(item);
            }
        } catch (IOException e1) {
        } finally {
            // Both readers are closed whether the loop ends normally or by an IOException. In the
            // latter case the items read so far are returned.
            IoUtils.closeQuietly(bookmarkReader);
            IoUtils.closeQuietly(bookurlReader);
        }
        return bookList;
    }
}
