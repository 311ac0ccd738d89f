/*
 * Static helpers shared by the browser's activities: theme-dependent colors, backgrounds and
 * dialog builders, clearing data on exit, saving screenshots, building share and open-file
 * intents, home-page item popup menus, and device and storage queries. Most styling methods read
 * night mode and the accent color from ThemeManager on each call, so what they build follows the
 * current theme rather than a cached one. createDialogBuilder is the common base that the update,
 * voice-search and delete-confirmation dialogs fill in before handing it to DialogHelper.show.
 * When saveBitmap is asked to mark a screenshot, it goes through recordScreenshot, which stores a
 * finished download item whose extra later lets createOpenFileIntent and createShareIntent find
 * the file. The only mutable state is the last accepted click time used by isFastClick.
 */
package app.browser.util;

import com.prisario.browser.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.AllHomeItemsActivity;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.entity.HomePageItem;
import com.lzy.okserver.model.ProgressExtra1;

import app.browser.ui.WebViewManager;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.dialogs.ItemPopupWindow;
import app.home.HomePageDisplay;
import app.storage2.BrowserDatabase;
import app.storage2.ConfigManager;

import app.adapter3.HomePageAdapter;
import reflect.support.ReflectUtils;
import androidx.documentfile.provider.DocumentFile;
import app.download2.DownloadManager;
import org.greenrobot.eventbus.EventBus;
import app.events.DownloadItemEvent;
import app.util.BackgroundExecutor;
import filesystem.StorageManager2;
import p3.MediaFile;
import app.storage3.StorageUriPrefs;
import storage.DocumentFileUtils;
import storage.StoragePolicy;
import download.DownloadItem;
import theme.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.ActionHelper;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.FileUtils;
import util.Logger;
import app.util.StatusBarUtils;
import util.ToastUtils;
import util.VersionCheck;
import util.ViewUtils;

/**
 * Holds only static members, so callers use it without an instance, and the click-throttle
 * timestamp is shared by every caller in the process.
 */
public class BrowserUtils2 {

    /**
     * Time in milliseconds of the last click that isFastClick accepted; it starts at zero, so the
     * first check is measured against the epoch and is always accepted.
     */
    private static long lastClickTime;

    /**
     * Check if should display content in light mode
     */
    public static boolean isLightMode(BaseActivity baseActivity) {
        // Light mode is simply the inverse of the stored night-mode setting, read fresh on every
        // call.
        return !ThemeManager.getInstance().loadNightMode();
    }

    /**
     * Check if a color is light
     */
    public static boolean isLightColor(int color) {
        // Each color channel must reach 179 of 255, about 70%, for the color to count as light;
        // 0xFFC0C0C0 has 192 in every channel and passes, while 0xFFFFFF00 fails on its zero blue
        // channel. Alpha is ignored.
        return Color.red(color) >= 179 && Color.green(color) >= 179 && Color.blue(color) >= 179;
    }

    /**
     * Check if should use light mode for activity
     */
    public static boolean isLightModeForActivity(BaseActivity activity) {
        // Uses the same inverse-of-night-mode rule as isLightMode, so the two always agree.
        return !ThemeManager.getInstance().loadNightMode();
    }

    /**
     * Check if music is currently playing and show toast if it is
     *
     * @param context Context to use for AudioManager and Toast
     * @return true if music is playing, false otherwise
     */
    public static boolean checkMusicPlaying(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service is treated as no music playing, so the method returns false
        // without showing a toast.
        if (audioManager != null && audioManager.isMusicActive()) {
            // The toast is a side effect of the check: callers get both the warning and the true
            // result from one call.
            ToastUtils.showToast(context, context.getResources().getString(R.string.turn_off_music));
            return true;
        }
        return false;
    }

    /**
     * Check if device is a large screen (tablet) device
     */
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits of screenLayout and compares them with the xlarge constant;
        // small, normal and large sit below it, so only xlarge or a larger class counts as a large
        // screen.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Format duration in seconds to MM:SS format
     *
     * @param durationInSeconds Duration in seconds
     * @return Formatted duration string in MM:SS format
     */
    public static String formatDuration(long durationInSeconds) {
        // Minutes are not wrapped into hours: 125 gives minutes 2 and seconds 5, padded to
        // "02:05", while 3725 gives 62 minutes and "62:05".
        long minutes = durationInSeconds / 60;
        String minutesText = String.valueOf(minutes);
        if (minutes < 10) {
            minutesText = "0" + minutesText;
        }
        long seconds = durationInSeconds % 60;
        String secondsText = String.valueOf(seconds);
        // A part gets a leading zero only when it is below ten, so each part has at least two
        // digits.
        if (seconds < 10) {
            secondsText = "0" + secondsText;
        }
        return minutesText + ":" + secondsText;
    }

    /**
     * 创建基础的Dialog3配置
     *
     * @param activity Activity context
     * @return DialogBuilder
     */
    public static DialogHelper.DialogBuilder createDialogBuilder(Activity activity) {
        // Returns a builder already set up with theme colors, icon, layout and button backgrounds;
        // callers still set the title, message, button texts and listeners before passing it to
        // DialogHelper.show.
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        
        // 设置图标 - 根据夜间模式选择图标
        builder.icon = androidx.core.content.ContextCompat.getDrawable(activity, getIconResource());
        
        // 设置点击外部可取消
        builder.cancelable = true;
        
        // 设置样式参数
        builder.backgroundColor = nightMode ? 0x99ffffff : 0xFFFFFFFF; // 夜间60%白色，日间白色
        builder.buttonColor = nightMode ? 0x4dffffff : 0x99000000; // 夜间30%白色，日间60%黑色
        builder.dividerColor = nightMode ? 0x4dffffff : 0x99000000; // 夜间30%白色，日间60%黑色
        // Title and body share one theme text color, assigned in a single chained statement.
        builder.titleColor = builder.bodyColor = ThemeManager.getInstance().getTitleTextColor();
        
        // 设置布局资源
        builder.layoutRes = R.layout.dialog3_layout;
        
        // 设置标题分割线
        builder.showDivider = true;
        
        // 设置按钮样式
        builder.positiveBackground = createPrimaryBackground();
        // Only the positive button gets the accent fill; the neutral and negative buttons share
        // the neutral style, each built by a separate call.
        builder.neutralBackground = createButtonBackground();
        builder.negativeBackground = createButtonBackground();
        // Dims the window behind the dialog to half strength.
        builder.dimAmount = 0.5F;
        
        return builder;
    }

    /**
     * 创建主要按钮背景（强调色背景）
     */
    public static Drawable createPrimaryBackground() {
        // The accent is read at call time, so the next background built after a theme change shows
        // the new accent.
        int accent = ThemeManager.getInstance().getAccentColor();
        
        // 强调色背景，20%白色描边，大圆角
        int strokeColor = 0x33ffffff;
        return DrawableUtils.createRoundBackground(accent, strokeColor, 1000);
    }

    /**
     * 创建次要按钮背景
     */
    public static Drawable createButtonBackground() {
        // 日间模式：#f0f0f0 背景，夜间模式：10%白色背景
        int backgroundColor = ThemeManager.getInstance().loadNightMode() ? 0x1Affffff : 0xFFf0f0f0;
        // 夜间20%白色描边，日间15%黑色描边，大圆角
        int strokeColor = ThemeManager.getInstance().loadNightMode() ? 0x33ffffff : 0x26000000;
        return DrawableUtils.createRoundBackground(backgroundColor, strokeColor, 1000);
    }

    /**
     * 清理退出时的数据
     *
     * @param context Context
     */
    public static void clearDataOnExit(Context context) {
        // Each clearing step has its own exit preference, off by default, and runs independently
        // of the others, so any combination of settings can apply.
        if (AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false)) {
            // Tabs are closed only when both restore options are off; with the defaults (no-trace
            // restore false, trace restore true), open tabs survive exit even when this clear
            // option is on.
            if (!ConfigManager.getInstance().getBoolean(
                    "prisario_restore_no_trace_web", false) &&
                    !ConfigManager.getInstance().getBoolean(
                            "prisario_restore_trace_web", true)) {
                WebViewManager.getInstance().closeAllTabs();
            }
        }

        if (AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false)) {
            // User history and search history live in two different BrowserDatabase classes: the
            // imported one from app.storage2 and the fully qualified one from app.browser.storage.
            BrowserDatabase.getInstance().clearUserHistory();
        }

        if (AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false)) {
            app.browser.storage.BrowserDatabase.getInstance().clearSearchHistory();
        }

        if (AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false)) {
            // Cookies are kept whenever password saving is on, which is the default, so turning on
            // the cookie option alone does not clear them.
            if (!ConfigManager.getInstance().getBoolean(
                    "prisario_save_password", true)) {
                // Any exception from the cookie APIs is swallowed, so the cache, location and
                // download steps below still run.
                try {
                    CookieManager manager = CookieManager.getInstance();
                    CookieSyncManager.createInstance(context);
                    manager.removeAllCookie();
                } catch (Exception ignored) {
                }
            }
        }

        if (AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false)) {
            WebViewManager.getInstance().clearAllData();
        }

        if (AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false)) {
            // Clears both the origins that the WebView has granted geolocation and the app's own
            // record of location requests, so the two stores stay in step.
            GeolocationPermissions.getInstance().clearAll();
            BrowserDatabase.getInstance().clearRequestLocations();
        }

        if (AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false)) {
            DownloadManager.getInstance().clearAll();
        }
    }

    /**
     * Save bitmap to file
     *
     * @param bitmap  Bitmap to save
     * @param nameStr File name
     * @return Saved file
     */
    public static File saveBitmap(Bitmap bitmap, String nameStr, boolean mark) {
        // On R and later under scoped storage, the image goes through a MediaStore entry in
        // Downloads. The returned File is the media path, or null when writing it threw an
        // IOException.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && StoragePolicy.getInstance().isScopedStorage()) {
            String path = StorageManager2.getInstance().getDownloadPath() + "/" + nameStr;
            MediaFile mediaFile = new MediaFile(path);
            // A MediaStore entry in Downloads is inserted only when no file exists at this path
            // yet, so saving under an existing name reuses that file instead of inserting a second
            // entry.
            if (!mediaFile.getFile().exists()) {
                ContentValues values = new ContentValues();
                values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                values.put("_display_name", nameStr);
                String uri = mediaFile.insertMedia(values);
                // An empty Uri from the insert means no MediaStore row was created, so there is
                // nothing to write to and the method returns null.
                if (TextUtils.isEmpty(uri)) {
                    return null;
                }
            }
            try (OutputStream os = mediaFile.openOutputStream()) {
                // The image is always written as JPEG at quality 80, whatever extension the name
                // has; recordScreenshot records the MIME type as image/jpeg to match.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.flush();
                os.close();
                if (mark) {
                    // The file is recorded only after the stream is flushed, so the length passed
                    // as the size covers the written bytes.
                    recordScreenshot(nameStr, mediaFile.getFile().getPath(), mediaFile.getFile().length());
                }
            } catch (IOException e) {
                return null;
            }
            return mediaFile.getFile();
        }
        // Legacy storage: the image is first written to a fixed WebBrowser/Image folder on
        // external storage, created on demand; if the folder cannot be created, the method returns
        // null.
        File bitmapPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebBrowser/Image/");
        if (!bitmapPath.exists()) {
            boolean create = bitmapPath.mkdirs();
            if (!create) {
                return null;
            }
        }

        File file = new File(bitmapPath, nameStr);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Without mark, the file stays in the image folder and that file is returned; with
            // mark, it is copied to the download directory, recorded as a screenshot download, and
            // the image-folder copy is deleted.
            if (mark) {
                File targetFile = new File(StorageManager2.getInstance().getDownloadPath(), nameStr);
                // On internal storage, an existing target is deleted first, and a failed delete
                // returns null while leaving the freshly written image-folder file in place.
                if (StorageManager2.getInstance().useInternalStorage) {
                    if (targetFile.exists() && targetFile.delete() == false) {
                        return null;
                    }
                } else {
                    // Otherwise the target is looked up through the document tree Uri; if an entry
                    // with that name already exists and is not a directory, the method returns
                    // null instead of replacing it.
                    DocumentFile documentFileCompat = DocumentFileUtils.findDocumentFile(targetFile, false, StorageManager2.getInstance().getDownloadPath(), StorageManager2.getInstance().getTreeUri(), "*/*");
                    if (documentFileCompat.exists() && documentFileCompat.isDirectory() == false) {
                        return null;
                    }
                }
                StorageManager2.getInstance().copyPath(file.getPath(), targetFile.getPath(), false);
                // The recorded size is taken from the target path after the copy, not from the
                // temporary file.
                recordScreenshot(nameStr, targetFile.getPath(), targetFile.length());
                // A failed delete of the temporary file is only logged; the copied target is still
                // returned.
                if (file.delete() == false) {
                    Logger.log("DebugTag", "截图临时文件删除失败");
                }
                return targetFile;
            }
            return file;
        } catch (Exception e) {
            // Any exception, including one from the copy or the document lookup, closes the stream
            // if it was opened and yields null; closing a FileOutputStream a second time after a
            // successful close does nothing.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public static void openCurrentTab(MainActivity activity) {
        // Exceptions from the tab lookup or the dialog are swallowed, so this action fails
        // silently rather than crashing.
        try {
            // The shortcut dialog opens only when isBlankPage returns false; otherwise a loading
            // toast is shown.
            if (!WebViewManager.getInstance().isBlankPage()) {
                BrowserDialogs.showAddShortcutDialog(activity, WebViewManager.getInstance().getActiveView());
            } else {
                ToastUtils.showToast(activity, R.string.loading);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With both content and mask null the ripple is unbounded, drawn around the view rather than
     * clipped to it, with its radius fixed at 44dp converted for the screen density.
     */
    public static void setRippleBackground(Context context, View view) {
        ColorStateList rippleColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ripple_color_normal));
        RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, null, null);
        rippleDrawable.setRadius(DensityUtils.dp(context, 44f));
        ViewUtils.setBackground(view, rippleDrawable);
    }

    public static void updateSystemBars(MainActivity mainActivity, boolean theme) {
        boolean homePageShowing = mainActivity.isHomePageShowing();
        // System bars are updated only on the home page or when theme is false. Night mode forces
        // dark icons, and in day mode only the home page reads the style's light-status-bar flag.
        if (homePageShowing || !theme) {
            // Example: in day mode with theme false and a web page showing, isLightMode stays true
            // without consulting the style; on the home page the style's flag decides instead.
            boolean isLightMode = true;
            if (ThemeManager.getInstance().loadNightMode()) {
                isLightMode = false;
            } else {
                if (homePageShowing) {
                    isLightMode = ThemeManager.getInstance().getStyleConfig().isLightStatusBar();
                }
            }
            // The light-mode flag and the status-bar setup both receive the same computed value,
            // so the two cannot disagree.
            StatusBarUtils.applyLightMode(mainActivity, isLightMode);
            StatusBarUtils.applyStatusBar(mainActivity, 0, isLightMode);
        }
    }

    /**
     * 分享图片
     *
     * @param context  上下文
     * @param filePath 图片文件路径
     */
    public static void shareImage(Context context, String filePath) {
        File file = new File(filePath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri fileUri = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                fileUri = FileProvider.getUriForFile(context, context.getString(R.string.provider_share_authority), file);
            } catch (IllegalArgumentException ignored) {
                // getUriForFile throws IllegalArgumentException when the path lies outside the
                // provider's configured roots; sharing is then silently abandoned.
                return;
            }
            // 临时授予权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Below N, fileUri stays null and the plain file Uri is sent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri == null ? Uri.fromFile(file) : fileUri);
        shareIntent.setType("image/*");

        // A missing share target, or any other failure to start the activity, is swallowed with no
        // feedback.
        try {
            context.startActivity(shareIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses a grid span from the item's index alone: index 1002 gives 6, 1001 gives 4, and any
     * other index or a null item gives 3.
     */
    public static int getHomeItemSpan(HomePageAdapter adapter, int position, HomePageItem item) {
        if (item != null && item.getIndex() == 1002) {
            return 6;
        }
        if (item != null && item.getIndex() == 1001) {
            return 4;
        }
        return 3;
    }

    /**
     * Builds a five-entry popup for an item in the all-items screen; texts and icons are paired by
     * index, and the index passed to onItemClick selects the case below.
     */
    public static void showAllHomeItemMenu(final AllHomeItemsActivity activity, HomePageAdapter.AppIconViewHolder holder, final int position) {
        // A null or destroyed activity gets no popup, so no window is attached to an activity that
        // is gone.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // 定义菜单项
        int[] texts = {
                R.string.edit,
                R.string.delete,
                R.string.open_background,
                R.string.open_right,
                R.string.edit_icon,
        };

        int[] icons = {
                R.drawable.item_delete,
                R.drawable.icon_clear,
                R.drawable.item_background,
                R.drawable.item_right,
                R.drawable.item_edit
        };

        ItemPopupWindow itemPopupWindow = new ItemPopupWindow(activity, texts, icons);
        itemPopupWindow.setOnItemClickListener(new ItemPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int popupPosition) {
                // 保存要操作的item
                AllHomeItemsActivity activity1 = activity;
                // This runs before the switch, so every choice, delete and edit icon included,
                // first overwrites the activity's pendingUrl with this item's URL; the item is
                // looked up by position at click time, not when the menu was built.
                activity1.pendingUrl = activity1.getAdapter().getItem(position).getUrl();
                switch (popupPosition) {
                    case 0:
                        // Edit starts HomeItemEditActivity for a result with request code 204,
                        // with pendingUrl already set for whatever handles that result.
                        activity.startActivityForResult(new Intent(activity, HomeItemEditActivity.class), 204);
                        break;
                    case 1:
                        final HomePageItem item = activity.getAdapter().getItem(position);

                        // 创建确认对话框
                        DialogHelper.DialogBuilder confirmBuilder = createDialogBuilder(activity);
                        confirmBuilder.title = activity.getString(R.string.delete);
                        confirmBuilder.message = String.format(activity.getString(R.string.delete_home_page_confirm_msg), item.getTitle());
                        confirmBuilder.positiveText = activity.getString(R.string.ok);
                        confirmBuilder.negativeText = activity.getString(R.string.cancel);

                        // 设置确认按钮点击事件
                        confirmBuilder.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes before the delete; the database row is removed
                                // on a background thread while the adapter entry is removed at
                                // once on the UI thread, so the list updates without waiting for
                                // the write.
                                dialog.dismiss();
                                // 执行删除操作
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.browser.storage.BrowserDatabase.getInstance().deleteHomePage(item);
                                    }
                                });
                                activity.getAdapter().removeItem(item);
                                // notifyDataSetChanged redraws the whole list rather than
                                // animating the single removal.
                                activity.getAdapter().notifyDataSetChanged();
                            }
                        };
                        // 显示确认对话框
                        DialogHelper.show(activity, confirmBuilder);
                        break;
                    case 2: // 后台打开
                        // Both open choices rely on the pendingUrl assigned at the top of this
                        // listener.
                        activity.openPendingItem(false);
                        break;
                    case 3: // 右侧打开
                        activity.openPendingItem(true);
                        break;
                    case 4: // edit
                        // editingItem is assigned before pickIcon, so the item is already recorded
                        // when the picker starts.
                        activity.editingItem = activity.getAdapter().getItem(position);
                        activity.pickIcon();
                        break;
                }
            }
        });
        final View anchorView = holder.itemView;
        // The popup is anchored 40dp in from the item's bottom-right corner, as computed by
        // getPopupLocation.
        itemPopupWindow.showAtPosition(anchorView, getPopupLocation(activity, anchorView));
    }

    /**
     * Offers the same five entries as showAllHomeItemMenu, but the state lives on the tab panel's
     * HomePageDisplay: pendingQuery and pendingItem take the place of the activity fields, and
     * opening goes through submitPendingQuery.
     */
    public static void showMainHomeItemMenu(final MainActivity activity, HomePageAdapter.AppIconViewHolder holder, final int position) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // 定义菜单项
        int[] texts = {
                R.string.edit,
                R.string.delete,
                R.string.open_background,
                R.string.open_right,
                R.string.edit_icon,
        };

        int[] icons = {
                R.drawable.item_delete,
                R.drawable.icon_clear,
                R.drawable.item_background,
                R.drawable.item_right,
                R.drawable.item_edit
        };

        ItemPopupWindow itemPopupWindow = new ItemPopupWindow(activity, texts, icons);
        itemPopupWindow.setOnItemClickListener(new ItemPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int popupPosition) {
                // 保存要操作的item
                HomePageDisplay homePageDisplay = activity.getTabPanel().getHomeDisplay();
                // Set before the switch for every choice; the HomePageDisplay is fetched once per
                // click, so its adapter and pending fields are read from the same instance.
                homePageDisplay.pendingQuery = homePageDisplay.getAdapter().getItem(position).getUrl();
                switch (popupPosition) {
                    case 0:
                        activity.startActivityForResult(new Intent(activity, HomeItemEditActivity.class), 204);
                        break;
                    case 1:
                        final HomePageItem item = homePageDisplay.getAdapter().getItem(position);

                        // 创建确认对话框
                        DialogHelper.DialogBuilder confirmBuilder = createDialogBuilder(homePageDisplay.activity);
                        // The dialog and its strings use the display's own activity field rather
                        // than the activity parameter.
                        confirmBuilder.title = homePageDisplay.activity.getString(R.string.delete);
                        confirmBuilder.message = String.format(homePageDisplay.activity.getString(R.string.delete_home_page_confirm_msg), item.getTitle());
                        confirmBuilder.positiveText = homePageDisplay.activity.getString(R.string.ok);
                        confirmBuilder.negativeText = homePageDisplay.activity.getString(R.string.cancel);

                        // 设置确认按钮点击事件
                        confirmBuilder.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 执行删除操作
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.browser.storage.BrowserDatabase.getInstance().deleteHomePage(item);
                                    }
                                });
                                homePageDisplay.adapter.removeItem(item);
                                homePageDisplay.adapter.notifyDataSetChanged();
                            }
                        };
                        // 显示确认对话框
                        DialogHelper.show(homePageDisplay.activity, confirmBuilder);
                        break;
                    case 2: // 后台打开
                        homePageDisplay.submitPendingQuery(false);
                        break;
                    case 3: // 右侧打开
                        homePageDisplay.submitPendingQuery(true);
                        break;
                    case 4: // edit
                        // pendingItem is assigned before openHomeIconPicker, so the chosen item is
                        // already recorded when the picker opens.
                        homePageDisplay.pendingItem = homePageDisplay.adapter.getItem(position);
                        activity.openHomeIconPicker();
                        break;
                }
            }
        });
        final View anchorView = holder.itemView;
        itemPopupWindow.showAtPosition(anchorView, getPopupLocation(activity, anchorView));
    }

    /**
     * 计算弹出菜单的屏幕位置（锚点视图右下角向内偏移40dp）
     *
     * @param context    Context
     * @param anchorView 锚点视图
     * @return 屏幕坐标 {x, y}
     */
    public static int[] getPopupLocation(Context context, View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // 调整位置到点击位置附近
        location[0] = location[0] + anchorView.getWidth() - DensityUtils.dp(context, 40f);
        location[1] = location[1] + anchorView.getHeight() - DensityUtils.dp(context, 40f);
        return location;
    }

    // ==================== 公共工具方法 ====================

    public static int getBackgroundColor(boolean isSelected, boolean isSecure, boolean isPrivateMode) {
        // Selected rows are transparent unless they are secure and not private, which gives a dark
        // tint at alpha 0x80, about 50%; unselected rows are opaque dark gray when secure and
        // light gray otherwise. Private mode matters only for selected rows.
        if (isSelected) {
            if (isPrivateMode) {
                return 0;
            }
            if (isSecure) {
                return 0x80171B21;
            }
            return 0;
        } else {
            if (isSecure) {
                return 0xFF1F1F1F;
            }
            return 0xFFF3F3F3;
        }
    }

    public static void showUpdateDialog(Activity activity) {
        // 创建更新弹窗
        DialogHelper.DialogBuilder builder = createDialogBuilder(activity);
        builder.key = "UpdateVersion";
        builder.title = activity.getString(R.string.browser_update_title);
        builder.message = activity.getString(R.string.browser_update_msg);
        builder.negativeText = activity.getString(R.string.browser_update_later);
        builder.positiveText = activity.getString(R.string.ok);
        // 设置按钮监听器
        builder.positiveListener= new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes every open CommonBaseDialog before going to the store, not only this one.
                CommonBaseDialog.dismissAll();
                // The store entry is built from this app's own package name.
                ActionHelper.openMarket(activity, ActionHelper.marketUri(activity.getPackageName()));
            }
        };
        
        // 显示弹窗
        DialogHelper.show(activity, builder);
    }

    /**
     * 启动语音搜索，不支持时提示安装 Google 搜索
     *
     * @param activity Activity context
     */
    public static void startVoiceSearch(Activity activity, int requestCode, Fragment fragment) {
        // Any exception while building or starting the recognizer intent, such as no activity
        // being able to handle it, falls through to the explanation dialog.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.voice_search_message));
            // With a fragment, the result goes to that fragment; otherwise it goes to the
            // activity, under the same requestCode in both cases.
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            // 创建Dialog3配置
            DialogHelper.DialogBuilder builder = createDialogBuilder(activity);
            builder.title = activity.getString(R.string.voice_search_title);
            builder.message = activity.getString(R.string.voice_not_supported);
            builder.positiveText = activity.getString(R.string.ok);
            builder.negativeText = activity.getString(R.string.voice_install_google_search);
            // 设置按钮监听器
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens the search app's store page through a view intent.
                    dialog.dismiss();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            };   
            builder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button only closes the dialog.
                    dialog.dismiss();
                }
            };
            // 显示Dialog3
            DialogHelper.show(activity, builder);
        }
    }
    
    /**
     * 将截图记录为已完成的下载项
     * @param nameStr 文件名
     * @param localPath 本地文件路径
     */
    private static void recordScreenshot(String nameStr, String localPath, long sizeBytes) {
        // Creates a completed download record so the screenshot appears among downloads: the
        // current size equal to the total size and a fraction of 1 mark it finished at once.
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.type = "Screenshot";
        // The tag is the type followed by an underscore and the current time in milliseconds.
        downloadItem.tag = downloadItem.type + "_" + System.currentTimeMillis();
        downloadItem.folder = StorageManager2.getInstance().getDownloadPath();
        downloadItem.fileName = nameStr;
        downloadItem.filePath = localPath;
        downloadItem.totalSize = sizeBytes;
        downloadItem.currentSize = downloadItem.totalSize;
        downloadItem.fraction = 1f;
        downloadItem.status = DownloadItem.FINISH;
        downloadItem.date = System.currentTimeMillis();
        // The extra carries the JPEG MIME type plus the folder path and tree Uri that
        // createOpenFileIntent uses to find the file through the document tree when the path lies
        // outside the storage prefix.
        ProgressExtra1 extra = new ProgressExtra1(downloadItem.tag);
        extra.mMimeType = "image/jpeg";
        extra.mFolderAbsolutePath = StorageManager2.getInstance().getDownloadPath();
        extra.mFolderContentUri = StorageManager2.getInstance().getTreeUri();
        downloadItem.extra = extra;
        // The item is added to the download manager first and then announced on the default
        // EventBus with a DownloadItemEvent.
        DownloadManager.getInstance().addTask(downloadItem);
        EventBus.getDefault().post(new DownloadItemEvent(downloadItem));
    }

    /**
     * dp转换为像素
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28 px.
        return (int) (dp * density + 0.5F);
    }

    /**
     * 获取可用存储大小
     */
    public static long getAvailableStorageSize() {
        // Negative results are status codes rather than sizes: -2 while the media is being
        // checked, -1 when it is not mounted, and -3 if StatFs fails; otherwise the result is free
        // bytes.
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(externalStorageState)) {
            return -2;
        }
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return -1;
        }
        long availableBlocks;
        long blockSize;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            availableBlocks = statFs.getAvailableBlocksLong();
            blockSize = statFs.getBlockSizeLong();
        } catch (Exception e) {
            return -3L;
        }
        // Available blocks times block size, both as longs: 1000 blocks of 4096 bytes gives
        // 4096000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * Returns true at once when VersionCheck reports a newer release; otherwise the answer depends
     * on the manufacturer and brand.
     */
    public static boolean isVendorRomDevice() {
        if (VersionCheck.isNewerRelease())
            return true;
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String phoneBrand = Build.BRAND.toUpperCase();
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(phoneBrand)) {
            // For this brand the result depends on getEmuiVersion being above 4; a failed read
            // gives -1 and therefore false.
            return getEmuiVersion() > 4;
        } else if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***"
                .contains(manufacturer) || "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***"
                .contains(phoneBrand)) {
            // Membership is a substring test on one string of uppercase names separated by
            // asterisks, so a manufacturer or brand that appears anywhere inside that string
            // matches.
            return true;
        } else if ("OPPO".equalsIgnoreCase(manufacturer) || "OPPO".equalsIgnoreCase(phoneBrand)) {
            return false;
        }
        // Devices that match none of the listed names get false.
        return false;
    }

    @SuppressLint("PrivateApi")
    public static int getEmuiVersion() {
        try {
            // Reads a system property through the hidden SystemProperties class by reflection,
            // because that class is not public API.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            String version = (String) ReflectUtils.invoke(systemProperties.getDeclaredMethod("get", String.class), systemProperties,
                    new Object[]{"ro.build.version.emui"});
            // Parses the text between the first underscore and the first dot: a value of X_9.1
            // gives 9. With no underscore the start is 0; a null value, no dot or non-digit text
            // throws, and the method returns -1.
            return Integer.valueOf(version.substring(version.indexOf("_") +
                    1, version.indexOf(".")));
        } catch (Exception e) {
            return -1;
        }
    }

    @SuppressLint("WrongConstant")
    public static String getDefaultBrowserPackage(Context context) {
        // From Q on, if this app holds the browser role, its own package is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER) &&
                    roleManager.isRoleHeld(RoleManager.ROLE_BROWSER)) {
                return context.getPackageName();
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        PackageManager pm = context.getPackageManager();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves a generic http view intent with the default and browsable categories;
        // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category.
        intent.setDataAndType(Uri.parse("http://"), null);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            // When nothing can handle the intent, the result is an empty string rather than null.
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * 设置dim样式文本（组件内部处理主题）
     */
    public static void setDimTextStyle(TextView textView) {
        if (textView == null) return;
        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        int textColor = nightMode ? 0x4dffffff : 0x99000000; // 夜间30%白色，日间60%黑色
        textView.setTextColor(textColor);
        // The background comes from createButtonBackground, so the text color and the fill follow
        // the same night-mode setting.
        textView.setBackground(createButtonBackground());
    }
    
    /**
     * 设置强调样式文本（组件内部处理主题）
     */
    public static void setAccentTextStyle(TextView textView) {
        if (textView == null) return;
        int accent = ThemeManager.getInstance().getAccentColor();
        textView.setTextColor(accent);
        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        int strokeColor = nightMode ? 0x33ffffff : 0x26000000; // 夜间20%白色，日间15%黑色
        // The fill is the accent at alpha 52 of 255, about 20% opacity, so the accent-colored text
        // sits on a light tint of its own color.
        textView.setBackground(DrawableUtils.createRoundBackground(ColorUtils.setAlphaComponent(accent, 52), strokeColor, 1000));
    }
    
    /**
     * 设置主要按钮文本样式（组件内部处理主题）
     */
    public static void setBrightTextStyle(TextView textView) {
        if (textView == null) return;
        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        int textColor = nightMode ? 0x99ffffff : 0xFFFFFFFF; // 夜间60%白色，日间白色
        textView.setTextColor(textColor);
        // Pairs white or translucent-white text with the accent pill from createPrimaryBackground.
        textView.setBackground(createPrimaryBackground());
    }

    /**
     * 创建半透明强调色圆角背景
     */
    public static Drawable createRippleBackground() {
        int rippleEffectColor = ColorUtils.setAlphaComponent(ThemeManager.getInstance().getAccentColor(), 0x80); // 50%不透明度
        // Unlike the button backgrounds, this one has no stroke.
        return DrawableUtils.createSolidRound(1000, rippleEffectColor);
    }

    // ==================== 统一的分享和打开文件方法 ====================

    /**
     * 统一的创建分享Intent方法
     * @param context Context
     * @param downloadItem 下载项
     * @return 分享Intent
     */
    public static Intent createShareIntent(Context context, DownloadItem downloadItem) {
        // Reuses the open-file logic to get the Uri and flags, so sharing and opening resolve the
        // same file in the same way; the view intent's data becomes the stream extra.
        Intent viewIntent = createOpenFileIntent(context, downloadItem, "*/*");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Copying the flags carries over NEW_TASK and the read and write Uri grants set in
        // createOpenFileIntent.
        intent.setFlags(viewIntent.getFlags());
        intent.putExtra(Intent.EXTRA_STREAM, viewIntent.getData());
        // The type is always the wildcard, whatever the file's real type is.
        intent.setType("*/*");
        return intent;
    }

    /**
     * 统一的创建打开文件Intent方法
     * @param context Context
     * @param downloadItem 下载项
     * @param mimeType MIME类型
     * @return 打开文件Intent
     */
    public static Intent createOpenFileIntent(Context context, DownloadItem downloadItem, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // Under scoped storage, the FileProvider Uri for the stored path is always used.
        if (StoragePolicy.getInstance().isScopedStorage()) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.provider_share_authority), new File(downloadItem.filePath));
        } else {
            if (StoragePolicy.getInstance().containsPrefix(downloadItem.filePath)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.provider_share_authority), new File(downloadItem.filePath));
                }
                if (uri == null) {
                    uri = Uri.parse("file://" + downloadItem.filePath);
                }
            } else {
                // Paths outside the prefix are resolved through a document tree: the item's
                // ProgressExtra1, as set by recordScreenshot, supplies the folder and tree Uri,
                // and items without one fall back to empty strings.
                if (downloadItem.extra instanceof ProgressExtra1) {
                    ProgressExtra1 progressExtra = (ProgressExtra1) downloadItem.extra;
                    DocumentFile file = DocumentFileUtils.findDocumentFileByTreeUri(new File(downloadItem.filePath), progressExtra.mFolderAbsolutePath, progressExtra.mFolderContentUri);
                    uri = file.getUri();
                } else {
                    DocumentFile file = DocumentFileUtils.findDocumentFileByTreeUri(new File(downloadItem.filePath), "", "");
                    uri = file.getUri();
                }
            }
        }
        // Read and write grants are added in every branch so the receiving app can use the Uri it
        // is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    /**
     * 获取下载路径标签
     * @param context Context
     * @return 下载路径字符串
     */
    public static String getDownloadPathLabel(Context context) {
        // Under scoped storage the label is a fixed Download folder under one of two root labels,
        // chosen by whether a custom tree Uri is set; legacy storage first refreshes
        // StorageManager2 so the directory name and the internal-storage flag are read afterwards.
        if (StoragePolicy.getInstance().isScopedStorage()) {
            if (StorageUriPrefs.getInstance().isCustomUri()) {
                return context.getString(R.string.documents) + "/" + Environment.DIRECTORY_DOWNLOADS;
            }
            return context.getString(R.string.documents2) + "/" + Environment.DIRECTORY_DOWNLOADS;
        } else {
            StorageManager2.getInstance().refresh();
            // The directory name is URL-decoded, so an encoded sequence such as %20 shows as a
            // space.
            String path = URLDecoder.decode(StorageManager2.getInstance().getDownloadDirName());
            if (StorageManager2.getInstance().useInternalStorage) {
                return context.getString(R.string.documents2) + "/" + path;
            }
            return context.getString(R.string.documents) + "/" + path;
        }
    }

    /**
     * 格式化日期为 yyyy-MM-dd HH:mm 格式
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的日期字符串
     */
    public static String formatDate(long timestamp) {
        // Uses the device's default locale and time zone, so the same timestamp can show
        // differently on different devices.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * 获取当前主题资源
     */
    public static int getThemeResource() {
        // 根据夜间模式选择主题
        return ThemeManager.getInstance().loadNightMode() ? R.style.AppTheme : R.style.AppThemeLight;
    }
    
    /**
     * 获取默认（白天）主题资源
     */
    public static int getDefaultThemeResource() {
        return R.style.AppThemeLight;
    }
    
    /**
     * 获取图标资源 - 支持动态白天黑夜模式
     */
    public static int getIconResource() {
        // 白天与夜间模式分别使用对应图标
        return ThemeManager.getInstance().loadNightMode() ? R.drawable.logo_night : R.drawable.logo;
    }
    
    /**
     * 获取convert_staticon字符串资源
     */
    public static int getStringResource(int stringRes) {
        return R.string.convert_staticon;
    }

    public static int getCategoryStringResource(String category) {
        // Matching is exact and case-sensitive; any other value, null included, maps to the
        // generic other string.
        if ("All".equals(category)) {
            return R.string.all;
        } else if ("Animal".equals(category)) {
            return R.string.animal;
        } else if ("Landscape".equals(category)) {
            return R.string.landscape;
        } else if ("Plant".equals(category)) {
            return R.string.plant;
        } else if ("Sky".equals(category)) {
            return R.string.sky;
        } else {
            return R.string.other;
        }
    }


    /**
     * 检查应用是否已安装
     *
     * @param context     Context
     * @param packageName 应用包名
     * @return 如果已安装返回true，否则返回false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A lookup failure, such as NameNotFoundException for a package that is not installed,
            // is caught and reported as not installed.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (Exception e) {
            // 应用未安装或包名不正确
        }
        return false;
    }

    /**
     * 检查数据库是否存在
     * @param context Context
     * @param dbName 数据库文件名
     * @return 如果数据库存在返回true，否则返回false
     */
    @SuppressLint("SdCardPath")
    public static boolean isDatabaseExists(Context context, String dbName) {
        // Builds the path from the fixed data-directory layout and this app's package name, then
        // checks only whether the file exists.
        String dbPath = "/data/data/" + context.getPackageName() + "/databases/" + dbName;
        return (FileUtils.exists(dbPath));
    }

    /**
     * 判断是否快速点击
     * @return 如果是快速点击返回true，否则返回false
     */
    public static boolean isFastClick() {
        // Accepts a click only when at least 500 ms have passed since the last accepted one, and
        // rejected clicks do not move the timestamp: taps at 0, 300 and 600 ms give false, true
        // and false, because the 600 ms tap is measured from 0, not from 300.
        long currentTime = System.currentTimeMillis();
        // Math.abs also counts a clock set back by less than 500 ms as a fast click.
        if (Math.abs(currentTime - lastClickTime) < 500L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}
