package com.prisario.adv.dialog.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.nativead.NativeAdView;

/** The layout a native ad is drawn in (exit/gift dialogs). */
public class AdmobNativeLayout extends NativeAdView {

    public AdmobNativeLayout(Context context) {
        super(context);
    }

    public AdmobNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
