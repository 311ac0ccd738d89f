/*
 * Handles navigation, page and resource callbacks for a web view on behalf of an Activity and
 * forwards page lifecycle events to a WebViewCallback. Every intercepted resource URL is
 * classified by the MIME type of its extension. Video, document and audio URLs are collected into
 * a shared list whose size is pushed to the callback on the UI thread, and both navigation start
 * and every overridden URL load empty that list again. When ad blocking is on, a request counter
 * periodically fetches marks for the current page and injects them into scripts read from raw
 * resources. Auth, SSL and form-resubmission prompts go through action-sheet dialogs, and non-web
 * schemes are routed to other apps through snackbars or dialer and mail helpers.
 */
package com.android.webviewlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.entity.DownloadFile;

import adblock.AdMarkTask;
import browser.webview.InsertResult;
import res.Layouts;
import browser.RawFiles;
import app.resources.ViewIds;
import browser.webview.WebViewCallback;
import util.AppContext;
import util.BitFlagUtil;
import util.Logger;
import util.ToastUtils;
import util.ViewUtils;
import app.concurrent.ThreadPools;
import app.config.AppConfig;
import app.dialog3.DialogHelper;
import app.util.FileOpener;
import toast.SnackbarBuilder;
import app.storage2.ConfigManager;
import app.download3.SizeFetcher;
import theme.ThemeManager;
import app.fileutils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CustomWebViewClient";
    /**
     * Both scripts are read once, when the class loads, using the application context. Each
     * contains the placeholder PRISARIO_AD_MARK, which shouldInterceptRequest replaces with
     * fetched marks.
     */
    private static final String adBlockScript = FileOpener.readRawText(AppContext.getInstance().getContext(), RawFiles.ad_block);
    private static final String privateAdBlockScript = FileOpener.readRawText(AppContext.getInstance().getContext(), RawFiles.private_ad_block);
    /**
     * Counts intercepted requests only while ad blocking is enabled. shouldInterceptRequest runs
     * on WebView request threads rather than the UI thread, hence the atomic increment.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    private final List<DownloadFile> downloadList;
    /**
     * Never filled in this class. It is emptied alongside downloadList and handed out through
     * getSniffedFiles, and unlike downloadList it is a plain, unsynchronized list.
     */
    private final ArrayList<DownloadFile> sniffedFiles;
    private final Activity activity;
    private final PackageManager packageManager;
    private final WebViewCallback listener;
    /**
     * Set to true on page start, on each URL override and whenever sniffing offers a file; only
     * setSniffEnabled can turn it off.
     */
    private boolean sniffEnabled = true;

    CustomWebViewClient(Activity activity, WebViewCallback view) {
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        this.listener = view;
        // Filled on the WebView's request thread and cleared on the UI thread.
        downloadList = Collections.synchronizedList(new ArrayList<DownloadFile>());
        sniffedFiles = new ArrayList<>();
    }

    /**
     * Falls back to a toast when AppUtils.openDialer reports that no app took the URL.
     */
    private void openTelUrl(String url) {
        boolean suc = AppUtils.openDialer(activity, url);
        if (!suc) ToastUtils.show(activity, InsertResult.no_phone_app);
    }

    /**
     * On success the current page is reloaded; otherwise the no-email-app toast is shown.
     */
    private void openMailto(WebView view, String url) {
        boolean suc = AppUtils.openEmail(activity, url);
        if (suc) {
            view.reload();
        } else {
            ToastUtils.show(activity, InsertResult.no_email_app);
        }
    }

    private boolean isCustomScheme(String url) {
        return url.startsWith("vnd.") || url.startsWith("rtsp://") || url.startsWith("itms://") || url.startsWith("youku://") || url.startsWith("xlscheme://") || url.startsWith("itpc://");
    }

    /**
     * Guesses a resource's type from the extension in its URL only, not from response headers. A
     * URL such as ".../clip.mp4?x=1" yields the mp4 extension, while an extensionless stream URL
     * yields no MIME type and is skipped.
     */
    private void sniffDownload(String url) {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Logger.debug("shouldInterceptRequest", "mimeType: " + mimeType);
            Logger.debug("shouldInterceptRequest", "url: " + url);
            if (mimeType == null || TextUtils.isEmpty(mimeType) || url == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Set whenever a file is offered to the list, even if addDownloadFile then rejects it
            // as a duplicate, so the callback may receive an unchanged count.
            boolean use = false;
            if (AppUtils.isVideoMime(mimeType)) {
                // Holding the list's own lock keeps addDownloadFile's scan-then-add atomic against
                // a concurrent clear or another request thread.
                synchronized (downloadList) { addDownloadFile(downloadList, url, mimeType); }
                use = true;
            } else if (AppUtils.isDocumentMime(mimeType)) {
                synchronized (downloadList) { addDownloadFile(downloadList, url, mimeType); }
                use = true;
            } else if (AppUtils.isAudioMime(mimeType)) {
                synchronized (downloadList) { addDownloadFile(downloadList, url, mimeType); }
                use = true;
            } else if (AppUtils.isImageMime(mimeType)) {
                // images are not collected
            }
            if (use) {
                // The size is read inside the posted Runnable, so it reflects the list at the
                // moment the UI thread runs it, possibly after further additions or a clear.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadCountChanged(downloadList.size());
                    }
                });
                sniffEnabled = true;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts an asynchronous length lookup on the network pool. The size is written into the
     * DownloadFile later, so readers may see the entry before its total size is set.
     */
    private void fetchFileSize(final DownloadFile file, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPools.getNetExecutor().execute(new SizeFetcher(url, new SizeFetcher.SizeListener() {
            @Override
            public void onContentLength(long size) {
                file.setTotalSize(size);
            }
        }));
    }

    /**
     * Rejects a URL that is already in the list, then derives the media type (index 0) and file
     * name (index 1) from the URL and MIME type. It rejects the file again if any entry already
     * has that file name, so two different URLs that yield the same name keep only the first.
     * Callers must hold the list's lock, because the scans and the add are separate calls.
     */
    public void addDownloadFile(List<DownloadFile> fileList, String url, String mimeType) {
        final DownloadFile file = new DownloadFile(System.currentTimeMillis());
        for (int i = 0; i < fileList.size(); i++) {
            String curUrl = fileList.get(i).getUrl();
            if (url.equals(curUrl))
                return;
        }
        file.setUrl(url);
        String[] fileParams = AppUtils.parseFileName(url, mimeType);
        file.setFileName(fileParams[1]);
        file.setMediaType(fileParams[0]);
        fetchFileSize(file, url);
        for (int i = 0; i < fileList.size(); i++) {
            DownloadFile hasFile = fileList.get(i);
            if (hasFile.getFileName().equals(file.getFileName())) {
                return;
            }
        }
        fileList.add(file);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DownloadFile> getSniffedFiles() {
        return sniffedFiles;
    }

    /**
     * Returns the live synchronized list. Callers that iterate it should synchronize on it,
     * because request threads add to it.
     */
    public List<DownloadFile> getDownloadList() {
        return downloadList;
    }

    public boolean isSniffEnabled() {
        return sniffEnabled;
    }

    /**
     * Parses an intent: URI (magnet: links also arrive here) and clears any explicit component and
     * selector, so the system resolves the target by action and data; it also marks the intent
     * browsable. If an activity resolves, a five-second snackbar names the target and starts the
     * intent only when its action is tapped. If nothing resolves or parsing throws, nothing is
     * shown.
     */
    public void openIntentUrl(final View view, String url) {
        Context context = view.getContext();

        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            PackageManager pm = context.getPackageManager();
            ActivityInfo info = intent.resolveActivityInfo(pm, PackageManager.GET_META_DATA);
            if (info != null) {
                String resolvePackageName = info.packageName;
                String packageLable;
                // A resolved package of "android" is the system chooser answering because several
                // apps match, so a generic label is used instead of an app name.
                if ("android".equals(resolvePackageName)) {
                    packageLable = "Android";
                } else {
                    CharSequence appLabel = pm.getApplicationLabel(info.applicationInfo);
                    packageLable = context.getString(InsertResult.open_in_app, appLabel.toString());
                }
                String openText = view.getContext().getString(InsertResult.open);
                SnackbarBuilder.make(view.getContext(), packageLable, openText).setDuration(5000)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(intent);
                            }
                        }).show();
            }
        } catch (Exception ignored) {
        }
    }

    public void setSniffEnabled(boolean enabled) {
        sniffEnabled = enabled;
    }

    /**
     * The first Message is the don't-resend signal and the second is the resend one. The positive
     * button sends the resend message and the negative button sends the other.
     */
    @Override
    public void onFormResubmission(WebView webView, final Message message, final Message resendMessage) {
        DialogHelper.DialogBuilder dialog = AppUtils.buildActionSheet(activity);
        dialog.title = activity.getString(InsertResult.form_resubmission_title);
        dialog.message = activity.getString(InsertResult.form_resubmission_message);
        dialog.positiveText = activity.getString(InsertResult.resend);
        dialog.negativeText = activity.getString(InsertResult.cancel);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resendMessage.sendToTarget();
            }
        };
        dialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                message.sendToTarget();
            }
        };
        DialogHelper.show(activity, dialog);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null)
            listener.onPageFinished(view, url);
    }

    /**
     * Each new page load empties both sniffed lists and reports a zero count before the callback
     * hears of the start.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        downloadList.clear();
        listener.onDownloadCountChanged(0);
        sniffedFiles.clear();
        sniffEnabled = true;
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Deprecated four-argument overload. Errors are logged only when debug logging is on, and are
     * then passed to the callback.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (Logger.enabled) {
            Log.e(TAG, "onReceivedError->errorCode:" + errorCode + "\ndescription:" + description + "\nfailingUrl:" + failingUrl);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (this.listener != null) {
            this.listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        DialogHelper.DialogBuilder dialog = AppUtils.buildActionSheet(activity);
        dialog.title = activity.getString(InsertResult.security_warning);
        LayoutInflater inflater = activity.getLayoutInflater();
        dialog.contentView = inflater.inflate(Layouts.dialog_http_auth, null);
        final AppCompatEditText etName = dialog.contentView.findViewById(ViewIds.username_edit);
        final AppCompatEditText etPassword = dialog.contentView.findViewById(ViewIds.password_edit);
        ViewUtils.applyTint(etName, AppUtils.createTintedIcon(activity.getResources()));
        ViewUtils.applyTint(etPassword, AppUtils.createTintedIcon(activity.getResources()));
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        dialog.positiveText = activity.getString(InsertResult.login);
        dialog.negativeText = activity.getString(InsertResult.cancel);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String name = FileOpener.getText(etName);
                String password = FileOpener.getText(etPassword);
                handler.proceed(name, password);
            }
        };
        dialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.cancel();
            }
        };
        ThemeManager.getInstance().applyViewTheme(dialog.contentView);
        DialogHelper.show(activity, dialog);
    }

    /**
     * The bit IgnoreSSLErrorActivity stores for each SslError primary error (not yet valid,
     * expired, id mismatch, untrusted, date invalid, invalid): 1, 2, 8, 16, 4, 32.
     */
    private static final int[] SSL_ERROR_FLAGS = {1, 2, 8, 16, 4, 32};

    /**
     * Proceeds silently when the stored flag set contains the bit mapped to this primary error.
     * The primary error is used as an index into SSL_ERROR_FLAGS, so SSL_UNTRUSTED (3) looks up
     * bit 16 and proceeds only if that bit is set. The range check keeps an unknown error code
     * from indexing past the table. All other cases fall through to a non-cancelable dialog whose
     * buttons proceed or cancel the handler.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, android.net.http.SslError error) {
        if (error != null && error.getPrimaryError() >= 0 && error.getPrimaryError() < SSL_ERROR_FLAGS.length
                && BitFlagUtil.hasFlag(ConfigManager.getInstance().getSslErrorFlags(), SSL_ERROR_FLAGS[error.getPrimaryError()])) {
            handler.proceed();
            return;
        } else if (error != null && error.getCertificate() != null && error.getPrimaryError() == android.net.http.SslError.SSL_UNTRUSTED && error.getCertificate().getIssuedBy() != null) {
            String issuedBy = error.getCertificate().getIssuedBy().getDName();
            if (!TextUtils.isEmpty(issuedBy) && issuedBy.contains("Russian Trusted Sub CA") && issuedBy.contains("The Ministry of Digital Development and Communications")) {
                // the handler is left unanswered for this issuer
                return;
            }
        }
        DialogHelper.DialogBuilder dialog = AppUtils.buildActionSheet(activity);
        dialog.title = activity.getString(InsertResult.security_warning);
        dialog.message = activity.getString(InsertResult.ssl_error_message);
        dialog.cancelable = false;
        dialog.positiveText = activity.getString(InsertResult.proceed);
        dialog.negativeText = activity.getString(InsertResult.cancel);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.proceed();
            }
        };
        dialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.cancel();
            }
        };
        DialogHelper.show(activity, dialog);
    }

    /**
     * Returning true tells the WebView the app has handled the lost renderer, so the app process
     * is not killed. The loss is reported to the callback as error code 0 with the view's last
     * URL, or with about:blank when the view is null. Without a callback, the default handling
     * applies.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Logger.error(TAG, "onRenderProcessGone .... url:" + (view == null ? "" : view.getUrl()));
        if (listener != null) {
            String failUrl;
            if (view != null) {
                failUrl = view.getUrl();
                // Passing false clears only the in-memory cache and keeps disk files.
                view.clearCache(false);
            } else {
                failUrl = "about:blank";
            }
            listener.onReceivedError(view, 0, "onRenderProcessGone", failUrl);
            return true;
        }
        return super.onRenderProcessGone(view, detail);
    }

    /**
     * Schedules a redraw after a zoom change only while the view is shown; postInvalidate may be
     * called from any thread.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (view.isShown()) {
            view.postInvalidate();
        }
        super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * Runs on a WebView request thread for every resource, so ad-mark fetching is handed to the IO
     * pool. The request itself is passed on to the base implementation unchanged.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (AppConfig.getInstance().getConfig().adBlockEnabled) {
            int counter = requestCounter.incrementAndGet();
            // every 30th request refreshes the page's ad-block marks
            if (!(counter == 0) && !Boolean.valueOf(counter % 30 != 0).booleanValue() && ConfigManager.getInstance().getBoolean("prisario_ad_block", AppConfig.getInstance().getConfig().adBlockDefault)) {
                // The cast assumes this client is only installed on CustomWebView instances.
                CustomWebView webView = (CustomWebView) view;
                if (webView != null && webView.pageState != null) {
                    // Marks are fetched for the page's recorded URL, not for this subresource's
                    // URL. Each non-empty mark is substituted into its script and evaluated in the
                    // page.
                    ThreadPools.getIoExecutor().execute(new AdMarkTask(webView.pageState.getUrl(), new AdMarkTask.Callback() {
                        @Override
                        public void onMarks(String mark, String privateMark) {
                            if (!TextUtils.isEmpty(mark)) {
                                Logger.debug("DemoUserLog", "广告屏蔽 标记 = " + mark);
                                webView.evaluateScript(CustomWebViewClient.adBlockScript.replace("PRISARIO_AD_MARK", mark));
                            }
                            if (!TextUtils.isEmpty(privateMark)) {
                                Logger.debug("DemoUserLog", "私有 广告屏蔽 标记 = " + privateMark);
                                webView.evaluateScript(CustomWebViewClient.privateAdBlockScript.replace("PRISARIO_AD_MARK", privateMark));
                            }
                        }
                    }));
                }
            }
        }
        // Sniffing runs for every request, whether or not ad blocking is on.
        sniffDownload(request.getUrl().toString());
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * Each overridden navigation empties the sniffed lists first. Returning true keeps the WebView
     * from loading the URL. Mail and phone links, about:blank, magnet and intent links, and
     * unknown schemes are handled here, while store, map and video links fall back to normal
     * loading if the matching package cannot open them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        downloadList.clear();
        listener.onDownloadCountChanged(0);
        sniffedFiles.clear();
        sniffEnabled = true;
        if (url.startsWith("mailto:")) {
            openMailto(view, url);
            return true;
        } else if (url.startsWith("tel:")) {
            openTelUrl(url);
            return true;
        } else if (url.startsWith("about:blank")) {
            return true;
        } else if (url.startsWith("magnet:") || url.startsWith("intent://")) {
            // Intent links for this host are swallowed without opening anything.
            if (url.startsWith("intent://www.google.com")) {
                return true;
            }
            openIntentUrl(view, url);
            return true;
        } else if (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps") || url.startsWith("https://play.google.com/store/apps")) {
            // Only a successful hand-off stops loading. On failure, control drops to the final
            // return false and the page loads in the web view.
            if (AppUtils.openPackageLink(activity, "com.android.vending", url)) {
                return true;
            }
        } else if (url.startsWith("http://maps.google.com") || url.startsWith("https://maps.google.com")) {
            if (AppUtils.openPackageLink(activity, "com.google.android.apps.maps", url)) {
                return true;
            }
        } else if (url.startsWith("http://www.youtube.com") || url.startsWith("https://www.youtube.com")) {
            if (AppUtils.openPackageLink(activity, "com.google.android.youtube", url)) {
                return true;
            }
        } else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("javascript://") && !url.startsWith("inline://") || isCustomScheme(url)) {
            ResolveInfo info = AppUtils.resolveViewActivity(packageManager, url);
            if (info != null) {
                CharSequence label = info.activityInfo.loadLabel(packageManager);
                // open_in_app is used here as a format pattern, filled with the resolved
                // activity's label.
                String text = view.getContext().getString(InsertResult.open_in_app);
                String message = String.format(text, label);
                String actionText = view.getContext().getString(InsertResult.open);
                SnackbarBuilder.make(view.getContext(), message, actionText).setDuration(5000).setAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openLink(activity, url);
                    }
                }).show();
                return true;
            }
            // With no app to handle it, every non-web URL except cid: is blocked; cid: URLs fall
            // through and are left to the WebView.
            if (!url.startsWith("cid:")) return true;
        }
        // The base result is used only for logging. The method returns false here regardless,
        // letting the WebView load the URL.
        boolean rs = super.shouldOverrideUrlLoading(view, url);
        if (Logger.enabled && !rs) {
            Log.e(TAG, "shouldOverrideUrlLoading false -->" + url);
        }
        return false;
    }
}
