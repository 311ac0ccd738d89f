/*
 * Shows the confirmation dialog for a web page download and turns the user's choice into an
 * action: copy the link, hand the URL to another app, ask before replacing an existing task, or
 * start a download through DownloadManager. As the web view's DownloadListener, onDownloadStart
 * opens the dialog. When the server gave no length, it also starts a background size lookup whose
 * listener later writes the size into that same dialog. The instance holds the open dialog and the
 * fetched size, while the dialog builders are static.
 */
package app.download2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.CustomWebView;

import app.concurrent.ThreadPools;
import app.config.BrowserRegistry;
import app.dialog.MessageDialog;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.download3.SizeFetcher;
import app.fileutils.AppUtils;
import app.storage2.ConfigManager;
import app.util.FileOpener;
import browser.webview.FlipLayoutIds;
import browser.webview.FlipViewIds;
import browser.webview.InsertResult;
import browser.webview.UrlKeys;
import util.KeyboardUtils;
import util.ToastUtils;
import util.ViewUtils;
import external.BrowserInfo;
import download.DownloadItem;
import theme.ThemeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogFactory implements DownloadListener {

    private final Activity activity;
    private final CustomWebView webView;
    private final String userAgent;
    /**
     * The dialog from the last onDownloadStart; null when showDownloadDialog returned null for
     * lack of storage permission. While it is showing it blocks a second dialog, and it is where
     * the size listener writes.
     */
    private MessageDialog downloadDialog;
    /**
     * Length reported by the size lookup; -1 means unknown and is reset at the start of each
     * lookup.
     */
    private long totalSize = -1;

    public DialogFactory(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The field holds the text of a raw resource, which onDownloadStart runs in the web view
        // before each dialog.
        this.userAgent = FileOpener.readRawResource(activity, UrlKeys.downloadScript);
    }

    /**
     * 创建下载确认对话框
     */
    @SuppressLint("InflateParams")
    public static MessageDialog showDownloadDialog(Activity activity, final String url, String fileName,
                                                   final String mimeType, long contentLength) {
        CommonBaseDialog.dismissForActivity(activity);
        // Without storage permission no dialog is shown and null is returned. The request goes to
        // the registered task listener if there is one, else to the system with request code 999,
        // so the user must start the download again after granting.
        if (!AppUtils.hasStoragePermission(activity)) {
            if (DownloadManager.getInstance().getTaskListener() == null) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
            } else {
                DownloadManager.getInstance().getTaskListener().onStoragePermissionRequired();
            }
            return null;
        }

        MessageDialog.MessageParams builder = AppUtils.buildStyledDialog(activity);
        builder.titleText = activity.getString(InsertResult.download);
        builder.customView = activity.getLayoutInflater().inflate(FlipLayoutIds.dialogDownload, null);
        final AppCompatEditText inputView = builder.customView.findViewById(FlipViewIds.fileName);
        // LengthFilter caps the name at 80 characters; the second filter blocks the characters
        // listed in its pattern. TextView.setText runs these filters too, so they also apply to
        // the name set below.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]").matcher(source.toString());
                // find() looks for any listed character in the inserted text, and such an insertion
                // is rejected whole. Returning "" drops it; null keeps it.
                if (matcher.find()) {
                    ToastUtils.showText(activity, String.format(activity.getString(InsertResult.invalidChars), "[\\/:*?\"<>|]"));
                    return "";
                }
                return null;
            }
        }});

        TextView fileSizeView = builder.customView.findViewById(FlipViewIds.fileSize);
        ViewUtils.setCursorDrawable(inputView, AppUtils.createTintedIcon(activity.getResources()));
        // A name of 80 characters or more would hit the length cap, so it is replaced by the
        // current time in milliseconds plus its last dot-separated part, e.g. a long
        // "report....pdf" becomes "<millis>.pdf". split drops trailing empty parts, so only a name
        // made of dots gives zero parts and no extension.
        if (fileName != null && fileName.length() >= 80) {
            String[] parts = fileName.split("\\.");
            inputView.setText("" + System.currentTimeMillis() + (parts.length == 0 ? "" : "." + parts[parts.length - 1]));
        } else {
            inputView.setText(fileName);
        }
        // A negative length shows the unknown-size text; zero is formatted as is, and
        // onDownloadStart then starts a lookup that may replace it.
        fileSizeView.setText(contentLength < 0 ? activity.getString(InsertResult.unknownSize) : Formatter.formatFileSize(activity, contentLength));
        builder.leftButtonText = activity.getString(InsertResult.copyLink);
        builder.positiveButtonText = activity.getString(InsertResult.download);
        builder.secondButtonText = activity.getString(InsertResult.cancel);
        builder.leftButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileOpener.copyToClipboard(activity, url);
                ToastUtils.showRes(activity, InsertResult.linkCopied);
                dialog.dismiss();
            }
        };
        builder.positiveButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String finalFileName = FileOpener.getTextValue(inputView);
                // The name is accepted only if it is non-empty and not made of spaces alone;
                // otherwise the toast at the end shows and the dialog stays open.
                if (!TextUtils.isEmpty(finalFileName) && !TextUtils.isEmpty(finalFileName.replaceAll(" ", ""))) {
                    // When another package is set as downloader, the URL is sent to it as a
                    // plain-text SEND intent, trying each activity name of its registry entry in
                    // order; the first one that starts ends the click. If none is listed or every
                    // start throws, the built-in download below runs instead.
                    String packageName = ConfigManager.getInstance().getDownloaderPackage();
                    if (!packageName.equals(activity.getPackageName())) {
                        BrowserInfo info = BrowserRegistry.findBrowser(packageName);
                        String[] classNames = info != null ? info.getActivityNames() : null;
                        if (classNames != null) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setType("text/plain");
                            intent.setAction("android.intent.action.SEND");
                            intent.putExtra("android.intent.extra.TEXT", url);
                            for (String className : classNames) {
                                try {
                                    intent.setComponent(new ComponentName(packageName, className));
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                    return;
                                } catch (Exception exception) {
                                }
                            }
                        }
                    }

                    // Tasks are matched by URL only; a match opens the replace prompt with the
                    // name typed here, and no second task is created by this click.
                    final DownloadItem existTask = DownloadManager.getInstance().findTask(url);
                    if (existTask != null) {
                        showRetryDialog(activity, url, finalFileName, mimeType, existTask);
                        return;
                    }

                    // Asked before starting because DownloadManager posts progress notifications
                    // only when that permission is granted.
                    AppUtils.requestNotificationPermission(activity);
                    DownloadManager.getInstance().startDownload(url, finalFileName, mimeType);
                    dialog.dismiss();
                    return;
                }
                ToastUtils.showRes(activity, InsertResult.emptyFileName);
            }
        };
        builder.secondButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss, whichever button closed the dialog, so the keyboard
                // opened for the name field does not stay up.
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyViewTheme(builder.customView);
        MessageDialog dialog = new MessageDialog(activity, builder);
        dialog.show();
        return dialog;
    }

    /**
     * 创建对话框构建器
     */
    public static DialogHelper.DialogBuilder createDialogBuilder(Activity activity) {
        DialogHelper.DialogBuilder dialogBuilder = AppUtils.buildActionSheet(activity);
        dialogBuilder.title = activity.getString(InsertResult.taskExistsTitle);
        dialogBuilder.message = activity.getString(InsertResult.taskExistsMessage);
        dialogBuilder.positiveText = activity.getString(InsertResult.downloadAgain);
        dialogBuilder.negativeText = activity.getString(InsertResult.cancel);
        dialogBuilder.layoutRes = FlipLayoutIds.dialogTaskExists;
        dialogBuilder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return dialogBuilder;
    }

    /**
     * 任务已存在时，删除旧任务并重新下载
     */
    public static void showRetryDialog(Activity activity, final String url, final String fileName,
                                       final String mimeType, final DownloadItem item) {
        CommonBaseDialog.dismissForActivity(activity);
        DialogHelper.DialogBuilder builder = createDialogBuilder(activity);
        // Replacing removes the old task through its handle, then starts a new one with the name
        // typed in the first dialog. Both calls schedule a list reload, and the new task gets a
        // fresh tag, so it does not reuse the removed one's notification.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.getInstance().removeTask(item);
                DownloadManager.getInstance().startDownload(url, fileName, mimeType);
                dialog.dismiss();
            }
        };
        DialogHelper.show(activity, builder);
    }

    /**
     * 获取文件大小
     */
    public void fetchFileSize(String url) {
        SizeFetcher fetcher;
        // Reset first so a length from an earlier URL is never shown for this one; an empty URL
        // leaves it at -1 and starts nothing.
        this.totalSize = -1;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The fetch runs on the network pool and reports through sizeListener.
        fetcher = new SizeFetcher(url, sizeListener);
        ThreadPools.getNetExecutor().execute(fetcher);

    }

    /**
     * Writes a positive length into the size text of the open dialog; a length of zero or less, a
     * closed dialog or a failed view lookup leave the text unchanged.
     */
    private final SizeFetcher.SizeListener sizeListener = new SizeFetcher.SizeListener() {
        @Override
        public void onContentLength(long length) {
            totalSize = length;
            if (totalSize > 0 && downloadDialog != null && downloadDialog.isShowing()) {
                try {
                    TextView fileSizeView = downloadDialog.findViewById(FlipViewIds.fileSize);
                    fileSizeView.setText(Formatter.formatFileSize(activity, totalSize));
                } catch (Exception ignored) {
                }
            }
        }
    };

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        // A second download event while the dialog is open is dropped, so dialogs do not stack and
        // only the first URL is offered.
        if (this.downloadDialog != null && this.downloadDialog.isShowing()) {
            return;
        }
        webView.evaluateScript(this.userAgent);
        // The name comes from the URL and Content-Disposition; null is passed as mime type, so
        // guessFileName does not use it for the extension.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, null);
        // The lookup starts before downloadDialog is assigned; the listener checks for null, so a
        // length that arrives first is kept in totalSize only.
        if (contentLength <= 0) {
            fetchFileSize(url);
        }
        downloadDialog= showDownloadDialog(activity, url, fileName, mimeType, contentLength);
    }

    /**
     * Alias of createDialogBuilder.
     */
    public static DialogHelper.DialogBuilder createConfirmBuilder(Activity activity) {
        return createDialogBuilder(activity);
    }
}
