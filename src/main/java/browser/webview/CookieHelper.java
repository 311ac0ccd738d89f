/*
 * Holds one set of web view settings: user agent index, image loading mode, JavaScript, windows,
 * flash, password saving, text size, zoom and an incognito flag. The static load method fills a
 * fresh instance from stored preferences, with each key falling back to the value in AppConfig's
 * config. Instances are plain mutable holders that callers read through the getters. A separate
 * static method switches cookie acceptance on the global CookieManager and touches no instance.
 */
package browser.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.config.AppConfig;
import app.storage2.ConfigManager;

public class CookieHelper {
    /**
     * True only for an instance built directly, since load always overwrites it with the stored or
     * configured value; the other flags start false.
     */
    private boolean jsEnabled = true;
    private boolean cacheEnabled;
    private boolean windowEnabled;
    private boolean webFlash;
    private boolean savePassword;
    private boolean incognito;
    private boolean supportZoom;
    private int webViewAgent;
    private int loadImageMode;
    /**
     * Taken from the config default so a directly constructed instance has a usable size; load
     * replaces it with the capped stored value.
     */
    private int textSize = AppConfig.getInstance().getConfig().textSize;

    public CookieHelper() {
    }


    /**
     * Returns a new instance on every call, so later preference changes reach only instances
     * loaded after them. The window argument sets only the incognito flag, not the window-enabled
     * setting.
     */
    public static CookieHelper load(boolean window) {
        CookieHelper mWebCookies = new CookieHelper();

        ConfigManager configManager = ConfigManager.getInstance();
        mWebCookies.setWebViewAgent(configManager.getInt("prisario_web_view_agent", AppConfig.getInstance().getConfig().webViewAgent));
        mWebCookies.setLoadImageMode(configManager.getInt("prisario_load_image_mode", AppConfig.getInstance().getConfig().loadImageMode));
        // Cache is always off for loaded instances; no stored preference is consulted for it.
        mWebCookies.setCacheEnabled(false);
        mWebCookies.setJsEnabled(configManager.getBoolean("prisario_js_enable", AppConfig.getInstance().getConfig().jsEnabled));
        mWebCookies.setWindowEnabled(configManager.getBoolean("prisario_window_enable", AppConfig.getInstance().getConfig().windowEnabled));
        mWebCookies.setWebFlash(configManager.getBoolean("prisario_web_flash", AppConfig.getInstance().getConfig().webFlash));
        mWebCookies.setSavePassword(configManager.getBoolean("prisario_save_password", AppConfig.getInstance().getConfig().savePassword));
        // The stored size is capped at maxTextSize, so a stored 150 with a maximum of 120 gives
        // 120. No lower bound is applied.
        mWebCookies.setTextSize(Math.min(configManager.getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize), AppConfig.getInstance().getConfig().maxTextSize));
        // Incognito comes from the argument, not from storage.
        mWebCookies.setIncognito(window);
        mWebCookies.setSupportZoom(configManager.getBoolean("prisario_web_support_zoom", AppConfig.getInstance().getConfig().supportZoom));
        return mWebCookies;
    }

    @SuppressWarnings("deprecation")
    public static void setAcceptCookies(Context context, boolean enable) {
        try {
            CookieManager manager = CookieManager.getInstance();
            // The legacy sync manager is created before the flag changes, since older platform
            // versions needed it to exist before cookies were used.
            CookieSyncManager.createInstance(context);
            manager.setAcceptCookie(enable);
        } catch (Exception e) {
        }
    }

    /**
     * Private, so zoom support can be set only through load.
     */
    private void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public int getWebViewAgent() {
        return this.webViewAgent;
    }

    public int getLoadImageMode() {
        return this.loadImageMode;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public boolean isJsEnabled() {
        return this.jsEnabled;
    }

    public boolean isWebFlash() {
        return this.webFlash;
    }

    public boolean isSavePassword() {
        return this.savePassword;
    }

    public boolean isWindowEnabled() {
        return this.windowEnabled;
    }

    public boolean isSupportZoom() {
        return this.supportZoom;
    }

    public boolean isIncognito() {
        return this.incognito;
    }

    public void setWebViewAgent(int mWebViewAgent) {
        this.webViewAgent = mWebViewAgent;
    }

    public void setCacheEnabled(boolean mCacheEnabled) {
        this.cacheEnabled = mCacheEnabled;
    }

    public void setJsEnabled(boolean mJsEnabled) {
        this.jsEnabled = mJsEnabled;
    }

    public void setLoadImageMode(int mLoadImageMode) {
        this.loadImageMode = mLoadImageMode;
    }

    public void setWebFlash(boolean mWebFlash) {
        this.webFlash = mWebFlash;
    }

    public void setSavePassword(boolean mSavePassword) {
        this.savePassword = mSavePassword;
    }

    public void setWindowEnabled(boolean mWindowEnabled) {
        this.windowEnabled = mWindowEnabled;
    }

    public void setTextSize(int mTextSize) {
        this.textSize = mTextSize;
    }

    public void setIncognito(boolean mIncognito) {
        this.incognito = mIncognito;
    }
}
