/*
 * Imports bookmarks from a content Uri by copying it to a temp file, parsing it with jsoup and
 * inserting folders and links into BrowserDatabase. run first tries a structured walk in
 * parseElements, which recreates H3 folders and nests links under them, using DL depth as the
 * folder level; the changed field records whether any insert added a row. If the walk added
 * nothing, a second pass inserts every A element flat at parent -1. The callback gets success when
 * something was added and failure otherwise, including on any exception.
 */
package bookmark.io;

import android.content.Context;
import android.net.Uri;

import com.android.webviewlib.entity.BookmarkItem;

import app.storage2.BrowserDatabase;
import browser.webview.InsertResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import util.AppContext;
import util.FileUtils;
import util.IoUtils;
import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;

public class BookmarkImporter implements Runnable {

    private final Uri uri;
    private ImportCallback callback;

    public BookmarkImporter(Uri uri) {
        this.uri = uri;
    }

    public BookmarkImporter setCallback(ImportCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Shared by run and parseElements; set when an insert returns anything other than
     * FOLDER_EXISTS, and cleared before each parse.
     */
    private boolean changed = false;

    @Override
    public void run() {
        // Without a callback nothing is read or written.
        if (callback == null) {
            return;
        }

        Context context = AppContext.getInstance().getContext();
        try (InputStream bookmarkInputStream = context.getContentResolver().openInputStream(uri)) {
            if (null != bookmarkInputStream) {
                // The copy goes to a fixed name in the temp dir, so each import overwrites the
                // previous copy.
                String path = FileUtils.getTempDir() + "ImportBookmarkTmp.html";
                FileOutputStream fos = new FileOutputStream(path);
                copyStream(bookmarkInputStream, fos);
                fos.close();
                // Files over 24 MiB (25,165,824 bytes) are rejected after copying and before
                // parsing.
                if (new File(path).length() > 24 * 1024 * 1024) {
                    notifyFailure();
                    return;
                }
                //解析标签
                Document document = Jsoup.parse(new File(path), "UTF-8");
                Elements elements = document.children();
                changed = false;
                if (ListUtils.size(elements) > 0) {
                    // Starts at parent -1 and level -1 so the first DL met raises the level to 0;
                    // links in the top list get folder level 0, links in a list nested once more
                    // get 1.
                    parseElements(elements, -1, -1);
                }
                if (changed) {
                    Logger.debug("AlexLog", "导入方式(1)");
                } else {
                    Logger.debug("AlexLog", "导入方式(2)");
                    // Fallback when the structured walk added nothing: getAllElements visits the
                    // whole tree in document order, and each A is stored at parent -1 and level -1
                    // with the same timestamp rules as the walk.
                    for (Element element : document.getAllElements()) {
                        if ("A".equalsIgnoreCase(element.tagName())) {
                            BookmarkItem bookmarkItem = new BookmarkItem();
                            bookmarkItem.setTitle(element.text());
                            bookmarkItem.setUrl(element.attr("href"));
                            bookmarkItem.setType(0);
                            bookmarkItem.setParentId(-1);
                            try {
                                bookmarkItem.setCreateTime(Long.parseLong(element.attr("ADD_DATE")));
                            } catch (Exception exception) {
                                bookmarkItem.setCreateTime(System.currentTimeMillis());
                            }
                            try {
                                bookmarkItem.setModifyTime(Long.parseLong(element.attr("LAST_MODIFIED")));
                            } catch (Exception exception) {
                                bookmarkItem.setModifyTime(bookmarkItem.getCreateTime());
                            }
                            bookmarkItem.setFolderLevel(-1);
                            // FOLDER_EXISTS is returned when the bookmark already exists
                            int result = BrowserDatabase.getInstance().addBookmarkFolder(bookmarkItem);
                            if (result != InsertResult.FOLDER_EXISTS) {
                                changed = true;
                            }
                        }
                    }
                }

                // Success means at least one insert added a row; a file whose entries all already
                // exist reports failure.
                if (changed) {
                    notifySuccess();
                } else {
                    notifyFailure();
                }
            } else {
                notifyFailure();
            }
        } catch (Exception exception) {
            notifyFailure();
            Logger.error("AlexLog", exception);
        }
    }


    /**
     * Walks sibling elements depth first. A leaf H3 creates or reuses a folder and moves
     * currentParentId to it, so a DL among the later siblings, as in the Netscape DT H3 DL layout,
     * is recursed with that folder as parent. Any element with children is recursed with
     * currentParentId, and a DL adds one to the level.
     */
    private void parseElements(Elements elements, int parentId, int level) {
        // parent id passed to nested elements, switched to a folder once one is found
        int currentParentId = parentId;
        for (Element element : elements) {
            Elements childElements = element.children();
            if (ListUtils.size(childElements) == 0) {
                //H3代表文件夹
                if ("H3".equalsIgnoreCase(element.tagName())) {
                    BookmarkItem bookmarkItem = buildFolderItem(element, parentId, level);
                    boolean isSave = true;
                    List<BookmarkItem> items = BrowserDatabase.getInstance().getChildBookmarksByType(parentId, 1);
                    // If several existing folders share the title, the loop keeps going and the
                    // last match's id is used.
                    for (BookmarkItem existItem : items) {
                        //有同文件夹名，则用已有文件夹
                        if (existItem.getTitle().equals(bookmarkItem.getTitle())) {
                            isSave = false;
                            currentParentId = existItem.getId();
                            if (Logger.enabled) {
                                Logger.debug("AlexLog", "文件夹存在 名称 = " + bookmarkItem.getTitle() + "; id = " + currentParentId);
                            }
                        }
                    }

                    if (isSave) {
                        int result = BrowserDatabase.getInstance().addBookmarkFolder(bookmarkItem);
                        if (result != InsertResult.FOLDER_EXISTS) {
                            changed = true;
                        }

                        // The new folder's id is found through the synthesized url from
                        // buildFolderItem; with no row found, its children go to parent -1.
                        List<BookmarkItem> existItems = BrowserDatabase.getInstance().getBookmarksByUrl(bookmarkItem.getUrl());
                        if (ListUtils.size(existItems) > 0) {
                            BookmarkItem existItem = existItems.get(0);
                            currentParentId = existItem.getId();
                        } else {
                            currentParentId = -1;
                        }

                        if (Logger.enabled) {
                            Logger.debug("AlexLog", "文件夹不存在 名称 = " + bookmarkItem.getTitle() + "; id = " + currentParentId);
                        }
                    }
                }
            } else {
                int newLevel = level;
                if ("DL".equalsIgnoreCase(element.tagName())) {
                    newLevel = level + 1;
                }
                parseElements(childElements, currentParentId, newLevel);
            }

            // Checked outside the leaf test, so an A with child elements is recursed into and
            // still stored. It uses parentId, the folder owning this list, not currentParentId.
            if ("A".equalsIgnoreCase(element.tagName())) {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(element.text());
                bookmarkItem.setUrl(element.attr("href"));
                bookmarkItem.setType(0);
                bookmarkItem.setParentId(parentId);
                try {
                    // A missing or non-numeric ADD_DATE makes parseLong throw, so the current time
                    // is used; a missing LAST_MODIFIED falls back to the creation time.
                    bookmarkItem.setCreateTime(Long.parseLong(element.attr("ADD_DATE")));
                } catch (Exception exception) {
                    bookmarkItem.setCreateTime(System.currentTimeMillis());
                }
                try {
                    bookmarkItem.setModifyTime(Long.parseLong(element.attr("LAST_MODIFIED")));
                } catch (Exception exception) {
                    bookmarkItem.setModifyTime(bookmarkItem.getCreateTime());
                }
                bookmarkItem.setFolderLevel(level);
                if (Logger.enabled) {
                    Logger.debug("AlexLog", "parentId = " + parentId + "; folderLevel = " + level);
                    Logger.debug("AlexLog", "标题>>>" + bookmarkItem.getTitle() + "<<<");
                    Logger.debug("AlexLog", "网址>>>" + bookmarkItem.getUrl() + "<<<");
                }
                int result = BrowserDatabase.getInstance().addBookmarkFolder(bookmarkItem);
                if (result != InsertResult.FOLDER_EXISTS) {
                    changed = true;
                }
            }
        }
    }

    private BookmarkItem buildFolderItem(Element element, int parentId, int level) {
        BookmarkItem bookmarkItem = new BookmarkItem();
        bookmarkItem.setTitle(element.text());
        // Title, an underscore and the current time in ms form the key that parseElements later
        // uses to look up the inserted folder's id.
        bookmarkItem.setUrl(bookmarkItem.getTitle() + "_" + System.currentTimeMillis());
        bookmarkItem.setType(1);
        bookmarkItem.setParentId(parentId);
        try {
            bookmarkItem.setCreateTime(Long.parseLong(element.attr("ADD_DATE")));
        } catch (Exception exception) {
            bookmarkItem.setCreateTime(System.currentTimeMillis());
        }
        try {
            bookmarkItem.setModifyTime(Long.parseLong(element.attr("LAST_MODIFIED")));
        } catch (Exception exception) {
            bookmarkItem.setModifyTime(bookmarkItem.getCreateTime());
        }
        bookmarkItem.setFolderLevel(level);
        return bookmarkItem;
    }

    /**
     * Read errors are rethrown unchecked, so a partial copy is not parsed. Only the input side is
     * closed here; the caller closes the output.
     */
    private static void copyStream(InputStream in, OutputStream out) {
        // Both buffered streams use the same 2048-byte size, and reads go straight into buffer.
        byte[] buffer = new byte[2048];
        BufferedInputStream reader = new BufferedInputStream(in, buffer.length);
        BufferedOutputStream writer = new BufferedOutputStream(out, buffer.length);
        try {
            int num;
            while ((num = reader.read(buffer, 0, buffer.length)) != -1) {
                writer.write(buffer, 0, num);
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        } finally {
            try {
                // Flushed even after a failure so buffered bytes reach out before the caller
                // closes it; flush errors are ignored.
                writer.flush();
            } catch (IOException ignore) {
            }
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Outcomes are posted through MainThreadExecutor rather than called on the thread running the
     * import.
     */
    private void notifySuccess() {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private void notifyFailure() {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }


    public interface ImportCallback {

        void onSuccess();

        void onFailure();
    }

}
