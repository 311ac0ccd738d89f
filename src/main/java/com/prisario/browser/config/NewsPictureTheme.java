/*
 * Picture-backed news theme. It reports type 2 and uses a solid fill of the theme colour as its
 * placeholder. It resolves the picture path, adding an asset prefix when isAssetPicture is true.
 * Equality compares the picture values.
 */
package com.prisario.browser.config;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.theme.WebDefaultTheme;

import util.StringUtils;

public class NewsPictureTheme extends NewsDefaultTheme {
    public NewsPictureTheme() {
    }

    @Override
    public int getType() {
        return 2;
    }

    public NewsPictureTheme(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsPictureTheme)) {
            return false;
        }
        WebDefaultTheme theme = (NewsPictureTheme) o;
        // A candidate whose isLightTheme is true never matches; otherwise two picture themes are
        // equal when their picture values match.
        if (theme.isLightTheme()) {
            return false;
        }
        return StringUtils.isEqual(picture, theme.picture);
    }

    public static final Parcelable.Creator<NewsPictureTheme> CREATOR = new Parcelable.Creator<NewsPictureTheme>() {
        @Override
        public NewsPictureTheme createFromParcel(Parcel in) {
            return new NewsPictureTheme(in);
        }

        @Override
        public NewsPictureTheme[] newArray(int size) {
            return new NewsPictureTheme[size];
        }
    };

    @Override
    public Drawable getPlaceholderDrawable() {
        return new ColorDrawable(getThemeColor());
    }

    @Override
    public Object getResourcePath(int index) {
        // The index is ignored. For an asset picture with path bg/a.jpg the result is
        // /android_asset/bg/a.jpg; other paths are returned unchanged.
        if (isAssetPicture()) {
            return "/android_asset/" + getPicturePath();
        } else {
            return getPicturePath();
        }
    }
}
