package app.config;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import external.BrowserInfo;
import util.AppContext;

/**
 * Looks up, through the PackageManager, the activities of an installed app that accept shared
 * text (a link handed over with ACTION_SEND).
 */
public class BrowserRegistry {

    /** null when the package is not installed or takes no shared text. */
    public static BrowserInfo findBrowser(String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        String[] names = new String[infos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = infos.get(i).activityInfo.name;
        }
        return new BrowserInfo(packageName, String.valueOf(infos.get(0).loadLabel(pm)), names);
    }

    /** The installed apps other than this one that open web links (ACTION_VIEW of an http address). */
    public static List<BrowserInfo> getBrowsers() {
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://"));
        List<BrowserInfo> browsers = new java.util.ArrayList<>();
        String self = AppContext.getInstance().getContext().getPackageName();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equals(self) && findByPackage(browsers, packageName) == null) {
                browsers.add(new BrowserInfo(packageName, String.valueOf(info.loadLabel(pm)), new String[]{info.activityInfo.name}));
            }
        }
        return browsers;
    }

    /** null when the package is no installed browser. */
    public static BrowserInfo findByPackage(String packageName) {
        return findByPackage(getBrowsers(), packageName);
    }

    private static BrowserInfo findByPackage(List<BrowserInfo> browsers, String packageName) {
        for (BrowserInfo browser : browsers) {
            if (browser.getPackageName().equals(packageName)) {
                return browser;
            }
        }
        return null;
    }
}
