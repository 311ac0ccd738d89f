/*
 * Serves the long-press menu for a text link with six entries. The first three open the link, and
 * the rest copy, download or share it. prepare must run before show, since onItemClick reads the
 * stored bundle and hit result. Positions 0 to 5 follow the order of the strings added in the
 * constructor.
 */
package browser.contextmenu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.android.webviewlib.LongClickHandler;
import com.android.webviewlib.TabManager;

import app.dialog3.BaseWebDialog;
import app.dialog3.CommonBaseDialog;
import app.fileutils.AppUtils;
import browser.webview.InsertResult;
import browser.webview.WebDialogHelper;

import java.util.ArrayList;

public class LinkMenuListener implements AdapterView.OnItemClickListener {
    private final LongClickHandler actions;
    private final BaseWebDialog.Params menu;
    private final TabManager host;
    private Bundle extras;
    private WebView.HitTestResult hitTestResult;

    public LinkMenuListener(TabManager tab, LongClickHandler imageMenuActions) {
        host = tab;
        actions = imageMenuActions;

        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add(host.activity.getString(InsertResult.openLink));
        menuItems.add(host.activity.getString(InsertResult.openInBackground));
        menuItems.add(host.activity.getString(InsertResult.openTraceless));
        menuItems.add(host.activity.getString(InsertResult.copyLinkUrl));
        menuItems.add(host.activity.getString(InsertResult.downloadLink));
        menuItems.add(host.activity.getString(InsertResult.shareLink));


        menu = AppUtils.buildPopupStyle(host.activity);

        menu.items = menuItems;
        menu.onItemClickListener = this;
    }

    public void prepare(Bundle data, WebView.HitTestResult hit) {
        extras = data;
        hitTestResult = hit;
        // The title uses getImageUrl, the same helper the image menus use, fed with this press's
        // data.
        menu.title = LongClickHandler.getImageUrl(data, hit);
    }

    public void show() {
        WebDialogHelper.show(host.activity, menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        CommonBaseDialog.dismissAll();

        // Fetched on each tap, so a listener set or cleared after construction is honored.
        LongClickHandler.MenuListener listener = actions.getMenuListener();

        switch (position) {
            case 0:
                actions.openLinkInBackground(extras, hitTestResult, host, false);
                return;
            case 1:
                if (listener != null) {
                    // This menu sends 7 as the first argument; with no listener, the entry does
                    // nothing.
                    listener.onMenuAction(7, "OpenInBackground", extras, hitTestResult);
                    return;
                }
                return;
            case 2:
                if (listener != null) {
                    listener.onMenuAction(7, "OpenTracelessWeb", extras, hitTestResult);
                    return;
                } else {
                    // When no listener is set, the link is opened directly with the traceless flag
                    // set to true.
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
            default:
                return;
        }
    }
}
