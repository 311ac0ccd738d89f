/*
 * Builds and shows the browser's themed dialogs, plus a few helpers for drawables and the
 * default-browser role. Most show methods follow the same steps. They fill a DialogBuilder from
 * BrowserUtils2.createDialogBuilder with a title, buttons and, where needed, an inflated input
 * layout. They wire the dismiss, negative and positive listeners, apply the current theme to the
 * content view and pass the builder to DialogHelper. Handlers that take text trim it and keep the
 * dialog open with a toast when it is empty. Otherwise they dismiss, then write to
 * BrowserDatabase, DownloadManager or the file system and report through an optional
 * DialogCallback. The role request records its launch time in a shared static field that
 * checkDefaultBrowserPrompt's path sets.
 */
package app.browser.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.dialog3.DialogHelper.DialogBuilder;
import app.dialogs.DefaultAppsDialog;
import app.concurrent.MainTaskHandler;
import app.storage2.BrowserDatabase;
import app.tabs.TabHistoryFragment;
import app.download2.DialogFactory;
import app.download2.DownloadManager;
import browser.webview.InsertResult;
import app.download2.DownloadQuery;
import app.download2.PageSaver;
import app.util.FileOpener;
import download.DownloadItem;
import util.KeyboardUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import util.ViewUtils;
import theme.ThemeManager;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 浏览器专用对话框管理器，封装了各种业务场景的弹窗：
 * 添加收藏、编辑书签、重命名下载/文件、桌面快捷方式、默认浏览器设置等。
 */
public class BrowserDialogs {

    /**
     * Holds SystemClock.uptimeMillis, which pauses during deep sleep, taken just before the
     * browser-role request activity starts. It is 0 until the first request, and being static it
     * lasts as long as the process.
     */
    public static long lastRoleRequestTime;

    /**
     * The dialogs below call only onConfirm, onCancel and onDismiss. By default onConfirm forwards
     * to onPositive and onCancel to onNegative, so an implementer may override either pair.
     * Overriding onConfirm or onCancel directly bypasses the forwarding. Every member has a
     * default, so callers override only what they need.
     */
    public interface DialogCallback {
        // The list screens answer through onPositive / onNegative.
        default void onConfirm() {
            onPositive();
        }

        default void onCancel() {
            onNegative();
        }

        default void onDismiss() {
        }

        default void onPositive() {
        }

        default void onNegative() {
        }
    }

    /**
     * Package-private shortcut to the confirmation dialog. showAddShortcutDialog uses it when the
     * page URL already has a stored download.
     */
    static void addShortcut(Activity activity, WebView webView, String title, DownloadItem item) {
        showSaveShortcutDialog(activity, webView, title, item);
    }

    /**
     * Returns a RippleDrawable whose content is a GradientDrawable filled with backgroundColor and
     * rounded on all four corners. Its mask is a RoundRectShape rounded only on the flagged
     * corners, so the ripple is clipped to that outline. A backgroundColor of 0, as the helpers
     * below pass, leaves the content transparent.
     */
    public static Drawable createRippleBackground(int backgroundColor, int rippleColor, float cornerRadius,
                                                  boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(backgroundColor);
        // RoundRectShape reads eight values: an x and a y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Unset entries stay 0 and give square
        // corners. For example, topLeft and topRight with radius 12 give {12,12,12,12,0,0,0,0}.
        float[] inRadii = new float[8];
        if (topLeft) {
            inRadii[0] = cornerRadius;
            inRadii[1] = cornerRadius;
        }
        if (topRight) {
            inRadii[2] = cornerRadius;
            inRadii[3] = cornerRadius;
        }
        if (bottomRight) {
            inRadii[4] = cornerRadius;
            inRadii[5] = cornerRadius;
        }
        if (bottomLeft) {
            inRadii[6] = cornerRadius;
            inRadii[7] = cornerRadius;
        }
        // Null inset and inner radii make a solid rounded rectangle with no hole.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(inRadii, null, null));
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), gradientDrawable, shapeDrawable);
    }

    /**
     * Chooses the dark or light dialog background from ThemeManager's night-mode setting.
     */
    public static int getPopupBackground() {
        return ThemeManager.getInstance().loadNightMode()
                ? R.drawable.dialog_background_dark
                : R.drawable.dialog_background_light;
    }

    /**
     * Same night-mode switch, choosing between the checked and unchecked permission icon.
     */
    public static int getThemeIconRes() {
        return ThemeManager.getInstance().loadNightMode()
                ? R.drawable.support_ic_home_permission_check
                : R.drawable.support_ic_home_permission_uncheck;
    }

    /**
     * These four helpers share a transparent background and one fixed ripple colour. They differ
     * only in which corners the mask rounds: the bottom two here, none with radius 0, all four,
     * and the top two.
     */
    public static Drawable createBottomRoundBackground(int cornerRadius) {
        return createRippleBackground(0, -2134061876, cornerRadius, false, false, true, true);
    }

    public static Drawable createRectBackground(int cornerRadius) {
        return createRippleBackground(0, -2134061876, 0.0f, false, false, false, false);
    }

    public static Drawable createRoundBackground(int cornerRadius) {
        return createRippleBackground(0, -2134061876, cornerRadius, true, true, true, true);
    }

    public static Drawable createTopRoundBackground(int cornerRadius) {
        return createRippleBackground(0, -2134061876, cornerRadius, true, true, false, false);
    }

    /**
     * Runs only on API 29 (Q) and above, and only when the device defines the browser role and
     * this app doesn't hold it. In that case it stamps lastRoleRequestTime, starts the system
     * request with request code 301 (the code onActivityResult receives the answer under) and
     * returns true. In every other case nothing is shown and it returns false, which makes
     * checkDefaultBrowserPrompt fall back to its own dialog.
     */
    public static boolean requestDefaultBrowserRole(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable("android.app.role.BROWSER")
                    && !roleManager.isRoleHeld("android.app.role.BROWSER")) {
                Intent intentCreateRequestRoleIntent = roleManager
                        .createRequestRoleIntent("android.app.role.BROWSER");
                lastRoleRequestTime = SystemClock.uptimeMillis();
                activity.startActivityForResult(intentCreateRequestRoleIntent, 301);
                return true;
            }
        }
        return false;
    }

    /**
     * True on API 29+ when the device defines the browser role, whether or not the role is already
     * held.
     */
    public static boolean isDefaultBrowserRoleAvailable(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && activity.getSystemService(RoleManager.class)
                        .isRoleAvailable("android.app.role.BROWSER");
    }

    /**
     * Asks for a name and creates a bookmark folder inside the folder currently open in
     * TabHistoryFragment. The field is prefilled with defaultTitle when that is non-empty, and all
     * of it is selected on focus so typing replaces it.
     */
    @SuppressLint({"InflateParams", "RestrictedApi", "SetTextI18n"})
    public static void showAddBookmarkDialog(Activity activity, final TabHistoryFragment fragment,
                                             String defaultTitle) {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.bookmark_new);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.ok);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.support_dialog_edit, null);
        final EditText editText = builder.contentView.findViewById(R.id.editText);
        ViewUtils.setCursorDrawable(editText, ThemeDrawables.getCursorDrawable(activity.getResources()));
        if (defaultTitle != null && !TextUtils.isEmpty(defaultTitle)) {
            editText.setText(defaultTitle);
        }
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        // The keyboard is opened by a task posted 200 ms later rather than here, before the dialog
        // is shown; the dismiss listener hides it again.
        MainTaskHandler.postDelayed("OpenKeyboard", () -> KeyboardUtils.showKeyboard(editText, activity), 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                final String trim = editText.getText().toString().trim();
                // An empty or whitespace-only name shows a toast and returns without dismissing,
                // so the user can retry.
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.showToast(activity, R.string.string7f120aac);
                    return;
                }
                dialogInterface.dismiss();
                final BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(trim);
                // The url holds the current time in milliseconds as text instead of a web address.
                // Type 1 is the folder type, which showRenameBookmarkDialog also checks for
                // clashes.
                bookmarkItem.setUrl(String.valueOf(System.currentTimeMillis()));
                bookmarkItem.setType(1);
                // The parent is the id on top of TabHistoryFragment.history, and the level is one
                // less than its size. With two ids on the stack, the new folder gets level 1 under
                // the top id.
                bookmarkItem.setParentId(TabHistoryFragment.history.peek().intValue());
                bookmarkItem.setCreateTime(System.currentTimeMillis());
                bookmarkItem.setUpdateTime(System.currentTimeMillis());
                bookmarkItem.setLevel(TabHistoryFragment.history.size() - 1);
                // Whatever addBookmarkFolder returns is passed straight to the toast, then the
                // list reloads to show the new folder.
                ToastUtils.showToast(activity,
                        BrowserDatabase.getInstance()
                                .addBookmarkFolder(bookmarkItem));
                fragment.refreshList();
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Alias for showMessageDialog, so a delete prompt has the same title, buttons and callback
     * flow as any message.
     */
    public static void showDeleteDialog(final Activity activity, final DialogCallback dialogCallback,
                                        String message) {
        showMessageDialog(activity, dialogCallback, message);
    }

    /**
     * Asks before the task's file is downloaded again: the old task is removed and the url
     * fetched anew under the same name.
     */
    public static void showRedownloadDialog(final Activity activity, final DownloadItem downloadItem,
                                            final DialogCallback dialogCallback) {
        // Wraps the caller's callback. On confirm, the old task is removed first, then the
        // download restarts with the saved url and file name, and only then does the caller get
        // onConfirm. Cancel is forwarded as onCancel. The wrapper keeps the empty default
        // onDismiss, so the caller's onDismiss isn't reached through this dialog.
        showMessageDialog(activity, new DialogCallback() {
            @Override
            public void onConfirm() {
                DownloadManager.getInstance().removeTask(downloadItem);
                DownloadManager.getInstance().startDownload(downloadItem.url, downloadItem.fileName, null);
                dialogCallback.onConfirm();
            }

            @Override
            public void onCancel() {
                dialogCallback.onCancel();
            }
        }, activity.getString(InsertResult.downloadAgain));
    }

    /**
     * Each button dismisses the dialog before notifying the callback, and the dismiss listener
     * also reports onDismiss. A button press therefore leads to its own callback plus onDismiss,
     * while any other dismissal leads only to onDismiss. The callback may be null; every call is
     * guarded.
     */
    public static void showMessageDialog(final Activity activity, final DialogCallback dialogCallback,
                                         String message) {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.popup_window);
        builder.message = message;
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.popup_window);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Names a home-screen shortcut for the page, prefilled with its title. Returns at once for a
     * null view.
     */
    @SuppressLint("InflateParams")
    public static void showAddShortcutDialog(final Activity activity, final CustomWebView customWebView) {
        if (customWebView == null) {
            return;
        }
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.save_shortcut);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.save);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.support_dialog_edit2, null);
        final AppCompatEditText appCompatEditText = builder.contentView.findViewById(R.id.appCompatEditText);
        // LengthFilter caps the text at 80 characters. The second filter runs Pattern.matches on
        // each inserted chunk, so an insert that is exactly one of the listed characters is
        // replaced by nothing and a toast lists the set. Returning null keeps any other insert as
        // typed.
        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            public CharSequence filter(CharSequence charSequence, int i3, int i4, Spanned spanned, int i5,
                                       int i6) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(charSequence.toString())
                        .matches()) {
                    ToastUtils.showMessage(activity, String.format(activity
                                    .getString(R.string.check_string),
                            "[\\/:*?\".<>|]"));
                    return "";
                }
                return null;
            }
        }});
        ViewUtils.setCursorDrawable(appCompatEditText, ThemeDrawables.getCursorDrawable(activity.getResources()));
        appCompatEditText.setText(customWebView.getTitle());
        // Cursor at the end of the prefilled title so the user can append to it.
        appCompatEditText.setSelection(appCompatEditText.length());
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                String inputText = FileOpener.getText(appCompatEditText);
                String name = inputText == null ? null : inputText.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(activity, R.string.string7f120546);
                    return;
                }
                dialogInterface.dismiss();
                // If a download is already stored for this page URL, it goes to the confirmation
                // dialog, which deletes it before creating the shortcut. Otherwise the shortcut is
                // created at once.
                DownloadItem existingDownload = DownloadManager.getInstance().findByUrl(customWebView.getUrl());
                if (existingDownload != null) {
                    BrowserDialogs.addShortcut(activity, customWebView, name, existingDownload);
                    return;
                }
                PageSaver.createShortcut(activity, customWebView, name);
                ToastUtils.showMessage(activity, activity.getResources().getString(R.string.new_shortcut_added));
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Edits a bookmark's title and url, prefilled from the item. Both must be non-empty after
     * trimming, and the title is checked first. On success the item is changed in place, saved
     * with updateBookmark and the list refreshed, then onConfirm is called.
     */
    @SuppressLint("InflateParams")
    public static void showEditBookmarkDialog(final Activity activity, final TabHistoryFragment fragment,
                                              final BookmarkItem bookmarkItem, final DialogCallback dialogCallback) {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.edit_bookmark);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.ok);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.support_dialog_edit_bookmark, null);
        final EditText editText = builder.contentView.findViewById(R.id.dialog_edit_title);
        final EditText editText2 = builder.contentView.findViewById(R.id.dialog_edit_url);
        ViewUtils.setCursorDrawable(editText, ThemeDrawables.getCursorDrawable(activity.getResources()));
        ViewUtils.setCursorDrawable(editText2, ThemeDrawables.getCursorDrawable(activity.getResources()));
        editText.setText(bookmarkItem.getTitle());
        editText2.setText(bookmarkItem.getUrl());
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(null, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                final String trim = editText.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.showToast(activity, R.string.string7f120aac);
                    return;
                }
                final String trim2 = editText2.getText().toString().trim();
                if (TextUtils.isEmpty(trim2)) {
                    ToastUtils.showToast(activity, R.string.url_error);
                    return;
                }
                dialogInterface.dismiss();
                bookmarkItem.setTitle(trim);
                bookmarkItem.setUrl(trim2);
                BrowserDatabase.getInstance().updateBookmark(bookmarkItem);
                // runOnUiThread runs the refresh at once on the UI thread and posts it from any
                // other thread, so the list is always touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        fragment.refreshList();
                    }
                });
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
        // Unlike the other dialogs, the keyboard task here is posted after the dialog is shown,
        // through MainThreadExecutor, with the same 200 ms delay.
        MainThreadExecutor.getInstance().postDelayed(() -> KeyboardUtils.showKeyboard(editText, activity), 200L);
    }

    /**
     * Renames a folder through its title alone. The rename is refused while the trimmed name is
     * empty or matches a sibling folder.
     */
    @SuppressLint("InflateParams")
    public static void showRenameBookmarkDialog(final Activity activity, final TabHistoryFragment fragment,
                                                final BookmarkItem bookmarkItem, final DialogCallback dialogCallback) {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.rename);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.ok);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.support_dialog_edit, null);
        final EditText editText = builder.contentView.findViewById(R.id.editText);
        ViewUtils.setCursorDrawable(editText, ThemeDrawables.getCursorDrawable(activity.getResources()));
        editText.setText(bookmarkItem.getTitle());
        editText.requestFocus();
        MainTaskHandler.postDelayed("OpenKeyboard", () -> KeyboardUtils.showKeyboard(editText, activity), 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(editText, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                final String trim = editText.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.showToast(activity, R.string.string7f120aac);
                    return;
                }
                // An unchanged name just closes the dialog: no database write and no onConfirm.
                if (bookmarkItem.getTitle().equals(trim)) {
                    dialogInterface.dismiss();
                    return;
                }
                // Siblings are the children of the item's parent. Any child of type 1 with the
                // same title blocks the rename with a toast and keeps the dialog open. The item
                // itself can't match, because an unchanged name has already returned above. The
                // comparison is case-sensitive: renaming to News fails if a sibling folder is
                // called News, but news passes.
                for (BookmarkItem bookmarkItem : BrowserDatabase.getInstance()
                        .getChildBookmarks(bookmarkItem.getParentId())) {
                    if (bookmarkItem.getType() == 1 && bookmarkItem.getTitle().equals(trim)) {
                        ToastUtils.showToast(activity, R.string.file_exist);
                        return;
                    }
                }
                dialogInterface.dismiss();
                bookmarkItem.setTitle(trim);
                // The title is set before renameFolder, so the new name is what gets stored.
                BrowserDatabase.getInstance().renameFolder(bookmarkItem);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        fragment.refreshList();
                    }
                });
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Renames a downloaded file but keeps its extension. The field edits only the part before the
     * last dot, and the extension is added back on confirm.
     */
    @SuppressLint("InflateParams")
    public static void showRenameDownloadDialog(final Activity activity, final DownloadItem downloadItem,
                                                final DialogCallback dialogCallback) {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.rename);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.ok);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.support_dialog_edit2, null);
        final AppCompatEditText appCompatEditText = builder.contentView.findViewById(R.id.appCompatEditText);
        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            public CharSequence filter(CharSequence charSequence, int i3, int i4, Spanned spanned, int i5,
                                       int i6) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(charSequence.toString())
                        .matches()) {
                    ToastUtils.showMessage(activity, String.format(activity
                                    .getString(R.string.check_string),
                            "[\\/:*?\".<>|]"));
                    return "";
                }
                return null;
            }
        }});
        ViewUtils.setCursorDrawable(appCompatEditText, ThemeDrawables.getCursorDrawable(activity.getResources()));
        // Splits at the last dot. report.final.pdf gives baseName report.final and extension .pdf.
        // README, with no dot, keeps the whole name and an empty extension. .nomedia gives an
        // empty baseName and .nomedia as the extension.
        int dotIndex = downloadItem.fileName
                .lastIndexOf(".");
        final String baseName = downloadItem.fileName
                .substring(0, dotIndex == -1 ? downloadItem.fileName.length()
                        : dotIndex);
        final String extension = dotIndex == -1 ? ""
                : downloadItem.fileName.substring(dotIndex);
        appCompatEditText.setText(baseName);
        // The whole base name is selected so typing replaces it.
        appCompatEditText.setSelection(0, appCompatEditText.length());
        MainTaskHandler.postDelayed("OpenKeyboard", () -> KeyboardUtils.showKeyboard(appCompatEditText, activity), 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(appCompatEditText, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                String inputText = FileOpener.getText(appCompatEditText);
                String newBaseName = inputText == null ? null : inputText.trim();
                if (TextUtils.isEmpty(newBaseName)) {
                    ToastUtils.showToast(activity, R.string.string7f120546);
                    return;
                }
                // The typed base plus the original extension: invoice with .pdf becomes
                // invoice.pdf.
                String newFileName = newBaseName + extension;
                dialogInterface.dismiss();
                // The old path is captured before renameFile, which may change downloadItem.filePath.
                String oldPath = downloadItem.filePath;
                // A result of -1 shows the file-exists toast and reopens this dialog for the same
                // item and callback. A result of -2 shows the permission toast only.
                int renameResult = DownloadQuery.renameFile(downloadItem, newFileName);
                if (renameResult == -1) {
                    ToastUtils.showToast(activity, R.string.file_exist);
                    showRenameDownloadDialog(activity,
                            downloadItem, dialogCallback);
                } else if (renameResult == -2) {
                    ToastUtils.showToast(activity, R.string.permission_denied);
                }
                // onConfirm runs whenever a callback is present, whatever renameFile returned. On
                // API 28 (P) and below, the manager's record then moves from the captured old path
                // to downloadItem.filePath. That path update is skipped when no callback was
                // passed.
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        DownloadManager.getInstance().updatePath(oldPath,
                                downloadItem.filePath);
                    }
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Renames a saved page in its own folder. The field shows the current name up to its last dot.
     * On confirm the file gets the trimmed input plus .mht, whatever its old extension; for
     * example, typing notes for article.mht gives notes.mht.
     */
    @SuppressLint("InflateParams")
    public static void showRenameFileDialog(final Activity activity, final File file,
                                            final DialogCallback dialogCallback) {
        DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.rename);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.ok);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.support_dialog_edit2, null);
        final AppCompatEditText appCompatEditText = builder.contentView.findViewById(R.id.appCompatEditText);
        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            public CharSequence filter(CharSequence charSequence, int i3, int i4, Spanned spanned, int i5,
                                       int i6) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(charSequence.toString())
                        .matches()) {
                    ToastUtils.showMessage(activity, String.format(activity
                                    .getString(R.string.check_string),
                            "[\\/:*?\".<>|]"));
                    return "";
                }
                return null;
            }
        }});
        ViewUtils.setCursorDrawable(appCompatEditText, ThemeDrawables.getCursorDrawable(activity.getResources()));
        int dotIndex = file.getName().lastIndexOf(".");
        appCompatEditText.setText(file.getName()
                .substring(0, dotIndex == -1 ? file.getName()
                        .length() : dotIndex));
        appCompatEditText.setSelection(0, appCompatEditText.length());
        MainTaskHandler.postDelayed("OpenKeyboard", () -> KeyboardUtils.showKeyboard(appCompatEditText, activity), 200L);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(appCompatEditText, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                String inputText = FileOpener.getText(appCompatEditText);
                String newBaseName = inputText == null ? null : inputText.trim();
                if (TextUtils.isEmpty(newBaseName)) {
                    ToastUtils.showToast(activity, R.string.string7f120546);
                    return;
                }
                dialogInterface.dismiss();
                File newFile = new File(file
                        .getParentFile(), newBaseName + ".mht");
                // If the target already exists, the original is kept, a toast shows and the dialog
                // reopens. A false from File.renameTo shows the permission toast. onConfirm
                // follows in every case except the existing-target branch, which returns early.
                if (newFile.exists()) {
                    ToastUtils.showToast(activity, R.string.file_exist);
                    showRenameFileDialog(activity, file, dialogCallback);
                    return;
                }
                if (!file.renameTo(newFile)) {
                    ToastUtils.showToast(activity, R.string.permission_denied);
                }
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Closes any dialog already open for this activity, then shows a confirmation built by
     * DialogFactory. Confirming deletes the download through DownloadManager, creates the shortcut
     * under the chosen title and shows the added message. Only the positive action is set here.
     */
    private static void showSaveShortcutDialog(final Activity activity, final WebView webView, final String title, final DownloadItem downloadItem) {
        CommonBaseDialog.dismissForActivity(activity);
        DialogBuilder builder = DialogFactory.createConfirmBuilder(activity);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i3) {
                DownloadManager.getInstance().delete(downloadItem);
                PageSaver.createShortcut(activity, webView, title);
                ToastUtils.showMessage(activity, activity.getResources().getString(R.string.new_shortcut_added));
                dialogInterface.dismiss();
            }
        };
        DialogHelper.show(activity, builder);
    }

    /**
     * Runs only on API 24 (N) and above, and only when the current default browser's package isn't
     * this app's. The open count is read here, never changed. While key_set_default_browser_enable
     * is true (its default), any count of 2 or more prompts; once it is false, only counts 4 and 6
     * do. Example with the flag initially true and counts 1 to 5: 1 is skipped, 2 prompts and
     * clears the flag, 3 and 5 are skipped, 4 prompts again.
     */
    public static void checkDefaultBrowserPrompt(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !activity.getPackageName().equals(BrowserUtils2.getDefaultBrowserPackage(activity))) {
            int openAppCount = AppPreferences.getInstance().getInt("key_open_app_count", 0);
            boolean shouldPrompt = AppPreferences.getInstance().getBoolean("key_set_default_browser_enable", true) ? openAppCount >= 2 : openAppCount == 4 || openAppCount == 6;
            if (shouldPrompt) {
                // The system role request is tried first; DefaultAppsDialog appears only when that
                // request isn't possible. Both branches clear the flag, so later prompts come only
                // at the fixed counts.
                if (requestDefaultBrowserRole(activity)) {
                    AppPreferences.getInstance().putBoolean("key_set_default_browser_enable", false);
                    return;
                }
                new DefaultAppsDialog(activity).showDialog();
                AppPreferences.getInstance().putBoolean("key_set_default_browser_enable", false);
            }
        }
    }
}
