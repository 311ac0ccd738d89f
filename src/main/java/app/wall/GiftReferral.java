/*
 * Carries the data for promoting another app: its package, icon, source and campaign names, store
 * referrer URL and UTM values, plus display flags. Setters fill the fields one at a time and
 * getters read them back. isComplete tells whether the four fields a referral needs are all
 * present.
 */
package app.wall;

public class GiftReferral {
    private boolean skipBanner = false;
    private boolean showIcon = false;
    private boolean showTitle = false;
    private boolean fullScreen = false;
    private String packageName;
    private String iconUrl;
    private String sourceName;
    private String campaignName; // 活动名称
    private String productId;
    private String utmSource;
    private String utmCampaign;
    private String referrerUrl;

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String buildReferrerParam() {
        // Returns an empty string unless both UTM values are set, so callers can append the result
        // to a link without checking.
        if (utmSource == null || utmCampaign == null) {
            return "";
        }
        // For utmSource "app" and utmCampaign "wall" this gives
        // "&referrer=utm_source%3Dapp%26utm_campaign%3Dwall". The encoded '=' and '&' keep both
        // pairs inside one referrer value, but the values themselves are added without encoding.
        return "&referrer=utm_source%3D" + utmSource + "%26utm_campaign%3D" + utmCampaign;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSkipBanner() {
        return skipBanner;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isComplete() {
        // productId, iconUrl and the UTM values are not required here.
        return campaignName != null && sourceName != null &&
                packageName != null && referrerUrl != null;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setSkipBanner(boolean skipBanner) {
        this.skipBanner = skipBanner;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setReferrerUrl(String referrerUrl) {
        this.referrerUrl = referrerUrl;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setProductId(String productId) {this.productId = productId;}

    public void setIconUrl(String iconUrl) {this.iconUrl = iconUrl;}
}
