/*
 * Helpers that open settings screens for this app, plus one that reads a system property by
 * running the getprop command.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import util.IoUtils;
import util.Logger;

public class FloatPermissionUtil {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. Any exception, such as
     * no matching activity, is logged and gives false.
     */
    public static boolean startIntentSafely(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.d("BaseOpenPermissionActivityAdapter", e);
        }
        return false;
    }

    public static boolean openAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    /**
     * Returns the first output line, or null when the command cannot start or prints nothing. The
     * reader, which is still null if exec failed, is passed to closeQuietly either way.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException e) {
            Logger.d("BaseFloatPermissionAdapter", e);
            return null;
        } finally {
            IoUtils.closeQuietly(input);
        }
        return line;
    }
}
