/*
 * Dark variant of the web theme. It uses the fixed colour 0xFF171B21 for its default colour,
 * background and header, and reports type 999. Its light and dark flags describe a dark look, with
 * shadows turned off. It keeps the parent's parcel layout but supplies its own CREATOR. Equality
 * and the hash depend on the theme id alone.
 */
package com.android.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import util.StringUtils;

public class WebDarkTheme extends WebDefaultTheme {
    public WebDarkTheme() {
    }

    public WebDarkTheme(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a WebDarkTheme, not the parent class, from a parcel written in the parent's field
     * order.
     */
    public static final Creator<WebDarkTheme> CREATOR = new Creator<WebDarkTheme>() {
        @Override
        public WebDarkTheme createFromParcel(Parcel in) {
            return new WebDarkTheme(in);
        }

        @Override
        public WebDarkTheme[] newArray(int size) {
            return new WebDarkTheme[size];
        }
    };

    @Override
    public int getDefaultColor() {
        return 0xFF171B21;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof WebDarkTheme))
            return false;
        // Two dark themes match when their ids match. Unlike the parent, colours and url are
        // ignored. This agrees with hashCode, which returns the same themeId.
        WebDefaultTheme theme = (WebDarkTheme) object;
        return StringUtils.areEqual(getThemeId(), theme.getThemeId());
    }

    @Override
    public int getType() {
        // 999 is the code that copyAsType maps to createDarkTheme.
        return 999;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xFF171B21);
    }

    @Override
    public int hashCode() {
        return themeId;
    }

    @Override
    public boolean isLightToolbar() {
        return false;
    }

    @Override
    public Drawable getHeaderDrawable() {
        return new ColorDrawable(0xFF171B21);
    }

    @Override
    public boolean isDarkBackground() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    @Override
    public boolean isShadowEnabled() {
        return false;
    }
}
