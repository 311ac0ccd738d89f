/*
 * Contract for telling whether an activity's screen has a notch.
 */
package app.notch;

import android.app.Activity;

/**
 * 刘海屏幕工具类
 */
public interface NotchDetector {
    boolean hasNotch(Activity activity);
}
