/*
 * Describes which privacy policy to show and how it looks. It holds local file names and network
 * URLs for a China variant and a default variant, plus title, logo, colours and drawables, all set
 * through setters that can be chained. getLocalizedPath and getLocalizedUrl pick the variant from
 * RegionUtil.isChinaRegion on the application held by AppContext. PrivacyPolicyHelper checks
 * isValid in debug mode before showing the bar.
 */
package app.privacy.policy;

import android.app.Application;
import android.graphics.drawable.Drawable;

import util.AppContext;
import util.RegionUtil;

public class PrivacyPolicyInfo {

    private String urlCn;
    private String urlEn;
    private String pathCn = "AppPrivacy_cn.html";
    private String pathEn = "AppPrivacy.html";
    private String title;
    private Drawable logo;
    private int titleColor = 0xffffffff;
    private int bgColor = 0xde000000;
    private Drawable drawable;

    public Drawable getDrawable() {
        return drawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Without an application, or outside the China region, the default variant is returned.
     */
    public String getLocalizedPath() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null && RegionUtil.isChinaRegion(application)) {
            return pathCn;
        }
        return pathEn;
    }

    /**
     * Makes the same choice as getLocalizedPath; the result is null if the chosen URL was never
     * set.
     */
    public String getLocalizedUrl() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null && RegionUtil.isChinaRegion(application)) {
            return urlCn;
        }
        return urlEn;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getLogo() {
        return logo;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * True only while both paths keep their default file names and both URLs are non-null, so
     * setting either path to another name makes this false.
     */
    public boolean isValid() {
        return "AppPrivacy.html".equals(pathEn)
                && "AppPrivacy_cn.html".equals(pathCn)
                && urlEn != null && urlCn != null;
    }

    /**
     * 自定义中国地区使用的隐私政策文件,默认AppPrivacy_cn.html
     *
     * @param pathCn 文件名
     * @return this
     */
    public PrivacyPolicyInfo setPathCn(String pathCn) {
        // Any name other than the default makes isValid return false.
        this.pathCn = pathCn;
        return this;
    }

    /**
     * 自定义隐私政策文件,默认AppPrivacy.html
     *
     * @param pathEn 文件名
     * @return this
     */
    public PrivacyPolicyInfo setPathEn(String pathEn) {
        // As with setPathCn, a name other than the default makes isValid false.
        this.pathEn = pathEn;
        return this;
    }

    public PrivacyPolicyInfo setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public PrivacyPolicyInfo setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * 自定义中国地区使用的隐私政策地址,网络url
     *
     * @param urlCn url
     * @return this
     */
    public PrivacyPolicyInfo setUrlCn(String urlCn) {
        this.urlCn = urlCn;
        return this;
    }

    /**
     * 自定义隐私政策地址,网络url
     *
     * @param urlEn url
     * @return this
     */
    public PrivacyPolicyInfo setUrlEn(String urlEn) {
        // When the callback supplies no info, PrivacyPolicyBottomView builds a fallback info with
        // only this URL set.
        this.urlEn = urlEn;
        return this;
    }

    @Deprecated
    public PrivacyPolicyInfo setDeprecatedOption(boolean deprecatedOption) {
        return this;
    }

    /**
     * 自定义标题内容
     *
     * @param title 标题
     * @return this
     */
    public PrivacyPolicyInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 自定义logo图片
     *
     * @param logo drawable
     * @return this
     */
    public PrivacyPolicyInfo setLogo(Drawable logo) {
        this.logo = logo;
        return this;
    }

    /**
     * 自定义标题颜色,默认#ffffffff
     *
     * @param titleColor 颜色
     * @return this
     */
    public PrivacyPolicyInfo setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

}
