/*
 * Reads the ro.miui.notch system property through android.os.SystemProperties.getInt by reflection
 * and reports a notch only when it equals 1; the activity is not consulted.
 */
package app.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

import reflect.support.ReflectUtils;

/**
 * 判断是否是刘海屏幕
 */
@TargetApi(Build.VERSION_CODES.O) /* 26 */
public class XiaomiNotchDetector implements NotchDetector {

    private static boolean isMiuiNotch() {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("getInt", String.class, int.class);
            // A null receiver is passed because getInt is static, and 0 is the default when the
            // property is unset.
            Integer ret = (Integer) ReflectUtils.invoke(get, null, new Object[]{"ro.miui.notch", 0});
            return ret == 1;
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        return isMiuiNotch();
    }
}
