/*
 * Builds and starts intents for launching installed apps, opening links and store pages, and
 * sharing the app's store link, and queries the package manager for installed apps and their
 * icons. Each start flags the intent NEW_TASK so any Context, not only an activity, can start it.
 * The open methods return false rather than throwing when nothing handles the intent, and
 * openMarket falls back to the web store link when no store app answers the market scheme.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens apps, links and store pages, and checks what is installed.
 */
public class ActionHelper {

    public static Uri marketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    public static String getStoreLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static Intent buildMarketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri(packageName));
        // NEW_TASK is needed when the caller passes an application or service context rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean canResolve(Context context, Intent intent) {
        // resolveActivity returns null when no installed app handles the intent, so this can be
        // checked before startActivity to avoid ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; the call is used only for whether it
            // throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    /** The launcher icon reference of an installed app ("android.resource://..."), or null. */
    public static String resolveIcon(String packageName) {
        try {
            // An icon id of 0 means the app has no icon resource, so null is returned. Any
            // failure, including an app that is not installed or an application not yet attached
            // to AppContext, also yields null.
            int icon = AppContext.getInstance().getApplication().getPackageManager().getApplicationInfo(packageName, 0).icon;
            return icon == 0 ? null : "android.resource://" + packageName + "/" + icon;
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts the app's launcher activity; false when it is not installed. */
    public static boolean openApp(Context context, String packageName) {
        // The package manager returns null when the package is not installed or has no launcher
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) {
        try {
            // Both a bad URL and the absence of a handling app end in the catch, so callers only
            // see false.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openLink(Context context, String url) {
        return openUrl(context, url);
    }

    /** Opens the store page, falling back to the web store when no store app handles it. */
    public static boolean openMarket(Context context, Uri marketUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a market uri that carries an id query parameter can fall back; without one the
            // result is false.
            String id = marketUri.getQueryParameter("id");
            return id != null && openUrl(context, getStoreLink(id));
        }
    }

    public static boolean openAppStore(Context context) {
        // Uses this app's own package name, so the store page opened is the app's own.
        return openMarket(context, marketUri(context.getPackageName()));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getStoreLink(context.getPackageName()));
        // The null title lets the system choose the chooser's heading. The NEW_TASK flag goes on
        // the chooser because the chooser is the intent actually started.
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** When the in-app review is done or unavailable, the store page is offered instead. */
    public static void onRateFinished(Activity activity) {
        // Skips the store when the activity is null or already finishing.
        if (activity != null && !activity.isFinishing()) {
            openAppStore(activity);
        }
    }
}
