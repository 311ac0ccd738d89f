/*
 * Picture variant of the web theme. Its type code 2 lets the url prefix choose between asset,
 * remote and file picture in the parent's checks. It parcels with the parent's layout and adds a
 * CREATOR that rebuilds this class. Equality rests on the url alone, and the preview is the url
 * rather than the parent's gradient.
 */
package com.android.theme;

import android.os.Parcel;

import util.StringUtils;

public class WebPictureTheme extends WebDefaultTheme {
    public WebPictureTheme() {
    }

    public WebPictureTheme(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof WebPictureTheme))
            return false;
        WebDefaultTheme theme = (WebPictureTheme) object;
        // An argument that reports itself dark is never equal. Otherwise the match depends on the
        // url alone; colours and id are ignored.
        if (theme.isDarkTheme())
            return false;
        return StringUtils.areEqual(getUrl(), theme.getUrl());
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is added to the parent's parcel layout, so the parent's Parcel constructor reads
        // it back.
        super.writeToParcel(dest, flags);
    }

    public static final Creator<WebPictureTheme> CREATOR = new Creator<WebPictureTheme>() {
        @Override
        public WebPictureTheme createFromParcel(Parcel in) {
            return new WebPictureTheme(in);
        }

        @Override
        public WebPictureTheme[] newArray(int size) {
            return new WebPictureTheme[size];
        }
    };

    /**
     * The size argument is not used, and there is no gradient fallback as in the parent.
     */
    @Override
    public Object getPreview(int size) {
        // An asset picture's url already holds its "file:///android_asset/" prefix and loads as it
        // stands, so every url is returned unchanged.
        if (isAssetPicture())
            return getUrl();
        return getUrl();
    }
}
