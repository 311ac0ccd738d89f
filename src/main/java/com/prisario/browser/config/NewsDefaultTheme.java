/*
 * Base news theme that answers the style queries of ThemeColors and ThemeStyleSource with fixed
 * values or with pairs chosen by a mode flag. The background and icon drawables follow isDark. The
 * border, icon, hint, primary, secondary and secondary-text colours follow isNightMode, and
 * subclasses change results by overriding those two flags. Drawables are loaded through
 * DrawableLoader with the application context, so AppContext must already hold an Application. A
 * one-slot cache keyed by a string lets callers store and fetch a single drawable on the theme
 * instance.
 */
package com.prisario.browser.config;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;

import com.android.theme.WebDefaultTheme;

import colors.ThemeColors;

import util.AppContext;
import app.util2.DensityUtils;

import dialogs.DetailDialog;

import resources.DrawableLoader;

import app.theme.apply.ThemeStyleSource;

import app.browser.util.BrowserUtils;

public class NewsDefaultTheme extends WebDefaultTheme implements ThemeColors, ThemeStyleSource {

    /**
     * These are the key and value of the one-slot drawable cache, and putDrawableByKey replaces
     * both together. Being private, they are not restored by the Parcel constructor, so a theme
     * rebuilt from a parcel starts with an empty cache.
     */
    private String key;
    private Drawable drawable;

    public NewsDefaultTheme() {
    }

    public NewsDefaultTheme(Parcel in) {
        super(in);
    }

    @Override
    public String getTitle() {
        return "";
    }

    public static final Parcelable.Creator<NewsDefaultTheme> CREATOR = new Parcelable.Creator<NewsDefaultTheme>() {
        @Override
        public NewsDefaultTheme createFromParcel(Parcel in) {
            return new NewsDefaultTheme(in);
        }

        @Override
        public NewsDefaultTheme[] newArray(int size) {
            return new NewsDefaultTheme[size];
        }
    };

    @Override
    public Drawable getBackgroundDrawable() {
        if (isDark()) {
            // Throws if AppContext has no Application, because getApplicationContext is called on
            // its result.
            return DrawableLoader.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), DetailDialog.DARK_BACKGROUND);
        } else {
            return DrawableLoader.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), DetailDialog.LIGHT_BACKGROUND);
        }
    }

    @Override
    public int getBorderColor() {
        if (isNightMode()) {
            return 0x4D000000;
        } else {
            return 0x66FFFFFF;
        }
    }

    @Override
    public int getStrokeWidth() {
        return 0;
    }

    @Override
    public boolean isDividerVisible() {
        return false;
    }

    @Override
    public int getIconTint() {
        if (isNightMode()) {
            return 0xEDF4F4F4;
        } else {
            return 0xFF000000;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getHintColor() {
        if (isNightMode()) {
            return 0xFFE3E3E3;
        } else {
            return 0xFF000000;
        }
    }

    @Override
    public int getPrimaryColor() {
        if (isNightMode()) {
            return 0xFFF2F2F2;
        } else {
            return 0xFF333333;
        }
    }

    @Override
    public int getSecondaryColor() {
        if (isNightMode()) {
            return 0xFF1C1E20;
        } else {
            return 0xFFB6B6B6;
        }
    }

    @Override
    public int getSecondaryTextColor() {
        if (isNightMode()) {
            return 0xFF606060;
        } else {
            return 0xFFBFC0C4;
        }
    }

    @Override
    public int getElevation() {
        return 0;
    }

    @Override
    public int getTextColor() {
        // A subclass that returns false here, as NewsDarkTheme does, always gets
        // getDefaultTextColor.
        if (hasCustomTextColor()) {
            return getCustomColor();
        } else {
            return getDefaultTextColor();
        }
    }

    @Override
    public int getTextAlignment() {
        return 17;
    }

    @Override
    public int getIconColor() {
        if (isNightMode()) {
            return 0xFFFFFFFF;
        } else {
            return 0x1ACCCCCC;
        }
    }

    @Override
    public Drawable getCornerDrawable() {
        // Same top-rounded shape as the dark variant but filled opaque white. A new drawable is
        // made on every call, so changing one does not affect the next.
        GradientDrawable corner = new GradientDrawable();
        corner.setColor(0xFFFFFFFF);
        int radius = DensityUtils.dp2px(AppContext.getInstance().getApplication(), 20.0F);
        corner.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return corner;
    }

    @Override
    public Drawable getIconDrawable() {
        if (isDark()) {
            return DrawableLoader.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), DetailDialog.DARK_ICON);
        } else {
            return DrawableLoader.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), DetailDialog.LIGHT_ICON);
        }
    }

    @Override
    public int getTextGravity() {
        return 17;
    }

    @Override
    public int getMarginStart() {
        return 0;
    }

    @Override
    public int getFontSize() {
        // Delegates so the size follows BrowserUtils rather than being fixed per theme.
        return BrowserUtils.getFontSize();
    }

    @Override
    public int getMinorColor() {
        return 0;
    }

    @Override
    public int getStyleId() {
        return 0;
    }

    public Drawable getDrawableByKey(String key) {
        // Returns the stored drawable only when the stored key is non-empty and equals the
        // argument. After putDrawableByKey("a", d), a lookup for "a" gives d and a lookup for "b"
        // gives null. If the entry was stored with a null or empty key, every lookup returns null.
        if (!TextUtils.isEmpty(this.key) && this.key.equals(key)) {
            return drawable;
        }
        return null;
    }

    @Override
    public int getAnimationDuration() {
        return 1000;
    }

    public void putDrawableByKey(String key, Drawable drawable) {
        // Overwrites any previous entry, so the cache never holds more than one key.
        this.key = key;
        this.drawable = drawable;
    }

    @Override
    public int getBackgroundColor() {
        return 0xFFFFFFFF;
    }

    @Override
    public int getMaxLines() {
        return 0;
    }
}
