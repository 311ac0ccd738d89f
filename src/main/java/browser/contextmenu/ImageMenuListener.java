/*
 * Serves the long-press menu for a plain image. It offers the image actions first, then link
 * opening, sharing, wallpaper, copying and a save-all entry. Each tap goes to LongClickHandler or
 * to its optional MenuListener. prepare stores the press data and sets the title, show displays
 * the popup, and onItemClick dispatches by position, so the order of the list built in the
 * constructor must match the switch cases.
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

public class ImageMenuListener implements AdapterView.OnItemClickListener {
    private final LongClickHandler actions;
    private final BaseWebDialog.Params menu;
    private final TabManager host;
    /**
     * Holds the data of the latest press; it stays null until prepare runs, and onItemClick passes
     * it to every action.
     */
    private Bundle extras;
    private WebView.HitTestResult hitTestResult;

    public ImageMenuListener(TabManager webView2, LongClickHandler imageMenuActions) {
        host = webView2;
        actions = imageMenuActions;
        ArrayList<String> menuItems = new ArrayList<>();
        // This entry is position 0 and the save-all entry is position 8; inserting a string shifts
        // every case below it.
        menuItems.add(host.activity.getString(InsertResult.openImage));
        menuItems.add(host.activity.getString(InsertResult.saveImage));
        menuItems.add(host.activity.getString(InsertResult.openLink));
        menuItems.add(host.activity.getString(InsertResult.openInBackground));
        menuItems.add(host.activity.getString(InsertResult.openTraceless));
        menuItems.add(host.activity.getString(InsertResult.shareImage));
        menuItems.add(host.activity.getString(InsertResult.setAsWallpaper));
        menuItems.add(host.activity.getString(InsertResult.copyImageLink));
        menuItems.add(host.activity.getString(InsertResult.saveAllImages));

        menu = AppUtils.buildPopupStyle(host.activity);

        menu.items = menuItems;
        menu.onItemClickListener = this;
    }

    public void prepare(Bundle data, WebView.HitTestResult hit) {
        extras = data;
        hitTestResult = hit;
        // The title is recomputed on each press from the bundle and hit result, because the popup
        // params object is shared between presses.
        menu.title = LongClickHandler.getImageUrl(data, hit);
    }

    public void show() {
        WebDialogHelper.show(host.activity, menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Every open dialog is dismissed before the chosen action starts.
        CommonBaseDialog.dismissAll();

        // Read again on each tap, so a listener set after construction is still used.
        LongClickHandler.MenuListener listener = actions.getMenuListener();

        switch (position) {
            case 0:
                actions.openImageInNewTab(extras, hitTestResult, host);
                return;
            case 1:
                actions.saveImage(extras, hitTestResult, host);
                return;
            case 2:
                // Opening the link passes false here, while the traceless fallback below passes
                // true.
                actions.openLinkInBackground(extras, hitTestResult, host, false);
                return;
            case 3:
                if (listener != null) {
                    // 5 is the value this menu sends as the first argument of each listener call.
                    listener.onMenuAction(5, "OpenInBackground", extras, hitTestResult);
                }
                return;
            case 4:
                if (listener != null) {
                    listener.onMenuAction(5, "OpenTracelessWeb", extras, hitTestResult);
                    return;
                } else {
                    actions.openLinkInBackground(extras, hitTestResult, host, true);
                    return;
                }
            case 5:
                // Without storage permission the tap only triggers a request, through the download
                // manager's task listener when one is set or else through the activity with code
                // 999, and the image is not shared.
                if (!AppUtils.hasStoragePermission(host.activity)) {
                    if (DownloadManager.getInstance().getTaskListener() == null) {
                        host.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
                        return;
                    } else {
                        DownloadManager.getInstance().getTaskListener().onPermissionRequired();
                        return;
                    }
                }
                // The image is fetched to a fixed cache path that the callback below must name
                // identically, and the share intent is sent once the download callback runs.
                LongClickHandler.downloadFile(LongClickHandler.getImageUrl(extras, hitTestResult), LongClickHandler.cacheDirPath + "ShareTmpImage.jpg",
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent shareIntent;
                                File shareFile = new File(LongClickHandler.cacheDirPath + "ShareTmpImage.jpg");
                                shareIntent = new Intent();
                                Uri shareuri;
                                // From API 24 onward the file goes out as a FileProvider content
                                // URI with grant flags; below that it goes out as a file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    shareuri = FileProvider.getUriForFile(host.activity, host.activity.getString(InsertResult.fileProviderAuthority), shareFile);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } else {
                                    shareuri = Uri.fromFile(shareFile);
                                }
                                shareIntent.setAction("android.intent.action.SEND");
                                shareIntent.putExtra("android.intent.extra.STREAM", shareuri);
                                shareIntent.setType("image/*");
                                host.activity.startActivity(shareIntent);
                            }
                        });
                return;
            case 6:
                actions.setAsWallpaper(extras, hitTestResult, host);
                return;
            case 7:
                actions.copyImageLink(extras, hitTestResult, host);
                return;
            case 8:
                // Saving all images is handled only by the listener; without one, this entry does
                // nothing.
                if (listener != null) {
                    listener.onMenuAction(5, "SaveAllImages", extras, hitTestResult);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
