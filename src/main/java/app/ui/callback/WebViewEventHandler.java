/*
 * Acts on context-menu choices from a browser WebView, identified by a string tag: opening a link
 * in private mode, saving the page's sniffed images, or opening a link in the background through
 * an event. The menu's extras and hit-test result are kept in fields for openTracelessWeb.
 */
package app.ui.callback;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.webviewlib.LongClickHandler;
import com.prisario.browser.R;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SelectDownloadActivity;

import app.data2.UpdateItemEvent;

import app.browser.ui.WebViewManager;

import app.fileutils.AppUtils;

import app.download2.DownloadManager;

import util.ToastUtils;

import browser.webview.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class WebViewEventHandler implements LongClickHandler.MenuListener {
    private final MainActivity activity;
    private Bundle extras;
    private WebView.HitTestResult hitTestResult;

    public WebViewEventHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuAction(final int flag, String tag, Bundle extras, WebView.HitTestResult hitTestResult) {
        // These must be stored before dispatch, since openTracelessWeb reads the fields instead of
        // taking parameters.
        this.extras = extras;
        this.hitTestResult = hitTestResult;
        if ("OpenTracelessWeb".equals(tag)) {
            openTracelessWeb();
        }
        if ("SaveAllImages".equals(tag)) {
            // With storage permission and an active view, the sniffed files go to
            // SelectDownloadActivity as a list extra. Without permission, access is requested with
            // code 999 only when no download task listener is set; otherwise that listener saves
            // the images.
            if (AppUtils.hasStoragePermission(activity)) {
                if (WebViewManager.getInstance().getActiveView() != null) {
                    Intent downloadImageIntent = new Intent(activity, SelectDownloadActivity.class);
                    downloadImageIntent.putParcelableArrayListExtra("key_download_image_list", WebViewManager.getInstance().getActiveView().getCustomWebViewClient().getSniffedFiles());
                    activity.startActivity(downloadImageIntent);
                }
            } else if (DownloadManager.getInstance().getTaskListener() == null) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 999);
            } else DownloadManager.getInstance().getTaskListener().saveAllImages();
        }
        if ("OpenInBackground".equals(tag)) {
            String url = (String) extras.get("url");
            // An empty or missing url extra falls back to the link found by the hit test.
            if (TextUtils.isEmpty(url)) url = hitTestResult.getExtra();
            EventBus.getDefault().post(new UpdateItemEvent(url));
        }
    }

    public void openTracelessWeb() {
        try {
            // Private browsing is switched on, with a toast, only when it is off. It is not switched
            // back here.
            if (!AppSettings.getInstance().isPrivateBrowsingEnabled()) {
                AppSettings.getInstance().setPrivateBrowsingEnabled(true);
                ToastUtils.show(activity, R.string.open_trace_web_toast);
            }
            // Any exception from this lookup or from opening the url is caught and printed, so the
            // action ends quietly.
            String url = (String) extras.get("url");
            if (TextUtils.isEmpty(url)) url = hitTestResult.getExtra();
            WebViewManager.getInstance().openUrl(url, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
