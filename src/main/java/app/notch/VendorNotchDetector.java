/*
 * Reports a display notch by two vendor checks in turn. It first looks for a package-manager
 * system feature, then makes a reflective call on a hidden framework class.
 */
package app.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断是否是刘海屏幕 (Oppo: system feature, Vivo: FtFeature)
 */
@TargetApi(Build.VERSION_CODES.O) /* 26 */
public class VendorNotchDetector implements NotchDetector {
    @Override
    public boolean hasNotch(Activity activity) {
        if (activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return true;
        }
        // Any Throwable here, such as a missing class or method, means no notch.
        try {
            Class<?> cls = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method get = cls.getMethod("isFeatureSupport", int.class);
            return (Boolean) get.invoke(cls, 0x20);
        } catch (Throwable ignored) {
        }
        return false;
    }
}
