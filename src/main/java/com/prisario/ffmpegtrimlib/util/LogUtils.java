/*
 * Writes info logs; String.valueOf turns a null message into the text "null".
 */
package com.prisario.ffmpegtrimlib.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
