/*
 * Static toast shortcuts over util.ToastUtils. show and showToast both call ToastUtils.show, and
 * showLongToast and showText call the methods of the same names.
 */
package com.lb.library;

import android.content.Context;

import util.ToastUtils;

/** The library's toast helpers; the same toasts as util.ToastUtils. */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void showLongToast(Context context, int resId) {
        ToastUtils.showLongToast(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        ToastUtils.showText(context, text);
    }
}
