/*
 * Serves the long-press menu for an image that is also a link. It offers the link actions first
 * and the image actions after them, and sends each tap either to the shared LongClickHandler or to
 * its optional MenuListener. The host calls prepare with the press data and then show. The popup's
 * item positions map one-to-one to the cases in onItemClick, so the string list and the switch
 * must change together. The menu params are built once per instance, and only their title is
 * refreshed on each press.
 */
package browser.contextmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.android.webviewlib.LongClickHandler;
import com.android.webviewlib.TabManager;

import app.dialog3.BaseWebDialog;
import app.dialog3.CommonBaseDialog;
import app.download2.DownloadManager;
import app.fileutils.AppUtils;
import browser.webview.InsertResult;
import browser.webview.WebDialogHelper;

import java.io.File;
import java.util.ArrayList;

public class FullImageMenuListener implements AdapterView.OnItemClickListener {
    private final LongClickHandler actions;
    private final BaseWebDialog.Params menu;
    private final TabManager host;
    /**
     * Set by prepare on each press and read by every action in onItemClick, so prepare has to run
     * before show.
     */
    private Bundle extras;
    private WebView.HitTestResult hitTestResult;

    public FullImageMenuListener(TabManager webView2, LongClickHandler imageMenuActions) {
        host = webView2;
        actions = imageMenuActions;
        ArrayList<String> menuItems = new ArrayList<>();
        // The order of these strings fixes the positions seen in onItemClick: this entry is
        // position 0 and the last one is position 10.
        menuItems.add(host.activity.getString(InsertResult.openLink));
        menuItems.add(host.activity.getString(InsertResult.openInBackground));
        menuItems.add(host.activity.getString(InsertResult.openTraceless));
        menuItems.add(host.activity.getString(InsertResult.copyLinkUrl));
        menuItems.add(host.activity.getString(InsertResult.downloadLink));
        menuItems.add(host.activity.getString(InsertResult.shareLink));
        menuItems.add(host.activity.getString(InsertResult.openImage));
        menuItems.add(host.activity.getString(InsertResult.saveImage));
        menuItems.add(host.activity.getString(InsertResult.shareImage));
        menuItems.add(host.activity.getString(InsertResult.setAsWallpaper));
        menuItems.add(host.activity.getString(InsertResult.copyImageLink));

        menu = AppUtils.buildPopupStyle(host.activity);

        menu.items = menuItems;
        menu.onItemClickListener = this;
    }

    public void prepare(Bundle data, WebView.HitTestResult hit) {
        extras = data;
        hitTestResult = hit;
        // The title shows the image URL that LongClickHandler derives from both the bundle and the
        // hit result.
        menu.title = LongClickHandler.getImageUrl(data, hit);
    }

    public void show() {
        WebDialogHelper.show(host.activity, menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Closes every open dialog, this popup included, before any action runs.
        CommonBaseDialog.dismissAll();

        // May be null; the entries that depend on it then either do nothing or fall back to a
        // LongClickHandler call.
        LongClickHandler.MenuListener listener = actions.getMenuListener();

        switch (position) {
            case 0:
                // This call differs from the traceless fallback below only in its flag, false here
                // and true there.
                actions.openLinkInBackground(extras, hitTestResult, host, false);
                return;
            case 1:
                // With no listener, opening in the background has no effect.
                if (listener != null) {
                    // 8 is the value this menu passes as the first argument on every listener
                    // call; the string names the action.
                    listener.onMenuAction(8, "OpenInBackground", extras, hitTestResult);
                }
                return;
            case 2:
                if (listener != null) {
                    listener.onMenuAction(8, "OpenTracelessWeb", extras, hitTestResult);
                    return;
                } else {
                    // With no listener set, traceless opening falls back to openLinkInBackground
                    // with its flag set to true.
                    actions.openLinkInBackground(extras, hitTestResult, host, true);
                    return;
                }
            case 3:
                actions.copyLinkUrl(extras, hitTestResult, host);
                return;
            case 4:
                actions.downloadLink(extras, hitTestResult, host);
                return;
            case 5:
                actions.shareLink(extras, hitTestResult, host);
                return;
            case 6:
                actions.openImageInNewTab(extras, hitTestResult, host);
                return;
            case 7:
                actions.saveImage(extras, hitTestResult, host);
                return;
            case 8:
                // Sharing the image needs storage access. When it is missing, access is requested
                // and the method returns, so nothing is shared on this tap. A task listener
                // registered with the download manager takes over the request; otherwise the
                // activity asks directly with request code 999.
                if (!AppUtils.hasStoragePermission(host.activity)) {
                    if (DownloadManager.getInstance().getTaskListener() == null) {
                        host.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
                        return;
                    } else {
                        DownloadManager.getInstance().getTaskListener().onPermissionRequired();
                        return;
                    }
                }
                // Downloads the image to one fixed name in the cache directory and then runs the
                // callback. The callback rebuilds the File from the same path, so both strings
                // must stay equal.
                LongClickHandler.downloadFile(LongClickHandler.getImageUrl(extras, hitTestResult), LongClickHandler.cacheDirPath + "ShareTmpImage.jpg",
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent shareIntent;
                                File shareFile = new File(LongClickHandler.cacheDirPath + "ShareTmpImage.jpg");
                                shareIntent = new Intent();
                                Uri shareuri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    shareuri = FileProvider.getUriForFile(host.activity, host.activity.getString(InsertResult.fileProviderAuthority), shareFile);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } else {
                                    shareuri = Uri.fromFile(shareFile);
                                }
                                // A SEND intent carries the image as its stream extra with a
                                // wildcard image type, and it is started directly without a
                                // chooser.
                                shareIntent.setAction("android.intent.action.SEND");
                                shareIntent.putExtra("android.intent.extra.STREAM", shareuri);
                                shareIntent.setType("image/*");
                                host.activity.startActivity(shareIntent);
                            }
                        });
                return;
            case 9:
                actions.setAsWallpaper(extras, hitTestResult, host);
                return;
            case 10:
                actions.copyImageLink(extras, hitTestResult, host);
                return;
            default:
                return;
        }
    }
}
