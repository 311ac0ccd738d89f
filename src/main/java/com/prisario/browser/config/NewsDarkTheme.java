/*
 * Dark variant of the news theme. It keeps the parent's colour logic but fixes the background, top
 * bar and corner fills to dark opaque colours, and it turns off shadow, border and custom text
 * colour. Because isDark is true while isNightMode is false, the parent picks its dark background
 * and icon drawables but its day-mode text and icon colours. Equality and hashing rest on
 * customColor alone, so any two instances with the same customColor compare equal.
 */
package com.prisario.browser.config;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.theme.WebDefaultTheme;

import util.AppContext;
import app.util2.DensityUtils;
import util.StringUtils;

public class NewsDarkTheme extends NewsDefaultTheme {
    public NewsDarkTheme() {
    }

    public NewsDarkTheme(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NewsDarkTheme> CREATOR = new Parcelable.Creator<NewsDarkTheme>() {
        @Override
        public NewsDarkTheme createFromParcel(Parcel in) {
            return new NewsDarkTheme(in);
        }

        @Override
        public NewsDarkTheme[] newArray(int size) {
            return new NewsDarkTheme[size];
        }
    };

    @Override
    public boolean hasShadow() {
        return false;
    }

    @Override
    public boolean hasBorder() {
        return false;
    }

    @Override
    public Drawable getCornerDrawable() {
        GradientDrawable corner = new GradientDrawable();
        corner.setColor(0xFF191A1D);
        // The radius is whatever DensityUtils.dp2px returns for 20, truncated to int.
        int radius = DensityUtils.dp2px(AppContext.getInstance().getApplication(), 20.0F);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top two corners are rounded. A new drawable is built on every call.
        corner.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return corner;
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public boolean hasCustomTextColor() {
        return false;
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsDarkTheme)) {
            return false;
        }
        // Any other NewsDarkTheme with the same customColor is equal to this one. hashCode returns
        // that same value, which keeps equal objects hashing alike.
        WebDefaultTheme theme = (NewsDarkTheme) o;
        return StringUtils.isEqual(customColor, theme.customColor);
    }

    @Override
    public int getBackgroundColor() {
        return 0xFF171B21;
    }

    /**
     * Fixed type code for this variant; NewsPictureTheme reports 2.
     */
    @Override
    public int getType() {
        return 99;
    }

    @Override
    public int getCustomColor() {
        return customColor;
    }

    @Override
    public Drawable getPlainBackground() {
        return new ColorDrawable(0xFF171B21);
    }

    @Override
    public int hashCode() {
        return customColor;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getTopBarColor() {
        return 0xFF171B21;
    }
}
