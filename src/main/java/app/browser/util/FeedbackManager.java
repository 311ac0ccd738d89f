/*
 * Gathers feedback text, categories, picked images and a recent device log, and sends them as one
 * email through the system chooser. Callers set the fields with the chained setters and fill the
 * lists from getImages and getCategories directly. submit validates, then on an IO thread builds
 * the body, dumps logcat to a file, attaches the images and the log, and posts the chooser back to
 * the main thread. The image picker uses request code 12309 and the chooser 12310, so the activity
 * must route its results to onImagePickResult and isEmailResult.
 */
package app.browser.util;

import resolver.FileResolver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.BaseAsyncPresenter;
import util.ActionHelper;
import util.ClickUtils;
import util.FileUtils;
import util.Logger;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtils;
import util.VersionCheck;

import app.concurrent.ThreadPools;
import com.prisario.browser.R;

public class FeedbackManager {
    private String appVersion;
    private String appName;
    private String feedbackEmail;
    private String feedbackContent;
    /**
     * Needed by validateFields and used by toContentUri to share app files; it must match a
     * FileProvider declared for these files.
     */
    private String fileProviderAuthority;
    private final Activity activity;
    private final List<String> categories;
    /**
     * Returned live by getImages; validateFields rejects more than 6 entries.
     */
    private final List<Uri> images;
    /**
     * Added to the system info only when it is non-null.
     */
    private String otherInfo;
    /**
     * Set by submit once validation passes and cleared in startChooser on the main thread, so
     * repeated taps can't queue a second send.
     */
    private boolean sending;


    public FeedbackManager(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList<>();
        this.images = new ArrayList<>();
    }

    /**
     * Uppercases the formatted size, e.g. "12 kB" becomes "12 KB"; a null from Formatter is
     * returned unchanged.
     */
    public String formatFileSize(Context context, long size) {
        String sizeStr = Formatter.formatFileSize(context, size);
        if (sizeStr != null) {
            sizeStr = sizeStr.toUpperCase();
        }
        return sizeStr;
    }

    /**
     * Creates the log file, then runs logcat with -d (dump and exit), -t 200 (the last 200 lines)
     * and --pid (this process only), writing with -f into that file. waitFor blocks the IO thread
     * until logcat ends. A failure is only logged, and the file's URI is still returned.
     */
    private Uri collectLogUri() {
        String logPath = FileUtils.getAppDir() + "log/recent_app.log";
        FileUtils.createFile(logPath, true);
        try {
            int pid = android.os.Process.myPid();
            Runtime.getRuntime().exec("logcat -d -t 200 --pid=" + pid + " -f " + logPath).waitFor();
        } catch (Exception e) {
            Logger.error("FeedbackManager", e);
        }
        return toContentUri(new File(logPath));
    }

    /**
     * Checks in a fixed order and shows a toast for the first failure only. Only null is rejected,
     * so empty strings pass; 6 images are allowed and 7 are refused.
     */
    private boolean validateFields() {
        if (feedbackEmail == null) {
            ToastUtils.showToast(activity, "Error : Feedback email is null");
            return false;
        } else if (appName == null) {
            ToastUtils.showToast(activity, "Error : App name is null");
            return false;
        } else if (appVersion == null) {
            ToastUtils.showToast(activity, "Error : App version is null");
            return false;
        } else if (feedbackContent == null) {
            ToastUtils.showToast(activity, "Error : Feedback content is null");
            return false;
        } else if (fileProviderAuthority == null) {
            ToastUtils.showToast(activity, "Error : FileProviderAuthority content is null");
            return false;
        } else if (images.size() > 6) {
            ToastUtils.showToast(activity, "Error : Feedback images is too many");
            return false;
        }
        return true;
    }

    /**
     * The body is the content, three blank lines, then one line like "System info(version 1.2,
     * model X, android v13, screen 1080x2400_sw411dp, memory 7.6 GB/3.1 GB, language eng)". A
     * non-null otherInfo goes before the closing bracket.
     */
    private String buildEmailBody() {
        StringBuilder builder = new StringBuilder();
        int[] size = ScreenUtils.getScreenSize(activity, true, false);
        int swDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        long totalMem = FileUtils.getTotalMemory(activity);
        long availableMem = FileUtils.getAvailableMemory(activity);
        builder.append(feedbackContent).append("\n\n\n\n")
                .append("System info(")
                .append("version ").append(appVersion).append(", ")
                .append("model ").append(Build.MODEL).append(", ")
                .append("android v").append(Build.VERSION.RELEASE).append(", ")
                .append("screen ").append(size[0]).append("x").append(size[1])
                .append("_sw").append(swDp).append("dp")
                .append(", ")
                .append("memory ").append(formatFileSize(activity, totalMem))
                .append("/").append(formatFileSize(activity, availableMem))
                .append(", ")
                .append("language ").append(Locale.getDefault().getISO3Language());
        if (otherInfo != null) {
            builder.append(", other ").append(otherInfo);
        }
        builder.append(")");
        if (!categories.isEmpty()) {
            builder.append("\n\n").append("Category : ");
            for (String category : categories) {
                builder.append(category).append(",");
            }
            // Each category is written followed by a comma, and this removes the trailing comma,
            // e.g. "Category : UI,Crash".
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private ArrayList<Uri> collectAttachments() {
        // Works on a copy, so appending the log URI never adds to the caller's image list. The log
        // always comes last.
        ArrayList<Uri> dataList = new ArrayList<>(images);
        Uri logUri = collectLogUri();
        if (logUri != null) {
            dataList.add(logUri);
        }
        return dataList;
    }

    private Uri toContentUri(File file) {
        if (VersionCheck.isFileProviderRequired()) {
            return FileProvider.getUriForFile(activity, fileProviderAuthority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Returns the live list rather than a copy; the entries the caller adds here are the images
     * attached.
     */
    public List<Uri> getImages() {
        return images;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Runs on the IO pool and resolves the picker result to a file path with FileResolver. It then
     * wraps the path as a shareable URI and calls the callback on the main thread. If resolving
     * fails, the callback is never called.
     */
    private void resolveImageResult(Intent data, BaseAsyncPresenter.Callback<Uri> callback) {
        FileResolver.Result result = FileResolver.resolve(activity, data, null);
        if (result.isSuccess()) {
            File file = new File(result.getPath());
            Uri contentUri = toContentUri(file);
            MainThreadExecutor.getInstance().post(() -> callback.onResult(contentUri));
        }
    }

    private void startChooser(Intent intent) {
        // Cleared before the chooser opens, so the user can submit again after coming back.
        sending = false;
        Intent chooserIntent = Intent.createChooser(intent, "Send Email");
        activity.startActivityForResult(chooserIntent, 12310);
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type limits the targets to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        String body = buildEmailBody();
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // When that mail app is installed, the intent is bound to its package, so the chooser
        // offers only that app.
        if (ActionHelper.isAppInstalled(activity, "com.google.android.gm")) {
            intent.setPackage("com.google.android.gm");
        }

        ArrayList<Uri> dataList = collectAttachments();
        if (!dataList.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataList);
        }
        // Lets the receiving app read the content URIs of the attachments.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MainThreadExecutor.getInstance().post(() -> startChooser(intent));
    }

    /**
     * Returns true for request code 12309 whatever the result, so the caller treats it as handled.
     * Only RESULT_OK starts resolving on the IO pool.
     */
    public boolean onImagePickResult(int requestCode, int resultCode, Intent data, BaseAsyncPresenter.Callback<Uri> callback) {
        if (requestCode != 12309) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            ThreadPools.getIoExecutor().execute(() -> resolveImageResult(data, callback));
        }
        return true;
    }

    /**
     * Decides only by request code; the result code and data are not used.
     */
    public boolean isEmailResult(int requestCode, int resultCode, Intent data) {
        return requestCode == 12310;
    }

    /**
     * Tries three pickers in order: the system photo picker, which needs API 30 with R extension
     * version 2 or later; then ACTION_GET_CONTENT; then ACTION_PICK. A launch that throws, for
     * example when no activity handles it, is logged and the next one is tried. If all fail, a
     * toast is shown. All use 12309, so onImagePickResult handles whichever one ran.
     */
    public void pickImages() {
        boolean ok = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                ok = true;
            } catch (Exception e) {
                Logger.error("FeedbackManager", e);
            }
        }
        if (!ok) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                ok = true;
            } catch (Exception e) {
                Logger.error("FeedbackManager", e);
            }
        }
        if (!ok) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                ok = true;
            } catch (Exception e) {
                Logger.error("FeedbackManager", e);
            }
        }
        if (!ok) {
            ToastUtils.showToast(activity, R.string.string7f1202e4);
        }
    }

    public void submit() {
        // isClickAllowed throttles rapid taps. Together with the sending flag, it keeps one send
        // in flight at a time.
        if (sending || !ClickUtils.isClickAllowed()) {
            return;
        }
        if (!validateFields()) {
            return;
        }
        // Set only after validation passes, so a rejected submit leaves the manager ready to try
        // again.
        sending = true;
        ThreadPools.getIoExecutor().execute(this::sendEmail);
    }

    /**
     * Each setter returns this, so the fields can be set in one chained expression before submit.
     */
    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackManager setContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
        return this;
    }

    public FeedbackManager setEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
        return this;
    }

    public FeedbackManager setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

}
