/*
 * Receives long-press messages that carry a WebView.HitTestResult in obj and extra data in the
 * Bundle, picks a context menu from msg.what, and supplies the actions those menus call back into:
 * copying, sharing, downloading, saving images, setting wallpaper and opening tabs. The TabManager
 * is held weakly, so a message arriving after it has been collected is dropped. Before image and
 * link menus open, a content-length lookup is started. Its result is kept in fileSize and, if a
 * size dialog opened by saveImage is already showing, written into that dialog.
 */
package com.android.webviewlib;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView.HitTestResult;
import android.widget.TextView;

import browser.webview.AppSettings;
import browser.webview.InsertResult;
import app.resources.ViewIds;
import util.FileUtils;
import util.ToastUtils;
import app.concurrent.ThreadPools;
import app.download2.DialogFactory;
import app.download2.DownloadManager;
import app.util.FileOpener;
import browser.contextmenu.FullImageMenuListener;
import browser.contextmenu.ImageMenuListener;
import browser.contextmenu.LinkMenuListener;
import browser.contextmenu.UrlMenuListener;
import app.download3.ImageDownloader;
import app.download3.SizeFetcher;
import app.fileutils.AppUtils;
import app.dialog.MessageDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LongClickHandler extends Handler {
    public static final String cacheDirPath = FileUtils.getCacheDirPath();

    /**
     * -1 means the size is not known yet. The field is reset by each startSizeFetch and set when a
     * lookup answers.
     */
    private long fileSize = -1L;
    /**
     * Stores the size even when no dialog is showing, so a later saveImage passes it in. A showing
     * dialog is only updated for a positive size whose text view exists.
     */
    private final SizeFetcher.SizeListener fileSizeCallback = new SizeFetcher.SizeListener() {
        @Override
        public void onContentLength(long size) {
            fileSize = size;
            TabManager tabManager = activityRef.get();
            if (tabManager == null || null == sizeDialog || !sizeDialog.isShowing()) {
                return;
            }
            if (fileSize > 0) {
                View view = sizeDialog.findViewById(ViewIds.file_size_text);
                if (view instanceof TextView) {
                    ((TextView) view).setText(Formatter.formatFileSize(tabManager.activity, fileSize));
                }
            }
        }
    };
    private final WeakReference<TabManager> activityRef;
    private MenuListener menuListener;
    private MessageDialog sizeDialog;

    LongClickHandler(TabManager tabManager) {
        activityRef = new WeakReference<>(tabManager);
    }

    /**
     * Prefers the hit-test extra and falls back to the bundle's "url" entry; getLinkUrl uses the
     * opposite order.
     */
    public static String getImageUrl(Bundle data, HitTestResult result) {
        String linkUrl = result.getExtra();
        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = (String) data.get("url");
        }
        return linkUrl;
    }

    /**
     * Downloads the resource at filePath to path on the network pool. The callback runs only when
     * the downloader reports result 1.
     */
    public static void downloadFile(String filePath, String path, final Runnable callback) {
        ImageDownloader downloadService = new ImageDownloader(filePath, path, new ImageDownloader.ResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 1 && callback != null) {
                    callback.run();
                }
            }
        });
        ThreadPools.getNetExecutor().execute(downloadService);
    }

    public void copyImageLink(Bundle data, HitTestResult result, TabManager tabManager) {
        FileOpener.copyToClipboard(tabManager.activity, getImageUrl(data, result));
        ToastUtils.show(tabManager.activity, InsertResult.copied);
    }

    public void copyLinkUrl(Bundle data, HitTestResult result, TabManager tabManager) {
        FileOpener.copyToClipboard(tabManager.activity, getLinkUrl(data, result));
        ToastUtils.show(tabManager.activity, InsertResult.copied);
    }

    /**
     * Passes the size known at this moment, which is -1 if the lookup started on long-press has
     * not answered yet; the size callback fills the dialog in later. The dialog is kept so that
     * callback can find it. image/png is the MIME type handed to parseFileName.
     */
    public void saveImage(Bundle data, HitTestResult result, TabManager tabManager) {
        String picUrl = getImageUrl(data, result);
        if (picUrl != null) {
            String[] fileParams = AppUtils.parseFileName(picUrl, "image/png");
            this.sizeDialog = DialogFactory.showDownloadDialog(tabManager.activity, picUrl, fileParams[1], fileParams[0], this.fileSize);
        }
    }

    public void downloadLink(Bundle data, HitTestResult result, TabManager tabManager) {
        String linkUrl = getLinkUrl(data, result);
        if (linkUrl != null && !TextUtils.isEmpty(linkUrl)) {
            try {
                String[] segs = linkUrl.split("\\?");
                segs = segs[0].split("/");
                String fileName = "DownloadLink.html";
                if (segs.length > 1) {
                    fileName = segs[segs.length - 1];
                    fileName += ".html";
                }
                if (fileName.length() >= 30) {
                    fileName = "DownloadLink.html";
                }
                DownloadManager.getInstance().startDownload(linkUrl, fileName, "text/html");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the looper this Handler was created on; obj must be the HitTestResult for the
     * pressed element.
     */
    @Override
    public void handleMessage(Message msg) {
        TabManager tabManager = activityRef.get();
        if (tabManager == null) {
            return;
        }
        Bundle data = msg.getData();
        HitTestResult result = (HitTestResult) msg.obj;
        switch (msg.what) {
            // The image, link and image-link cases each start a size lookup on the hit-test extra
            // before their menu opens. The image case also injects the selection script into the
            // current tab.
            case 5:
                startSizeFetch(result.getExtra());
                tabManager.getCurrentTab().evaluateScript(CustomWebView.selectionScript);
                ImageMenuListener imageMenu = new ImageMenuListener(tabManager, this);
                imageMenu.prepare(data, result);
                imageMenu.show();
                break;
            case 7:
                startSizeFetch(result.getExtra());
                LinkMenuListener linkMenu = new LinkMenuListener(tabManager, this);
                linkMenu.prepare(data, result);
                linkMenu.show();
                break;
            case 8:
                startSizeFetch(result.getExtra());
                FullImageMenuListener imageLinkMenu = new FullImageMenuListener(tabManager, this);
                imageLinkMenu.prepare(data, result);
                imageLinkMenu.show();
                break;
            // Any other what value gets the page URL menu, without a size lookup.
            default:
                UrlMenuListener pageMenu = new UrlMenuListener(tabManager, this);
                pageMenu.prepare(data, result);
                pageMenu.show();
                break;
        }
    }

    public String getLinkUrl(Bundle data, HitTestResult result) {
        String linkUrl = (String) data.get("url");
        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = result.getExtra();
        }
        return linkUrl;
    }

    public MenuListener getMenuListener() {
        return menuListener;
    }

    public void openInNewTab(Bundle data, HitTestResult result, TabManager tabManager, boolean background) {
        tabManager.openInNewTab(getLinkUrl(data, result), background);
    }

    public void openImageInNewTab(Bundle data, HitTestResult result, TabManager tabManager) {
        tabManager.openInNewTab(getImageUrl(data, result), false);
    }

    /**
     * Switches the global open-in-background setting to the requested value while the tab opens,
     * then restores the old value. The restore happens only if openInNewTab returns normally.
     */
    public void openLinkInBackground(Bundle bundle, HitTestResult result, TabManager tabManager, boolean background) {
        boolean oldIsBackground = AppSettings.getInstance().isOpenInBackground();
        if (oldIsBackground != background) {
            AppSettings.getInstance().setOpenInBackground(background);
        }
        openInNewTab(bundle, result, tabManager, background);
        if (oldIsBackground != background) {
            AppSettings.getInstance().setOpenInBackground(oldIsBackground);
        }
    }

    /**
     * Resets fileSize before the early return, so an empty URL leaves it at -1.
     */
    public void startSizeFetch(String picUrl) {
        fileSize = -1;
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        SizeFetcher sizeService = new SizeFetcher(picUrl, fileSizeCallback);
        ThreadPools.getNetExecutor().execute(sizeService);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Downloads the image to a fixed temp file in the cache directory, then decodes that file and
     * sets it as the wallpaper. Each call overwrites the same file, and an IOException leaves the
     * wallpaper unchanged without any message.
     */
    public void setAsWallpaper(Bundle data, HitTestResult result, final TabManager tabManager) {
        ImageDownloader downloadService = new ImageDownloader(getImageUrl(data, result), cacheDirPath + "WallpaperTmpImage.png", new ImageDownloader.ResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(tabManager.activity);
                    try {
                        wallpaperManager.setBitmap(BitmapFactory.decodeFile(cacheDirPath + "WallpaperTmpImage.png"));
                        ToastUtils.show(tabManager.activity, InsertResult.wallpaper_set);
                    } catch (IOException exception) {
                    }
                }
            }
        });
        ThreadPools.getNetExecutor().execute(downloadService);
    }

    /**
     * Sends the link as plain text through a chooser, using the share string as both the subject
     * and the chooser title.
     */
    public void shareLink(Bundle data, HitTestResult result, TabManager tabManager) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", tabManager.activity.getString(InsertResult.share));
        intent.putExtra("android.intent.extra.TEXT", getLinkUrl(data, result));
        tabManager.activity.startActivity(Intent.createChooser(intent, tabManager.activity.getString(InsertResult.share)));
    }

    /**
     * Callback through which menus report a chosen action together with its extra string and the
     * original hit data.
     */
    public interface MenuListener {
        void onMenuAction(int action, String extra, Bundle data, HitTestResult result);
    }
}
