/*
 * Static helpers for the browser UI: theme-dependent text colours and icons from ThemeManager,
 * date labels and day grouping for history lists, resolving a Uri to a file path, keyword
 * highlighting as HTML, image picking, tab tweaks, and passing system day/night changes to the
 * theme. The date helpers work together: groupHistoryByDate uses getDayStartMillis to find each
 * item's local day and formatDate to label it. switchNightMode installs one style listener on
 * ThemeManager on its first call and then forwards every change through it.
 */
package app.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

import app.daynight.DelayedAction;
import app.browser.ui.WebViewManager;
import com.android.webviewlib.entity.UserHistoryItem;
import com.google.android.material.tabs.TabLayout;
import theme.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.prisario.browser.R;

public class BrowserUtils {
    /**
     * formatDate creates this formatter on first use, with pattern yyyy-MM-dd and Locale.ROOT, and
     * keeps it for later calls. Because the field is public, replacing it changes the output of
     * formatDate.
     */
    public static SimpleDateFormat dateFormat;

    public static app.dialog3.DialogHelper.DialogBuilder createDialogBuilder(android.app.Activity activity) {
        return app.fileutils.AppUtils.buildActionSheet(activity);
    }

    /** A secondary (dimmed) text: the theme's text colour by day, a light grey on the night panels. */
    public static void setDimTextStyle(android.widget.TextView textView) {
        textView.setTextColor(ThemeManager.getInstance().loadNightMode() ? 0xffc0c2c5 : ThemeManager.getInstance().getTextColor());
    }

    /** A highlighted text: the theme's main colour. */
    public static void setBrightTextStyle(android.widget.TextView textView) {
        textView.setTextColor(ThemeManager.getInstance().getMainColor());
    }

    /**
     * In modes 3 and 4, a third icon is used when the style config is disabled. In every other
     * case the icon is chosen by loadNightMode.
     */
    public static int getThemeIconRes() {
        int mode = ModeUtils.getCurrentMode();
        if (mode == 3 || mode == 4) {
            if (!ThemeManager.getInstance().getStyleConfig().isEnabled()) return R.drawable.drawable7f0802c9;
            return ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable7f0802ca : R.drawable.drawable7f0802c8;
        }
        return ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable7f0802ca : R.drawable.drawable7f0802c8;
    }

    public static String formatDate(long timeStamp) {
        // No time zone is set on the formatter, so it uses the device default. For example, in
        // UTC+8, 57600000 formats as 1970-01-02.
        if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Date d = new Date(timeStamp);
        return dateFormat.format(d);
    }

    /**
     * 按天分组
     */
    public static List<UserHistoryItem> groupHistoryByDate(Activity activity, List<UserHistoryItem> list) {
        // A header item is placed before each run of items that fall on the same local day. The
        // input is expected to be ordered by time: a day that shows up again after a different day
        // gets a second header. For example, items at 10:00 and 15:00 on one day followed by one
        // at 09:00 the day before give header, item, item, header, item. An empty list returns an
        // empty list.
        List<UserHistoryItem> historyList = new ArrayList<>();
        // No real day-end value equals 0, so the first item always gets a header.
        long lastDate = 0L;
        for (UserHistoryItem item : list) {
            long startDate = getDayStartMillis(item.getTime());
            long endDate = startDate + 24 * 60 * 60 * 1000;
            if (lastDate != endDate) {
                UserHistoryItem historyItem = new UserHistoryItem();
                historyItem.setDateText(formatDate(startDate));
                historyItem.setDateHeader(true);
                historyList.add(historyItem);
                lastDate = endDate;
            }
            historyList.add(item);
        }
        return historyList;
    }

    /**
     * 根据Uri获得文件路径
     */
    public static String getFilePathFromUri(Context context, Uri fileUri) {
        String filePath = null;
        Cursor cursor = null;
        try {
            // A file Uri gives its path directly. Any other Uri is queried through the content
            // resolver, and the "_data" column of the first row is read.
            if ("file".equals(fileUri.getScheme())) {
                filePath = fileUri.getPath();
            } else {
                cursor = context.getContentResolver().query(fileUri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex("_data");
                    // A test of >= 0 also accepts a "_data" column at index 0; a missing column
                    // leaves the path null.
                    if (column_index >= 0) filePath = cursor.getString(column_index);
                }
            }
        } catch (Exception e) {
            // Every exception becomes a null result; for example, reading from an empty cursor
            // throws here.
            filePath = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return filePath;
    }

    /**
     * 获取指定时间在当前时区所在天的起始点
     */
    public static long getDayStartMillis(long timeMillis) {
        // Shifts by the raw zone offset, cuts to midnight and then shifts back. For example, with UTC+8
        // (28800000 ms), the instant 1970-01-02T02:00Z (93600000) becomes 86400000 - 28800000 =
        // 57600000, which is local midnight on Jan 2. DST is not counted.
        long offset = TimeZone.getDefault().getRawOffset();
        return (timeMillis + offset) / 86400000 * 86400000 - offset;
    }

    /**
     * 高亮关键词
     */
    public static Spanned highlightKeyword(String target, String key) {
        // Pattern.quote makes regex characters in the key match literally, and CASE_INSENSITIVE
        // matches any casing. Each match keeps the target's own casing inside a red span.
        Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
        StringBuffer sb = new StringBuffer();
        Matcher matcher = pattern.matcher(target);
        while (matcher.find()) {
            // quoteReplacement stops a $ or \ in the matched text from being read as a group
            // reference by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<span style=\"color: #FA2020;\">" + matcher.group() + "</span>"));
        }
        matcher.appendTail(sb);
        return Html.fromHtml(sb.toString());
    }

    // 选择系统图片
    public static void pickImage(Activity activity, int requestCode) {
        // If no app handles ACTION_PICK, the exception is swallowed and nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }

    public static void switchNightMode(Context context, int mode, boolean isNightSwitch) {
        // Only the first call installs the listener. Later calls reuse it, and each change arrives
        // with its own context, mode and switch flag.
        if (ThemeManager.getInstance().getStyleListener() == null) {
            ThemeManager.getInstance().setStyleListener(new ThemeManager.StyleChangeListener() {
                @Override
                public void onStyleChanged(Context context, int mode, boolean isNightSwitch) {
                    // 32 is the value of Configuration.UI_MODE_NIGHT_YES; any other mode counts as
                    // day.
                    boolean nightMode = mode == 32;
                    // The listener acts only when the requested state differs from the current
                    // one, the theme is not loaded, and the user chose to follow the system
                    // setting.
                    if ((nightMode != ThemeManager.getInstance().loadNightMode()) && !ThemeManager.getInstance().isLoaded()) {
                        if (AppPreferences.getInstance().isNightFollowSystem()) {
                            if (isNightSwitch) {
                                // On a night switch the change is delayed by 2000 ms before the
                                // night flag is applied and every tab rereads the settings.
                                DelayedAction.show(context, 2000L, nightMode, () -> {
                                    ThemeManager.getInstance().setNightMode(nightMode);
                                    WebViewManager.getInstance().updateAllTabs();
                                });
                            } else {
                                ThemeManager.getInstance().setNightMode(nightMode);
                                WebViewManager.getInstance().updateAllTabs();
                            }
                        }
                    }
                }
            });
        }
        // The notification is sent after the listener is guaranteed to exist, so the first call is
        // handled too.
        ThemeManager.getInstance().notifyStyleChanged(context, mode, isNightSwitch);
    }

    public static void disableTabLongClick(TabLayout tabLayout) {
        if (tabLayout == null) return;
        // Only tabs present now are changed, so call this after the tabs have been created.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                final View view = tabAt.view;
                view.setLongClickable(false);
                // On API 24 and later, empty tooltip text removes the tooltip that a long press
                // would show.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    TooltipCompat.setTooltipText(view, "");
                }
            }
        }
    }

    /** The text size the user set for web pages. */
    public static int getFontSize() {
        return WebViewManager.getInstance().getTextSize();
    }
}
