/*
 * Loads a native library once, when the class is first used, and exposes native entry points. A
 * missing library is ignored at load time.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class AndroidUtil {
    static {
        try {
            System.loadLibrary("android_util");
        } catch (UnsatisfiedLinkError e) {
            // the native library may be unavailable
        }
    }

    public static void initSafely(Context context, int version) {
        try {
            initInternal(context, version);
        } catch (UnsatisfiedLinkError e) {
            // If initInternal cannot be linked, the whole process is ended.
            Process.killProcess(Process.myPid());
        }
    }

    public static native void initInternal(Context context, int version);

    public static native void start(Context context, Class<? extends Activity> type);

    public static native void end(Activity context);
}
