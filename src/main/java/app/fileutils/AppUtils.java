/*
 * Static helpers for an Android app. They launch view, dial, mail and package-bound intents, and
 * check notification and storage permissions by API level. They copy and restore files by writing
 * a ".tmp" sibling that is then renamed into place, going through MediaFile and the media store
 * when scoped storage is on for Android 11 and up. They also sort and classify MIME types, derive
 * download file names from URLs, and fill themed dialog parameter objects. The class keeps no
 * state of its own and reads the StoragePolicy, StorageManager2, ThemeManager and AppContext
 * singletons on every call, so results follow the current storage mode and night mode.
 */
package app.fileutils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.AppContext;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.Logger;

import res.Drawables;
import event.FrameEditTool;

import app.dialog3.DialogHelper;
import app.dialog3.BaseWebDialog;

import app.dialog.MessageDialog;
import visit.VisitRecord;
import permission.PermissionChecker;
import filesystem.StorageManager2;
import p3.MediaFile;
import theme.ThemeManager;
import storage.StoragePolicy;

/**
 * Holds only static methods and no fields, so each call depends only on its arguments and the
 * singletons it queries.
 */
public class AppUtils {

    /**
     * Fires ACTION_VIEW for the parsed link. Any failure, such as no app handling the URI, is
     * swallowed and logged only when Logger.enabled, so the caller gets no signal.
     */
    public static void openLink(Context activity, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application start an
            // activity; without it startActivity throws for those contexts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("Utils", "openIntent error--->" + link + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Turns an absolute path into its parent directory relative to a storage root, the form
     * copyFile stores as MediaStore RELATIVE_PATH. A null or empty path gives DIRECTORY_DOWNLOADS.
     * If a root were /r, then /r/Download/a.txt becomes Download/a.txt and the parent Download is
     * returned. A file sitting directly in the root has no parent, so the result is null.
     */
    public static String getRelativeParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return Environment.DIRECTORY_DOWNLOADS;

        String downloadPath;
        // The external root is stripped when StoragePolicy.containsPrefix reports true, the
        // internal root otherwise. String.replace removes every occurrence, and a path that does
        // not contain "root/" comes back unchanged.
        if (StoragePolicy.getInstance().containsPrefix(filePath)) {
            downloadPath = filePath.replace(StorageManager2.getInstance().getExternalStorageRoot() + File.separator, "");
        } else {
            downloadPath = filePath.replace(StorageManager2.getInstance().getInternalStorageRoot() + File.separator, "");
        }

        return new File(downloadPath).getParent();
    }

    /**
     * Asks for POST_NOTIFICATIONS only when it is missing and the device is above S_V2, where it
     * is a runtime permission. The answer arrives later in the activity's
     * onRequestPermissionsResult with request code 31226; this method returns at once.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (hasNotificationPermission(activity))
            return;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
            return;

        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 31226);
    }

    /**
     * Sorts the list in place by visit count, highest first, e.g. counts 3, 7, 5 become 7, 5, 3. A
     * null or empty list is left alone. Collections.sort is stable, so records with equal counts
     * keep their relative order.
     */
    public static void sortDescending(List<VisitRecord> histories) {
        if (ListUtils.size(histories) <= 0)
            return;

        Collections.sort(histories, new Comparator<VisitRecord>() {
            @Override
            public int compare(VisitRecord a1, VisitRecord a2) {
                return a2.getVisitCount() - a1.getVisitCount();
            }
        });
    }

    /**
     * Returns true only after the source bytes end up under the target name. A missing source, any
     * failed step or any exception gives false; exceptions are logged. Both branches write to
     * "<target>.tmp" first and rename afterwards, so an interrupted copy never leaves a
     * half-written file under the target name.
     */
    public static boolean copyFile(File srcFile, File tarFile) {
        try {
            if (srcFile.exists()) {
                // On Android 11+ with scoped storage, the copy goes through MediaFile, meaning a
                // media-store entry, instead of plain java.io writes to shared storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && StoragePolicy.getInstance().isScopedStorage()) {
                    // An existing target that cannot be written stops the copy before any temp
                    // entry is made.
                    if (tarFile.exists() && !tarFile.canWrite()) {
                        Logger.debug("AppLog", "拷贝时目标文件存在，且没有写入权限，故取消拷贝");
                        return false;
                    }
                    MediaFile mediaFileTmp = new MediaFile(tarFile.getPath() + ".tmp");
                    MediaFile mediaFileTar = new MediaFile(tarFile.getPath());

                    // A temp entry that already exists is reused. Otherwise a media-store row is
                    // inserted with its relative folder and display name, and an empty result from
                    // insert is treated as failure.
                    if (!mediaFileTmp.getFile().exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, getRelativeParentPath(mediaFileTmp.getFile().getPath()));
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaFileTmp.getFile().getName());
                        if (TextUtils.isEmpty(mediaFileTmp.insert(values)))
                            return false;
                    }

                    // Streams in 1 KB chunks. Try-with-resources closes both streams before the
                    // rename below, so the temp holds the full data when it takes the target's
                    // name.
                    try (InputStream in = new FileInputStream(srcFile); OutputStream out = mediaFileTmp.openOutputStream()) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }

                    // The old target is removed only after the copy succeeded, so the renamed temp
                    // can take its name. A rename result of 0 counts as failure.
                    if (mediaFileTar.getFile().exists()) {
                        mediaFileTar.delete();
                    }
                    if (mediaFileTmp.rename(mediaFileTar.getFile().getName()) == 0)
                        return false;
                    return true;
                } else {
                    // Plain-file path: the temp's parent folders are created as needed. A path
                    // with no parent, such as a bare relative name, returns false.
                    File tarFileTmp = new File(tarFile.getPath() + ".tmp");
                    if (!tarFileTmp.exists()) {
                        File tempParent = tarFileTmp.getParentFile();
                        if (tempParent == null)
                            return false;
                        if (!tempParent.exists() && !tempParent.mkdirs())
                            return false;
                        if (!tarFileTmp.createNewFile())
                            return false;
                    }

                    // FileOutputStream truncates a temp left over from an earlier run, so stale
                    // bytes are not kept.
                    try (InputStream in = new FileInputStream(srcFile); FileOutputStream out = new FileOutputStream(tarFileTmp)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }

                    // The target is made to exist before File.renameTo moves the temp onto it. The
                    // result of renameTo is the method's result.
                    if (!tarFile.exists() && !tarFile.createNewFile())
                        return false;
                    return tarFileTmp.renameTo(tarFile);
                }
            }
        } catch (Exception e) {
            Logger.error("AppLog", "Copying the file error.");
            if (Logger.enabled) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Wraps both paths in File and delegates to copyFile with the same true/false meaning.
     */
    public static boolean copyFilePath(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    /**
     * Without scoped storage this is just copyFile. With scoped storage it runs only on Android
     * 11+ with an existing source; otherwise it returns false. It reads the source through the
     * media store, writes it to "<target>.tmp" and renames it over the target.
     */
    public static boolean restoreBackup(File srcFile, File tarFile) {
        if (!StoragePolicy.getInstance().isScopedStorage()) {
            return copyFile(srcFile, tarFile);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && srcFile.exists()) {
            try {
                // The temp and its parent folders are prepared before any media-store lookup, so a
                // path that cannot be created fails early with false.
                File tarFileTmp = new File(tarFile.getPath() + ".tmp");
                if (!tarFileTmp.exists()) {
                    File tempParent = tarFileTmp.getParentFile();
                    if (tempParent == null)
                        return false;
                    if (!tempParent.exists() && !tempParent.mkdirs())
                        return false;
                    if (!tarFileTmp.createNewFile())
                        return false;
                }

                MediaFile mediaFile = new MediaFile(srcFile.getPath());
                // An id of -1 means the source has no media-store row yet.
                long fileId = mediaFile.queryId();
                if (fileId == -1) {
                    // Not yet in the media store: scan first, then copy once the scan completes
                    mediaFile.scan(new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            try {
                                restoreFromStream(mediaFile, tarFileTmp, tarFile);
                            } catch (Exception e) {
                                Logger.error("AppLog", "恢复备份数据失败A");
                                if (Logger.enabled) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // True here only means the scan was started. The restore itself runs later in
                    // onScanCompleted, and its errors are only logged, so callers cannot learn
                    // from this value whether the restore succeeded.
                    return true;
                } else {
                    // Builds the row URI from the volume's Files collection plus the id, e.g. id
                    // 42 appended as the last path segment. It is set on mediaFile so that
                    // openInputStream reads that row.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(mediaFile.getVolumeName()), fileId);
                    mediaFile.setUri(uri);
                    return restoreFromStream(mediaFile, tarFileTmp, tarFile);
                }
            } catch (Exception e) {
                Logger.error("AppLog", "恢复备份数据失败B");
                if (Logger.enabled) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Copies the media file's stream into tarFileTmp, then renames it over tarFile. IOExceptions
     * propagate to the caller, and restoreBackup catches them. The temp's parent folder must
     * already exist, because FileOutputStream does not create folders.
     */
    public static boolean restoreFromStream(MediaFile mediaFile, File tarFileTmp, File tarFile) throws IOException {
        try (InputStream in = mediaFile.openInputStream(); FileOutputStream out = new FileOutputStream(tarFileTmp)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (!tarFile.exists() && !tarFile.createNewFile())
            return false;
        return tarFileTmp.renameTo(tarFile);
    }

    /**
     * Resolves fileName against dirPath, so a name with separators points into subfolders.
     */
    public static boolean fileExists(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        return file.exists();
    }

    /**
     * Appends "(n)" before the extension until no such file exists in dirPath. The counter always
     * goes onto the original base and does not pile up. Example: with a.txt and a(1).txt present,
     * it tries a(1).txt, then a(2).txt, and returns a(2).txt. A name without a dot gets the
     * counter at the end, e.g. readme(1). Any exception returns the name reached so far.
     */
    public static String uniqueFileName(String dirPath, String fileName) {
        try {
            // The split is at the last dot, so a.tar.gz becomes base a.tar and extension .gz,
            // giving a.tar(1).gz.
            int typeStartIndex = fileName.lastIndexOf(".");
            String notInclude = fileName;
            String include = "";
            if (typeStartIndex != -1) {
                notInclude = fileName.substring(0, typeStartIndex);
                include = fileName.substring(typeStartIndex);
            }
            int number = 1;
            while (fileExists(dirPath, fileName)) {
                fileName = notInclude + "(" + number + ")" + include;
                number++;
            }
            return fileName;
        } catch (Exception e) {
        }
        return fileName;
    }

    /**
     * Prefers the absolute path from getFilesDir. If that returns null, it builds the conventional
     * /data/data/<package>/files path and creates it if needed. An empty string means the folder
     * could not be made, so callers must check for it.
     */
    public static String getFilesDirPath(Context context) {
        File file = context.getFilesDir();
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            File newFile = new File("/data/data/" + context.getPackageName() + "/files");
            if (!newFile.exists()) {
                boolean created = newFile.mkdirs();
                if (!created) {
                    return "";
                }
            }
            return newFile.getPath();
        }
    }

    /**
     * First-run defaults of the splash: a download folder that can no longer be written falls
     * back to the default one.
     */
    public static void initDefaults() {
        StorageManager2.getInstance().resetDownloadPath();
    }

    public static String getPolicyUrlEn() {
        return "https://docs.example/AppPrivacy.html";
    }

    public static String getPolicyUrlCn() {
        return "https://docs.example/AppPrivacy_cn.html";
    }

    public static Context getContext(Context context) {
        return context;
    }

    public static String getBaseUrl(String link) {
        try {
            URI uri = URI.create(link);

            String scheme = uri.getScheme();
            if (scheme == null) {
                scheme = "http";
            }
            return scheme + "://" + uri.getHost();
        } catch (Exception e) {
        }
        return link;
    }

    /**
     * Returns the first activity that matches ACTION_VIEW for the link, using flags 0 and so not
     * restricted to default-category handlers. Returns null when pm is null or nothing matches.
     */
    public static ResolveInfo resolveViewActivity(PackageManager pm, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        if (pm != null) {
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (ListUtils.size(infos) > 0) {
                return infos.get(0);
            }
        }
        return null;
    }

    /**
     * At S_V2 and below, notifications need no runtime grant, so true is returned without a check.
     */
    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            return true;
        }

        return PermissionChecker.check(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * When both the app's target SDK and the device are at API 33 or higher, storage counts as
     * granted without a check. In every other case the answer is the WRITE_EXTERNAL_STORAGE check.
     * The target SDK is read from the AppContext application, not from the context argument.
     */
    public static boolean hasStoragePermission(Context context) {
        int targetSdkVersion = AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        if (PermissionChecker.check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        return false;
    }

    /**
     * Prefix matching, so a value with parameters such as "audio/mpeg; x=y" still matches. Ogg
     * video and application types are counted as audio here. A null mime throws
     * NullPointerException, unlike isImageMime.
     */
    public static boolean isAudioMime(String mime) {
        return mime.startsWith("audio/mp3")
                || mime.startsWith("audio/mpeg")
                || mime.startsWith("audio/wav")
                || mime.startsWith("audio/x-mei-aac")
                || mime.startsWith("application/ogg")
                || mime.startsWith("audio/ogg")
                || mime.startsWith("video/ogg")
                || mime.startsWith("application/vnd.americandynamic")
                || mime.startsWith("audio/webm");
    }

    /**
     * Prefix matching over a fixed list that includes APK, torrent, executable downloads and plain
     * text as documents. A null mime throws NullPointerException.
     */
    public static boolean isDocumentMime(String mime) {
        return mime.startsWith("application/pdf")
                || mime.startsWith("application/msword")
                || mime.startsWith("application/vnd.android.package-archive")
                || mime.startsWith("application/x-bittorrent")
                || mime.startsWith("application/vnd.ms-powerpoint")
                || mime.startsWith("application/x-ppt")
                || mime.startsWith("application/x-msdownload")
                || mime.startsWith("application/vnd.ms-excel")
                || mime.startsWith("application/x-xls")
                || mime.startsWith("text/plain");
    }

    /**
     * The only null-safe MIME check here: null gives false, and any image subtype gives true.
     */
    public static boolean isImageMime(String mime) {
        return mime != null && mime.startsWith("image/");
    }

    /**
     * True when at least one installed activity answers ACTION_RECOGNIZE_SPEECH, found through the
     * application's package manager.
     */
    public static boolean isSpeechRecognizerAvailable() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return !AppContext.getInstance().getApplication().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Prefix matching that also counts some RealAudio types as video. parseFileName calls it
     * before its try block, so a null mime there throws NullPointerException out of parseFileName.
     */
    public static boolean isVideoMime(String mime) {
        return mime.startsWith("video/mp4")
                || mime.startsWith("video/avi")
                || mime.startsWith("application/vnd.rn-realmedia-vbr")
                || mime.startsWith("application/vnd.rn-realmedia")
                || mime.startsWith("video/x-ms-wmv")
                || mime.startsWith("video/x-matroska")
                || mime.startsWith("video/quicktime")
                || mime.startsWith("video/3gpp")
                || mime.startsWith("video/mpg")
                || mime.startsWith("video/x-mpeg")
                || mime.startsWith("video/mpeg")
                || mime.startsWith("application/x\u2011pds")
                || mime.startsWith("video/mp2t")
                || mime.startsWith("video/x-m4v")
                || mime.startsWith("video/mpeg4")
                || mime.startsWith("video/x-sgi-movie")
                || mime.startsWith("audio/x-pn-realaudio")
                || mime.startsWith("audio/x-pn-realaudio-plugin")
                || mime.startsWith("video/x-ms-asf")
                || mime.startsWith("video/x-ivf")
                || mime.startsWith("video/x-mpg")
                || mime.startsWith("video/vnd.rn-realvideo")
                || mime.startsWith("video/x-ms-wm")
                || mime.startsWith("video/x-ms-wmx")
                || mime.startsWith("video/x-ms-wvx")
                || mime.startsWith("video/webm");
    }

    /** Status bar colour of the Wi-Fi speed test screen: the theme's accent colour, as its toolbar. */
    public static int getWindowStyleValue() {
        return ThemeManager.getInstance().getAccentColor();
    }

    /**
     * Returns a drawable resource id, not a style: the light dialog icon in night mode, the normal
     * one otherwise. It is shared by all three dialog builders below.
     */
    public static int getThemeStyle() {
        return ThemeManager.getInstance().isNightMode() ? Drawables.icon_dialog_light : Drawables.icon_dialog;
    }

    /**
     * Returns next_icon tinted by state, or null if the drawable cannot be loaded. When focused
     * and enabled it takes the theme's main colour; otherwise it takes translucent white in night
     * mode or translucent black in day mode. DrawableCompat.wrap makes the tint list apply on
     * older APIs, so callers must use the returned drawable rather than the original.
     */
    public static Drawable createTintedIcon(Resources resources) {
        Drawable icon = ResourcesCompat.getDrawable(resources, Drawables.next_icon, null);
        if (icon == null)
            return null;
        int mainColor = ThemeManager.getInstance().getMainColor();
        // ColorStateList picks the first entry whose states match, so the focused+enabled entry is
        // checked before ColorUtils.DEFAULT_STATE_SET.
        int[][] states = new int[][]{
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_enabled
                },
                ColorUtils.DEFAULT_STATE_SET
        };
        int[] colors = {mainColor, ThemeManager.getInstance().isNightMode() ? 0x1AFFFFFF : 0x29000000};
        ColorStateList colorStates = new ColorStateList(states, colors);

        Drawable target = DrawableCompat.wrap(icon);
        DrawableCompat.setTintList(target, colorStates);
        // Setting the state once makes the initial tint resolve before the drawable is attached to
        // a view.
        target.setState(ColorUtils.DEFAULT_STATE_SET);

        return target;
    }

    /**
     * Returns {mime, fileName} for a download. A name parsed from the URL is used when MimeTypeMap
     * knows its extension and agrees with the expected kind; otherwise the caller's mimeType and a
     * timestamp name are used. Example: .../files/report.pdf?v=1 with application/pdf splits into
     * "pdf?v=1" and "com/files/report", giving name pdf and base report, and returns
     * {application/pdf, report.pdf}.
     */
    public static String[] parseFileName(String url, String mimeType) {
        String type = "";

        // The expected extension comes from mimeType: .mp4 for video, .webp for a base64 webp data
        // URL, .png for other images, and empty for anything else.
        if (AppUtils.isVideoMime(mimeType)) {
            type = ".mp4";
        } else if (AppUtils.isImageMime(mimeType)) {
            if (url.contains("data:image/webp;base64,")) {
                type = ".webp";
            } else {
                type = ".png";
            }
        }
        String[] fileNames = new String[2];

        try {
            // Decoding first turns escaped dots and slashes into real separators before the split.
            // A malformed escape throws, is ignored, and the raw URL is kept.
            url = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
        }

        String[] suffix = url.split("\\.");
        // The URL needs at least one dot. The extension is the last dot part cut at the first / -
        // . ? or _, and the base is the previous part after its last / - or dot.
        if (suffix.length >= 2) {
            try {
                String lastPart = suffix[suffix.length - 1];
                String[] extParts = lastPart.split("([/\\-.?_])");

                String name = extParts.length == 0 ? suffix[suffix.length - 1] : extParts[0];
                String[] fileName = suffix[suffix.length - 2].split("([/\\-.])");

                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name);
                Logger.debug("AppLog", "下载资源 suffix = " + name + " mimeType = " + mime);
                // A video or png expectation accepts only an extension of the same kind. With an
                // empty or .webp expectation, any extension MimeTypeMap recognises is accepted.
                if (!TextUtils.isEmpty(mime)
                        && ((".mp4".equals(type) && AppUtils.isVideoMime(mime)) || (".png".equals(type) && AppUtils.isImageMime(mime)) || (!".mp4".equals(type) && !".png".equals(type)))) {
                    fileNames[0] = mime;
                    // If the base part splits into nothing, for example when it is only
                    // separators, the current time in milliseconds is used as the name.
                    String suool = fileName.length > 0 ? fileName[fileName.length - 1] : System.currentTimeMillis() + "";
                    fileNames[1] = suool + "." + name;
                    return fileNames;
                }
            } catch (Exception e) {
                Logger.error("WebUtils", "[getFileName] e: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Fallback: the caller's mimeType and a name of the form <millis><type>, e.g.
        // <millis>.png, or no extension at all when type is empty.
        fileNames[0] = mimeType;
        fileNames[1] = System.currentTimeMillis() + type;
        return fileNames;
    }

    /**
     * Fills dialog parameters from the current theme. Sizes are converted from dp to pixels: 18
     * for the title, 14 for message and buttons. Touches outside do not dismiss the dialog. The
     * icon follows night mode, and the main colour is used for all buttons and list items. The
     * caller can still change the returned params before showing.
     */
    public static MessageDialog.MessageParams buildStyledDialog(Activity activity) {
        MessageDialog.MessageParams params = MessageDialog.MessageParams.create(activity);

        params.titleColor = ThemeManager.getInstance().getTextColor();
        params.messageColor = params.titleColor;
        params.titleSize = DensityUtils.dpToPx(activity, 18f);

        params.messageSize = DensityUtils.dpToPx(activity, 14f);
        params.buttonTextSize = DensityUtils.dpToPx(activity, 14f);
        params.canceledOnOutsideTouch = false;
        params.icon = ResourcesCompat.getDrawable(activity.getResources(), AppUtils.getThemeStyle(), activity.getTheme());

        int color = ThemeManager.getInstance().getMainColor();
        params.secondButtonTextColor = color;
        params.positiveButtonTextColor = color;
        params.neutralButtonTextColor = color;
        params.listItemColor = color;
        return params;
    }

    /**
     * Builder for an action sheet. Background, body and hint colours switch between night and day
     * pairs on every call. Button backgrounds come from DrawableUtils.blendColor: the positive
     * button from the main colour, the others from a neutral pair. The sheet dims what lies behind
     * it by half.
     */
    public static DialogHelper.DialogBuilder buildActionSheet(Activity activity) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.icon = ContextCompat.getDrawable(activity, AppUtils.getThemeStyle());
        builder.cancelable = true;

        builder.backgroundColor = ThemeManager.getInstance().isNightMode() ? 0x99FFFFFF : 0xFFFFFFFF;
        builder.bodyColor = ThemeManager.getInstance().isNightMode() ? 0x4DFFFFFF : 0x99000000;
        builder.hintTextColor = ThemeManager.getInstance().isNightMode() ? 0x4DFFFFFF : 0x99000000;

        builder.titleColor = ThemeManager.getInstance().getTextColor();
        builder.buttonColor = builder.titleColor;
        builder.windowAnim = FrameEditTool.actionSheetAnim;

        int textLightColor = ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x26000000;

        int showColor = ThemeManager.getInstance().isNightMode() ? 0x1AFFFFFF : 0xFFF0F0F0;
        builder.positiveBackground = DrawableUtils.blendColor(ThemeManager.getInstance().getMainColor(), 0x33FFFFFF, 1000f);
        builder.negativeBackground = DrawableUtils.blendColor(showColor, textLightColor, 1000f);
        builder.neutralBackground = DrawableUtils.blendColor(showColor, textLightColor, 1000f);

        builder.dimAmount = 0.5f;
        return builder;
    }

    /**
     * Same colour scheme as buildActionSheet, applied to BaseWebDialog params created with a null
     * second argument. It uses popupAnim and only confirm and cancel backgrounds.
     */
    public static BaseWebDialog.Params buildPopupStyle(Activity activity) {
        BaseWebDialog.Params builder = BaseWebDialog.Params.create(activity, null);
        builder.icon = ResourcesCompat.getDrawable(activity.getResources(), AppUtils.getThemeStyle(), activity.getTheme());
        builder.cancelable = true;

        builder.titleColor = ThemeManager.getInstance().getTextColor();
        builder.textColor = ThemeManager.getInstance().getTextColor();
        builder.highlightColor = ThemeManager.getInstance().getMainColor();
        builder.windowAnim = FrameEditTool.popupAnim;

        builder.backgroundColor = ThemeManager.getInstance().isNightMode() ? 0x99FFFFFF : 0xFFFFFFFF;
        builder.contentTextColor = ThemeManager.getInstance().isNightMode() ? 0x4DFFFFFF : 0x99000000;

        int textLightColor = ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x26000000;

        int showColor = ThemeManager.getInstance().isNightMode() ? 0x1AFFFFFF : 0xFFF0F0F0;
        builder.confirmButtonBg = DrawableUtils.blendColor(ThemeManager.getInstance().getMainColor(), 0x33FFFFFF, 1000f);
        builder.cancelButtonBg = DrawableUtils.blendColor(showColor, textLightColor, 1000f);

        builder.dimAmount = 0.5f;
        return builder;
    }

    /**
     * Restricts ACTION_VIEW to one package. It returns true once startActivity returns, and false
     * when that package is absent or cannot handle the link, with the exception logged.
     */
    public static boolean openPackageLink(Context ctx, String pkg, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(pkg);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("AppLog", "跳转应用失败");
            Logger.exception("AppLog", e);
            return false;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed; the link is expected in tel: form.
     */
    public static boolean openDialer(Context activity, String link) {
        try {
            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(mIntent);
            return true;
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("Utils", "openDial error--->" + link + "\n" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * MailTo.parse throws on a link that is not mailto:, and that case ends in false. The
     * message/rfc822 type makes the chooser offer mail apps. To and CC are each passed as a
     * one-element array holding the raw header string.
     */
    public static boolean openEmail(Context activity, String link) {
        try {
            MailTo mailTo = MailTo.parse(link);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
            intent.setType("message/rfc822");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            if (Logger.enabled) {
                Log.e("Utils", "openEmail error--->" + link + "\n" + e.getMessage());
            }
        }
        return false;
    }
}
