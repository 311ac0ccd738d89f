package browser.webview;

import com.prisario.browser.R;

/** string resources the browser code reads through this holder. */
public final class InsertResult {
    public static final int ALLOW = R.string.ALLOW;
    public static final int DENY = R.string.DENY;
    public static final int FAILED = R.string.FAILED;
    public static final int FOLDER_EXISTS = R.string.string7f12005e; // 2131886174, the value BookmarkImporter compares with
    public static final int FOLDER_FAILED = R.string.FOLDER_FAILED;
    public static final int FOLDER_SUCCESS = R.string.FOLDER_SUCCESS;
    public static final int LOCATION_PROMPT = R.string.LOCATION_PROMPT;
    public static final int SQL_ERROR = R.string.SQL_ERROR;
    public static final int SUCCESS = R.string.SUCCESS;
    public static final int TABS_CLOSED = R.string.TABS_CLOSED;
    public static final int TAB_COUNT_WARNING = R.string.TAB_COUNT_WARNING;
    public static final int TAB_LIMIT_REACHED = R.string.TAB_LIMIT_REACHED;
    public static final int VIDEO_ERROR = R.string.VIDEO_ERROR;
    public static final int cancel = R.string.cancel;
    public static final int copied = R.string.copied;
    public static final int copyImageLink = R.string.copyImageLink;
    public static final int copyLink = R.string.copyLink;
    public static final int copyLinkUrl = R.string.copyLinkUrl;
    public static final int download = R.string.download;
    public static final int downloadAgain = R.string.downloadAgain;
    public static final int downloadComplete = R.string.downloadComplete;
    public static final int downloadFailed = R.string.downloadFailed;
    public static final int downloadLink = R.string.downloadLink;
    public static final int emptyFileName = R.string.emptyFileName;
    public static final int fileProviderAuthority = R.string.fileProviderAuthority;
    public static final int form_resubmission_message = R.string.form_resubmission_message;
    public static final int form_resubmission_title = R.string.form_resubmission_title;
    public static final int invalidChars = R.string.invalidChars;
    public static final int linkCopied = R.string.linkCopied;
    public static final int login = R.string.login;
    public static final int nightModeOff = R.string.nightModeOff;
    public static final int nightModeOn = R.string.nightModeOn;
    public static final int no_email_app = R.string.no_email_app;
    public static final int no_phone_app = R.string.no_phone_app;
    public static final int open = R.string.open;
    public static final int openImage = R.string.openImage;
    public static final int openInBackground = R.string.openInBackground;
    public static final int openLink = R.string.openLink;
    public static final int openTraceless = R.string.openTraceless;
    public static final int open_in_app = R.string.open_in_app;
    public static final int pause = R.string.pause;
    public static final int proceed = R.string.proceed;
    public static final int resend = R.string.resend;
    public static final int resume = R.string.resume;
    public static final int runLinkScript = R.string.runLinkScript;
    public static final int saveAllImages = R.string.saveAllImages;
    public static final int saveImage = R.string.saveImage;
    public static final int security_warning = R.string.security_warning;
    public static final int setAsWallpaper = R.string.setAsWallpaper;
    public static final int share = R.string.share;
    public static final int shareImage = R.string.shareImage;
    public static final int shareLink = R.string.shareLink;
    public static final int ssl_error_message = R.string.ssl_error_message;
    public static final int taskExistsMessage = R.string.taskExistsMessage;
    public static final int taskExistsTitle = R.string.taskExistsTitle;
    public static final int unknownSize = R.string.unknownSize;
    public static final int wallpaper_set = R.string.wallpaper_set;
}
