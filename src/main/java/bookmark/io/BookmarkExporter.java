package bookmark.io;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import app.browser.util.ListSorter;
import app.storage2.BrowserDatabase;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import util.AppContext;
import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;

public class BookmarkExporter implements Runnable {

    private final Uri uri;
    private int folderId;
    private ExportCallback callback;

    public BookmarkExporter(Uri uri) {
        this.uri = uri;
    }

    public BookmarkExporter setCallback(ExportCallback callback) {
        this.callback = callback;
        return this;
    }

    public BookmarkExporter setFolderId(int folderId) {
        this.folderId = folderId;
        return this;
    }

    @Override
    public void run() {
        if (callback == null) {
            return;
        }

        // type 1: folders, type 0: links
        List<BookmarkItem> folders = BrowserDatabase.getInstance().getChildBookmarksByType(folderId, 1);
        List<BookmarkItem> links = BrowserDatabase.getInstance().getChildBookmarksByType(folderId, 0);

        if (ListUtils.size(folders) == 0 && ListUtils.size(links) == 0) {
            notifyFailure();
            return;
        }

        Context context = AppContext.getInstance().getContext();
        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            // 创建一个 BufferedWriter 来写文件
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
            writer.write("<!-- This is an automatically generated file.\n");
            writer.write("     It will be read and overwritten.\n");
            writer.write("     DO NOT EDIT! -->\n");
            writer.write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
            writer.write("<TITLE>Bookmarks</TITLE>\n");
            writer.write("<H1>Bookmarks</H1>\n");

            writeFolder(writer, folders, links, 1);
            writer.close();
            notifySuccess();
        } catch (Exception exception) {
            notifyFailure();
            Logger.error("AlexLog", exception);
        }
    }


    private void writeFolder(BufferedWriter writer, List<BookmarkItem> folders, List<BookmarkItem> links, int level) throws IOException {
        Comparator<BookmarkItem> comparator = ListSorter.getInstance().getComparator();
        ListSorter.sort(folders, comparator);
        ListSorter.sort(links, comparator);
        //<DL><p>
        writer.write(indent(level - 1) + "<DL><p>");
        writer.newLine();
        //文件夹
        if (ListUtils.size(folders) > 0) {
            for (BookmarkItem folder : folders) {
                writer.write(formatFolder(folder, level));
                writer.newLine();
                List<BookmarkItem> newFolders = BrowserDatabase.getInstance().getChildBookmarksByType(folder.getId(), 1);
                List<BookmarkItem> newLinks = BrowserDatabase.getInstance().getChildBookmarksByType(folder.getId(), 0);
                writeFolder(writer, newFolders, newLinks, level + 1);
            }
        }
        //书签
        for (BookmarkItem link : links) {
            writer.write(formatLink(link, level));
            writer.newLine();
        }
        //</DL><p>
        writer.write(indent(level - 1) + "</DL><p>");
        writer.newLine();
    }

    private String indent(int level) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append("    "); // Change this string to modify indent style
        }
        return indent.toString();
    }

    private String formatFolder(BookmarkItem item, int level) {
        StringBuilder builder = new StringBuilder();
        builder.append(indent(level)).append("<DT><H3 ADD_DATE=\"").append(item.getCreateTime()).append("\"");
        if (item.getModifyTime() != item.getCreateTime()) {
            builder.append(" LAST_MODIFIED=\"").append(item.getModifyTime()).append("\"");
        }
        builder.append(">").append(escapeHtml(item.getTitle())).append("</H3>");
        return builder.toString();
    }

    private String formatLink(BookmarkItem item, int level) {
        StringBuilder builder = new StringBuilder();
        builder.append(indent(level)).append("<DT><A HREF=\"").append(escapeHtml(item.getUrl())).append("\" ADD_DATE=\"").append(item.getCreateTime()).append("\"");
        if (item.getModifyTime() != item.getCreateTime()) {
            builder.append(" LAST_MODIFIED=\"").append(item.getModifyTime()).append("\"");
        }
        builder.append(">").append(escapeHtml(item.getTitle())).append("</A>");
        return builder.toString();
    }

    // Keeps titles and URLs from breaking the HTML markup; null stays null
    private String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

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

    public interface ExportCallback {

        void onSuccess();

        void onFailure();
    }

}
