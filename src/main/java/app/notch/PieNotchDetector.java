/*
 * Reports a notch for every activity without inspecting the display; the provider picks it from
 * API 28.
 */
package app.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * 判断是否是刘海屏幕
 */
@TargetApi(Build.VERSION_CODES.P)
public class PieNotchDetector implements NotchDetector {
    @Override
    public boolean hasNotch(Activity activity) {
        return true;
    }
}
