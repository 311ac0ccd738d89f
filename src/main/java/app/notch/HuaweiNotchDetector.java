/*
 * Asks the device's HwNotchSizeUtil class, loaded through the activity's class loader, whether the
 * screen has a notch, and answers false when the class, the method or the call fails.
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
public class HuaweiNotchDetector implements NotchDetector {
    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class cls = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cls.getMethod("hasNotchInScreen");
            // A null result fails unboxing inside the try, so it also yields false.
            return (Boolean) ReflectUtils.invoke(get, cls, new Object[0]);
        } catch (Throwable ignored) {
        }
        return false;
    }
}
