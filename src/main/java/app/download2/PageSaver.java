/*
 * Exports the page shown in a WebView as an A4 PDF through the platform print adapter, then copies
 * it into the download folder and records it as a finished download. savePdf creates a temporary
 * file under pdfDir, opens a descriptor on it and starts layout. The layout callback calls
 * writePdf, whose write callback closes the descriptor and, on onWriteFinished, calls
 * copyToDownloads, which passes the copy to addDownloadTask. Both callbacks are subclasses that
 * dexmaker's ProxyBuilder generates at runtime and routes to an InvocationHandler. The static
 * saving flag allows one export at a time: savePdf sets it, and the failure paths and the write
 * callback clear it.
 */
package app.download2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import androidx.documentfile.provider.DocumentFile;
import app.data2.ObjectHolder;
import filesystem.StorageManager2;
import app.fileutils.AppUtils;
import download.DownloadItem;
import p3.MediaFile;
import storage.DocumentFileUtils;
import storage.StoragePolicy;
import util.FileUtils;
import util.Logger;
import util.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import com.android.dx.stock.ProxyBuilder;

/**
 * 描述：保存网页为pdf
 */

public class PageSaver {

    /**
     * Folder for the temporary PDF, named after the title plus .pdf; copyToDownloads deletes it
     * only in its non-MediaStore branch.
     */
    private static final String pdfDir = FileUtils.getRootPath() + "PDF/";
    /**
     * Volatile so a clear made from a callback is visible to later savePdf calls on any thread.
     */
    private static volatile boolean saving = false;

    private static String toFileName(String title) {
        // Slashes and backslashes become underscores so the title can't add directory levels: a/b
        // becomes a_b. A null title stays null, and string concatenation in savePdf then produces
        // null.pdf.
        if (title == null) {
            return null;
        }
        return title.replace('/', '_').replace('\\', '_');
    }

    private static PrintDocumentAdapter.LayoutResultCallback createLayoutCallback(InvocationHandler listener)
            throws IOException {
        ProxyBuilder proxyBuilder;
        // ProxyBuilder generates a subclass at runtime whose method calls all reach listener.
        // Generating it needs the dexmaker.dexcache directory that savePdf sets, and build may
        // throw IOException.
        proxyBuilder = ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class);
        return (PrintDocumentAdapter.LayoutResultCallback) proxyBuilder
                .handler(listener)
                .build();
    }

    private static PrintDocumentAdapter.WriteResultCallback createWriteCallback(InvocationHandler listener)
            throws IOException {
        ProxyBuilder proxyBuilder;
        proxyBuilder = ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class);
        return (PrintDocumentAdapter.WriteResultCallback) proxyBuilder
                .handler(listener)
                .build();
    }

    private static void writePdf(
            final WebView view, final File file, final String name,
            ParcelFileDescriptor fd, PageRange[] ranges, PrintDocumentAdapter adapter
    ) {
        try {
            PrintDocumentAdapter.WriteResultCallback writeResultCallback = createWriteCallback(new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    closeFd(fd);
                    if (method.getName().equals("onWriteFinished")) {
                        copyToDownloads(view, file, name);
                    }
                    saving = false;
                    return null;
                }
            });
            adapter.onWrite(ranges, fd, new CancellationSignal(), writeResultCallback);
        } catch (Exception e) {
            // Building the proxy or starting the write failed, so the descriptor and the flag are
            // released here instead of in the callback.
            closeFd(fd);
            saving = false;
        }
    }

    private static void closeFd(ParcelFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException ignored) {
        }
    }

    private static void copyToDownloads(WebView view, File file, String name) {
        try {
            String uniqueFileName = AppUtils.uniqueFileName(StorageManager2.getInstance().getDownloadPath(), name + ".pdf");
            String downloadPath = StorageManager2.getInstance().getDownloadPath() + "/" + uniqueFileName;
            // On Android 11 and later with scoped storage, the copy goes into a new MediaStore
            // entry under Downloads, filled by streaming the temporary file in 1 KB chunks;
            // otherwise the file is copied by path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && StoragePolicy.getInstance().isScopedStorage()) {
                MediaFile mediaFile = new MediaFile(downloadPath);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, uniqueFileName);
                mediaFile.insert(contentValues);
                try (FileInputStream inputStream = new FileInputStream(file);
                     OutputStream outputStream = mediaFile.openOutputStream()) {
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        outputStream.write(b, 0, len);
                    }
                    outputStream.flush();
                }
                addDownloadTask(view, mediaFile.getFile(), downloadPath, uniqueFileName);
            } else {
                // Copying and recording are skipped when the temporary file already has the target
                // path.
                if (!file.getPath().equals(downloadPath)) {
                    File copy = new File(downloadPath);
                    // An existing file at the target is removed first, through java.io.File for
                    // internal storage or through the tree URI's DocumentFile otherwise. If that
                    // delete fails, the method returns without copying, recording or deleting the
                    // temporary file.
                    if (StorageManager2.getInstance().useInternalStorage) {
                        if (copy.exists() && !copy.delete()) {
                            return;
                        }
                    } else {
                        DocumentFile documentFile = DocumentFileUtils.findDocumentFile(copy, false,
                                StorageManager2.getInstance().getDownloadPath(),
                                StorageManager2.getInstance().getTreeUri(), "*/*");
                        if (documentFile.exists() && !documentFile.delete()) {
                            return;
                        }
                    }
                    StorageManager2.getInstance().copyPath(file.getPath(), copy.getPath(), false);
                    addDownloadTask(view, copy, downloadPath, uniqueFileName);
                }
                // A failed delete of the temporary file is only logged.
                if (!file.delete()) {
                    Logger.log("AppLog", "PDF临时文件删除失败");
                }
            }
        } catch (Exception e) {
            // Any failure in naming, the MediaStore insert, streaming or copying ends here with a
            // log entry and a toast on the WebView's context.
            Log.d("AppLog", Log.getStackTraceString(e));
            ToastUtils.show(view.getContext(), "导出失败,请重试");
        }
    }

    private static void addDownloadTask(WebView view, File newFile, String downloadPath, String uniqueFileName) {
        //添加下载任务到列表中
        DownloadItem item = new DownloadItem();
        item.url = view.getUrl();
        // The tag joins the page URL and the current millisecond time; updateTask later finds the
        // record by this tag.
        item.tag = item.url + "_" + System.currentTimeMillis();
        item.folder = StorageManager2.getInstance().getDownloadPath();
        item.fileName = uniqueFileName;
        item.filePath = downloadPath;
        item.totalSize = newFile.length();
        item.currentSize = newFile.length();
        item.fraction = 1.0f;
        //5：已完成
        item.status = DownloadItem.FINISH;
        item.date = System.currentTimeMillis();
        ProgressExtra1 extra = new ProgressExtra1(item.tag);
        extra.mMimeType = "application/pdf";
        extra.mFolderAbsolutePath = StorageManager2.getInstance().getDownloadPath();
        extra.mFolderContentUri = StorageManager2.getInstance().getTreeUri();
        item.extra = extra;
        // The item goes to the DownloadManager and is then posted on the default EventBus, wrapped
        // in an ObjectHolder, for any subscriber.
        DownloadManager.getInstance().addTask(item);
        EventBus.getDefault().post(new ObjectHolder(item));
    }

    /**
     * 保存为pdf
     */
    public static void savePdf(Context context, final WebView webView, String title) {
        try {
            // dexmaker needs a cache directory for the classes it generates. The app cache dir is
            // set only when none is configured, and any failure here is ignored.
            if (TextUtils.isEmpty(System.getProperty("dexmaker.dexcache"))) {
                System.setProperty("dexmaker.dexcache", context.getCacheDir().getPath());
            }
        } catch (Exception e) {
        }
        ParcelFileDescriptor opened = null;
        try {
            if (saving) {
                Logger.log("AppLog", "正在保存pdf...莫急");
                return;
            }
            saving = true;
            final String name = toFileName(title);
            File dir = new File(pdfDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.log("AppLog", "保存pdf时创建文件夹失败");
                saving = false;
                return;
            }
            final File file = new File(pdfDir + name + ".pdf");
            // A leftover file of the same name is replaced; if it can't be deleted or created
            // again, the export stops and the flag is cleared.
            if (file.exists() && !file.delete()) {
                Logger.log("AppLog", "保存pdf时删除存在的文件失败");
                saving = false;
                return;
            }
            if (!file.createNewFile()) {
                saving = false;
                return;
            }
            Logger.log("AppLog", "开始保存pdf操作");
            // opened lets the catch block close the descriptor if anything after this throws
            // before a callback takes it over.
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            opened = fd;
            PrintAttributes.MediaSize size = PrintAttributes.MediaSize.ISO_A4;
            // The resolution is 240 by 240 with A4 size and no margins; the same 240 appears again
            // in the page count below.
            PrintAttributes.Resolution resolution = new PrintAttributes.Resolution("id", "print", 240, 240);
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(size)
                    .setResolution(resolution)
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();
            // Integer arithmetic truncates. A content height of 5000 gives 5000 × 240 / 11690 (the
            // A4 height in mils) = 102, so the range covers pages 0 to 102.
            final int pages = webView.getContentHeight() * 240 / size.getHeightMils();
            final PageRange[] ranges = {new PageRange(0, pages)};
            final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
            adapter.onStart();
            PrintDocumentAdapter.LayoutResultCallback callback = createLayoutCallback(new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Only onLayoutFinished continues to writePdf; any other callback closes the
                    // descriptor, shows a failure toast and clears the flag.
                    if (method.getName().equals("onLayoutFinished")) {
                        writePdf(webView, file, name, fd, ranges, adapter);
                    } else {
                        closeFd(fd);
                        ToastUtils.show(context, "导出失败,请重试");
                        saving = false;
                    }
                    return null;
                }
            });
            adapter.onLayout(attributes, attributes, new CancellationSignal(), callback, new Bundle());
        } catch (Exception e) {
            Log.d("AppLog", "Save PDF error.");
            if (Logger.debug) {
                Log.d("AppLog", Log.getStackTraceString(e));
            }
            if (opened != null) {
                closeFd(opened);
            }
            saving = false;
        }
    }

    public static void createShortcut(Activity activity, WebView webView, String title) {
        savePdf(activity, webView, title);
    }
}
