// Stand-in for the WebView support-library boundary interface of androidx.webkit 1.8+ (user-agent
// metadata), which no registry serves here; the methods of the served 1.4 interface are kept.
package org.chromium.support_lib_boundary;

import java.util.Map;

public interface WebSettingsBoundaryInterface {
    void setOffscreenPreRaster(boolean enabled);

    boolean getOffscreenPreRaster();

    void setSafeBrowsingEnabled(boolean enabled);

    boolean getSafeBrowsingEnabled();

    void setDisabledActionModeMenuItems(int menuItems);

    int getDisabledActionModeMenuItems();

    void setWillSuppressErrorPage(boolean suppressed);

    boolean getWillSuppressErrorPage();

    void setForceDark(int forceDarkMode);

    int getForceDark();

    void setForceDarkBehavior(int forceDarkBehavior);

    int getForceDarkBehavior();

    void setUserAgentMetadataFromMap(Map<String, Object> uaMetadata);

    Map<String, Object> getUserAgentMetadataMap();
}
