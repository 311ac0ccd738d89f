/*
 * Holds a web theme's data (name, url, three gradient colours, alpha, theme id, style flag,
 * description) and derives drawables and flags from it for BaseTheme. The type code from getType
 * is 0 here; subclasses return 999 for dark and 2 for picture. Combined with the url prefix, it
 * sorts a theme into default asset, plain colour, asset picture, remote picture or file picture.
 * Gradients come from buildGradientColors, which drops a centre colour of 0. The Parcel
 * constructor and writeToParcel share a fixed field order. copyAsType rebuilds a theme as another
 * type via ThemeAwareView factories.
 */
package com.android.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import skin.BaseTheme;
import theme.ThemeManager;
import app.theme.ThemeColors;

import util.AppContext;
import app.util2.DensityUtils;
import util.StringUtils;

import theme3.ThemeAwareView;

public class WebDefaultTheme extends BaseTheme implements Parcelable {
    protected String name;
    protected String url;
    /**
     * themeId doubles as a colour: getAccentColor returns it whenever it is non-zero.
     */
    protected int alpha, startColor, centerColor, endColor, themeId, styleFlag;
    protected String description;
    /** The news themes' own text colour (NewsDarkTheme) and picture path (NewsPictureTheme). */
    public int customColor;
    /**
     * customColor and picture are neither written to the Parcel nor copied by copyAsType, so both
     * are lost across those paths.
     */
    public String picture;

    public WebDefaultTheme() {
    }

    /**
     * Subclasses override this. getBackgroundColor and createSolidDrawable both follow it.
     */
    public int getDefaultColor() {
        return Color.WHITE;
    }

    /** The default asset skin colours the bars with getDefaultColor(); other skins keep the primary colour. */
    public boolean useDefaultColor() {
        return isDefaultAsset();
    }

    /** A plain-colour skin: the default type without the bundled asset picture. */
    public boolean isColorTheme() {
        return getType() == 0 && !isDefaultAsset();
    }

    public boolean isDefaultAsset() {
        // startsWithPrefix returns false for a null or empty url, so a theme without a url never
        // counts as an asset one.
        return getType() == 0 && startsWithPrefix(getUrl(), "file:///android_asset/");
    }

    public boolean isAssetPicture() {
        return getType() == 2 && startsWithPrefix(getUrl(), "file:///android_asset/");
    }

    public boolean isRemotePicture() {
        return getType() == 2 && startsWithPrefix(getUrl(), "http");
    }

    public boolean isFilePicture() {
        // A type-2 theme counts as a file picture whenever neither prefix matches. This covers a
        // path such as "/storage/a.png" and also a null url.
        return getType() == 2 && !isAssetPicture() && !isRemotePicture();
    }

    public Drawable createSolidDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Type code 999 gives a dark theme and 0 a default theme; any other value gives a picture
     * theme. The parcelled fields are then copied by direct assignment. The cast requires
     * getThemeAwareView to return a ThemeAwareView, or a ClassCastException is thrown.
     */
    public WebDefaultTheme copyAsType(int theme) {
        ThemeAwareView m = (ThemeAwareView) ThemeManager.getInstance().getThemeAwareView();
        WebDefaultTheme t;
        if (theme == 999) {
            t = m.createDarkTheme();
        } else if (theme == 0) {
            t = m.createDefaultTheme();
        } else {
            t = m.createPictureTheme();
        }
        t.name = getName();
        t.url = getUrl();
        t.startColor = startColor;
        t.centerColor = centerColor;
        t.endColor = endColor;
        t.themeId = themeId;
        t.styleFlag = styleFlag;
        t.alpha = alpha;
        t.description = description;
        return t;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Reordering either side shifts
     * every later field onto the wrong member.
     */
    public WebDefaultTheme(Parcel in) {
        name = in.readString();
        url = in.readString();
        startColor = in.readInt();
        centerColor = in.readInt();
        endColor = in.readInt();
        themeId = in.readInt();
        styleFlag = in.readInt();
        alpha = in.readInt();
        description = in.readString();
    }

    private boolean startsWithPrefix(String value, String prefix) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(prefix))
            return false;
        return value.startsWith(prefix);
    }

    private int[] buildGradientColors() {
        // A centre colour of 0 counts as absent, giving a two-stop gradient. Fully transparent
        // black therefore cannot serve as a middle stop.
        if (getCenterColor() == 0)
            return new int[]{getStartColor(), getEndColor()};
        return new int[]{getStartColor(), getCenterColor(), getEndColor()};
    }

    public Object getPreview(int theme) {
        // The theme argument is not used. A default asset theme previews as its url string; every
        // other theme previews as a top-to-bottom gradient.
        if (isDefaultAsset())
            return getUrl();
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, buildGradientColors());
    }

    @Override
    public int getBackgroundColor() {
        return getDefaultColor();
    }

    public int getStartColor() {
        return startColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    public int getEndColor() {
        return endColor;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public String getName() {
        return name;
    }

    @Override
    public Drawable getCornerDrawable() {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, buildGradientColors());
        // The 4 dp corner radius is converted to pixels through the application context.
        d.setCornerRadius(DensityUtils.dp2px(AppContext.getInstance().getContext(), 4.0F));
        return d;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        WebDefaultTheme theme = (WebDefaultTheme) object;
        // Only the three colours and the url are compared; name, id, alpha and description are
        // ignored. Because of the getClass check, a subclass instance never equals a plain
        // WebDefaultTheme.
        return getStartColor() == theme.getStartColor() && getCenterColor() == theme.getCenterColor() && getEndColor() == theme.getEndColor() && StringUtils.areEqual(getUrl(), theme.getUrl());
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getDividerColor() {
        // Both colours have alpha 0x0D (13 of 255, about 5%): white on dark themes, black
        // otherwise.
        if (isDarkTheme())
            return 0x0DFFFFFF;
        return 0x0D000000;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean isShadowEnabled() {
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, buildGradientColors());
    }

    @Override
    public boolean isDarkBackground() {
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Drawable getHeaderDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, buildGradientColors());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public boolean isDarkTheme() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public boolean isLightNavigationBar() {
        return true;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    @Override
    public int getRippleColor() {
        return 0x1AFFFFFF;
    }

    @Override
    public void setThemeId(int id) {
        themeId = id;
    }

    @Override
    public int getSecondaryTextColor() {
        // isLightTheme is true here, so ThemeColors supplies the colour. Subclasses that answer
        // false get half-transparent white (alpha 0x80).
        if (isLightTheme())
            return ThemeColors.getTextColorSecondary(true);
        return 0x80FFFFFF;
    }

    /** The theme colour is kept as the theme id ("theme_color" in the preferences). */
    public void setThemeColor(int themeColor) {
        setThemeId(themeColor);
    }

    @Override
    public int getAccentColor() {
        // An id of 0 falls back to BaseTheme's accent. Any other id is returned as the colour
        // itself, e.g. 0xFF2196F3.
        return themeId != 0 ? themeId : super.getAccentColor();
    }

    public void setStyleFlag(int styleFlag) {
        // The stored "theme_color" comes back here; it is the theme id getThemeId stores and getAccentColor reads.
        this.styleFlag = themeId = styleFlag;
    }

    /** The theme picker's preview colour is the theme colour. */
    public void setColor(int color) {
        setThemeColor(color);
    }

    /** A custom theme's accent is kept as its style flag, as ThemeAwareView stores it. */
    public void setAccentColor(int color) {
        setStyleFlag(color);
    }

    /** A custom theme's text colour is kept as its alpha colour, as ThemeAwareView.loadSkinThemes sets it. */
    public void setTextColor(int color) {
        setAlpha(color);
    }

    /** A custom theme's picture is the file at its url. */
    public void setSkinPath(String path) {
        setUrl(path);
    }

    /** The path of a picture theme's picture (relative to the assets for an asset picture). */
    public String getPicturePath() {
        return picture;
    }

    /** Shown while a picture is not yet loaded: the flat background. */
    public Drawable getPlaceholderDrawable() {
        return createSolidDrawable();
    }

    /** What the theme's picture loads from; a plain theme loads its url. */
    public Object getResourcePath(int index) {
        // The index argument is not used.
        return getUrl();
    }

    /** Only a picture on the server has to be downloaded before it is applied. */
    public boolean isDownloadable() {
        return isRemotePicture();
    }

    /** Downloads are keyed by the picture's address. */
    public String getDownloadName() {
        return getUrl();
    }

    @Override
    public boolean isLightToolbar() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the order the Parcel constructor reads them: name, url, start, centre
        // and end colours, themeId, styleFlag, alpha, description.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(startColor);
        dest.writeInt(centerColor);
        dest.writeInt(endColor);
        dest.writeInt(themeId);
        dest.writeInt(styleFlag);
        dest.writeInt(alpha);
        dest.writeString(description);
    }

    /**
     * Rebuilds a plain WebDefaultTheme. Subclasses declare their own CREATOR so they come back as
     * their own class.
     */
    public static final Creator<WebDefaultTheme> CREATOR = new Creator<WebDefaultTheme>() {
        @Override
        public WebDefaultTheme createFromParcel(Parcel in) {
            return new WebDefaultTheme(in);
        }

        @Override
        public WebDefaultTheme[] newArray(int size) {
            return new WebDefaultTheme[size];
        }
    };
}
