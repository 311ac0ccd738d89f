/*
 * Serves the long-press menu for a URL. It has the same six link entries as the link menu and,
 * when link scripts are enabled in the app config, a seventh entry that injects a script built
 * from a template. The template is read from a raw resource once per class load. On that entry the
 * pressed URL is escaped and substituted into the template before injection. prepare stores the
 * press data and title, show opens the popup, and onItemClick dispatches by position.
 */
package browser.contextmenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.android.webviewlib.LongClickHandler;
import com.android.webviewlib.TabManager;

import app.config.AppConfig;
import util.AppContext;
import app.dialog3.BaseWebDialog;
import app.dialog3.CommonBaseDialog;
import app.fileutils.AppUtils;
import app.util.FileOpener;
import browser.webview.InsertResult;
import browser.webview.UrlKeys;
import browser.webview.WebDialogHelper;

import java.util.ArrayList;

public class UrlMenuListener implements AdapterView.OnItemClickListener {
    /**
     * Read through the application context when the class is first loaded rather than per
     * instance, so all menus share one copy.
     */
    private static final String urlTemplate = FileOpener.readRawResource(AppContext.getInstance().getContext(), UrlKeys.linkScriptTemplate);
    private final LongClickHandler actions;
    private final BaseWebDialog.Params menu;
    private final TabManager host;
    private Bundle extras;
    private WebView.HitTestResult hitTestResult;

    public UrlMenuListener(TabManager webView2, LongClickHandler imageMenuActions) {
        host = webView2;
        actions = imageMenuActions;
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add(host.activity.getString(InsertResult.openLink));
        menuItems.add(host.activity.getString(InsertResult.openInBackground));
        menuItems.add(host.activity.getString(InsertResult.openTraceless));
        menuItems.add(host.activity.getString(InsertResult.copyLinkUrl));
        menuItems.add(host.activity.getString(InsertResult.downloadLink));
        menuItems.add(host.activity.getString(InsertResult.shareLink));
        // The config is checked only here, so an instance keeps six or seven entries for its whole
        // lifetime even if the setting changes later.
        if (AppConfig.getInstance().getConfig().linkScriptEnabled) {
            menuItems.add(host.activity.getString(InsertResult.runLinkScript));
        }

        menu = AppUtils.buildPopupStyle(host.activity);

        menu.items = menuItems;
        menu.onItemClickListener = this;
    }

    public void prepare(Bundle data, WebView.HitTestResult hit) {
        extras = data;
        hitTestResult = hit;
        menu.title = LongClickHandler.getImageUrl(data, hit);
    }

    public void show() {
        WebDialogHelper.show(host.activity, menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        CommonBaseDialog.dismissAll();

        LongClickHandler.MenuListener listener = actions.getMenuListener();
        switch (position) {
            case 0:
                actions.openLinkInBackground(extras, hitTestResult, host, false);
                return;
            case 1:
                if (listener != null) {
                    // 0 is the value this menu passes first on each listener call.
                    listener.onMenuAction(0, "OpenInBackground", extras, hitTestResult);
                    return;
                }
                return;
            case 2:
                if (listener != null) {
                    listener.onMenuAction(0, "OpenTracelessWeb", extras, hitTestResult);
                    return;
                } else {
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
                // Prefers the bundle's url entry and falls back to the hit result's extra when
                // that entry is null or empty; with neither, nothing is injected.
                String urlstring = (String) extras.get("url");
                if (TextUtils.isEmpty(urlstring)) {
                    urlstring = hitTestResult.getExtra();
                }
                if (urlstring == null || TextUtils.isEmpty(urlstring)) {
                    return;
                }
                host.injectScript(urlTemplate.replace("PRISARIO_URL", escapeForScriptString(urlstring)));
                break;
            default:
                break;
        }
    }

    private static String escapeForScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '`' || c == '$'
                    || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
