/*
 * Collects view and media helpers used across screens: a vertical progress drawable, a finder for
 * an unused file path, set titles, call-state lookup, settings checks, themed check-box images
 * built from cached drawables, and sharing a media file through a chooser. Both check-box methods
 * build the same two-state image, a tinted layered mark while selected and a plain circle
 * otherwise. They differ only in which tags they accept and how they pick the circle.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import app.music.util.SettingsManager;
import app.res.DrawableRes;
import app.resources.StringRes;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import res.DrawableCache;
import theme.Theme;
import theme.ThemeManager;

import java.io.File;

import util.ColorUtils;
import util.DrawableUtils;
import util.FileUtils;
import util.RegionUtil;
import util.StringUtils;
import util.ToastUtils;
import util.VersionCheck;

public class MediaUiUtils {
    /**
     * Background and progress share one corner radius. A ClipDrawable with BOTTOM gravity and
     * VERTICAL orientation reveals the fill from the bottom up as the level grows, so level 5000
     * of 10000 shows the lower half.
     */
    public static Drawable createRoundedProgressDrawable(int bgColor, int progressColor, int radius) {
        GradientDrawable bgDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{bgColor, bgColor});
        bgDrawable.setCornerRadius(radius);

        GradientDrawable progressDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{progressColor, progressColor});
        progressDrawable.setCornerRadius(radius);
        ClipDrawable clipProgressDrawable = new ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, clipProgressDrawable});
        // The background and progress ids let a ProgressBar find the layer it should clip.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * Returns the path unchanged if nothing exists there. Otherwise it puts _1, _2 and so on
     * between the stem and the suffix from FileUtils.getExtension until a free path is found. With
     * stem s and suffix x, if s+x and s_1+x both exist the result is s_2+x. Null gives an empty
     * string, and a path ending in / is returned as is.
     */
    public static String uniqueFilePath(String filePath) {
        if (filePath == null) {
            return "";
        }
        if (filePath.endsWith("/")) {
            return filePath;
        }

        String suffix = FileUtils.getExtension(filePath, true);
        filePath = filePath.substring(0, filePath.length() - suffix.length());
        String newFilePath = filePath + suffix;
        int i = 1;
        while (new File(newFilePath).exists()) {
            newFilePath = filePath + "_" + i + suffix;
            i++;
        }
        return newFilePath;
    }

    public static String getSetTitle(Context context, MediaSet mediaSet) {
        // Only sets with id 1, -2 or -11 get a title; every other id returns an empty string.
        if (mediaSet.getId() == 1 || mediaSet.getId() == -2 || mediaSet.getId() == -11) {
            String setLabel = context.getString(StringRes.set_label);
            // 不要多余空格
            if (RegionUtil.isNoSpaceLanguage(context)) {
                return setLabel + mediaSet.getName();
            } else {
                return setLabel + " " + StringUtils.formatTitle(mediaSet.getName());
            }
        }
        return "";
    }

    /**
     * Falls back to CALL_STATE_IDLE when the service is missing or the call throws, for example a
     * SecurityException when phone-state permission is lacking.
     */
    public static int getCallState(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager != null ? telephonyManager.getCallState() : TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static boolean hasRemoteUrls() {
        // True when either stored password is non-empty.
        return !TextUtils.isEmpty(SettingsManager.getInstance().getHidePassword()) ||
                !TextUtils.isEmpty(SettingsManager.getInstance().getSafePassword());
    }

    public static boolean hasBothUrls() {
        // True only when both the security question and its answer are non-empty.
        return !TextUtils.isEmpty(SettingsManager.getInstance().getSecurityQuestion()) &&
                !TextUtils.isEmpty(SettingsManager.getInstance().getSecurityAnswer());
    }

    public static void applyCheckBoxDrawable(Theme theme, Object tag, View child) {
        // Only views tagged videoCheckBox are changed. The child is cast to ImageView, so any
        // other view type carrying this tag throws ClassCastException.
        if ("videoCheckBox".equals(tag)) {
            // color circle different day and night
            Drawable circle = DrawableCache.getDrawable(child.getContext(), 
                DrawableRes.ic_checkbox_circle);
            if (circle != null) {
                boolean dayTheme = theme.isDayTheme();
                // Day themes tint the circle black and night themes tint it white.
                DrawableUtils.setTint(circle, 
                    dayTheme ? Color.BLACK : Color.WHITE);
            }

            // The first layer uses the current skin color
            Drawable checkSrcSkin = DrawableCache.getDrawable(child.getContext(), 
                DrawableRes.ic_checkbox_press_src);
            if (checkSrcSkin != null) {
                // Wrapping lets the tint list apply on older platform versions as well.
                checkSrcSkin = DrawableCompat.wrap(checkSrcSkin);
                DrawableCompat.setTintList(checkSrcSkin, 
                    ColorStateList.valueOf(theme.getThemeColor()));
            }

            // The second layer does not change color
            Drawable checkSrcWhite = DrawableCache.getDrawable(child.getContext(), 
                DrawableRes.ic_checkbox_press);

            // The skin-tinted layer is drawn first and the untinted mark on top of it.
            LayerDrawable d = new LayerDrawable(new Drawable[]{checkSrcSkin, checkSrcWhite});
            StateListDrawable stateListDrawable = new StateListDrawable();
            // STATE_CHECKED holds the selected state, so the image follows setSelected. The
            // default row is added last as the fallback.
            stateListDrawable.addState(ColorUtils.STATE_CHECKED, d);
            stateListDrawable.addState(ColorUtils.STATE_DEFAULT, circle);
            ((ImageView) child).setImageDrawable(stateListDrawable);
        }
    }

    /**
     * 根据当前主题状态更新 CheckBox 的 Drawable
     *
     * @param theme 当前主题
     * @param tag   视图标签
     * @param child CheckBox 视图
     */
    public static void applyCheckBoxDrawableWithTheme(Theme theme, Object tag, View child) {
        // Accepts the videoCheckBox and dialogCheckBox tags. Any other tag returns without
        // touching the view.
        if (!"videoCheckBox".equals(tag) && !"dialogCheckBox".equals(tag)) {
            return;
        }

        // 根据当前主题状态获取对应的 Drawable
        boolean astate = ThemeManager.getInstance().getCurrentTheme().isDayTheme();
        Drawable circle = DrawableCache.getDrawable(child.getContext(), 
            astate ? DrawableRes.ic_checkbox_circle_drak : DrawableRes.ic_checkbox_circle);
        if (circle != null) {
            // 根据不同的 tag 使用不同的主题
            tag.equals("videoCheckBox");
            // Dialog check boxes pick the circle again from the dialog's own day setting, so a
            // dialog can differ from the screen behind it.
            if (tag.equals("dialogCheckBox")) {
                astate = ThemeManager.getInstance().getCurrentTheme().isDialogDayTheme();
                circle = DrawableCache.getDrawable(child.getContext(), 
                    astate ? DrawableRes.ic_checkbox_circle_drak : DrawableRes.ic_checkbox_circle);
            }
        }

        // The first layer uses the current skin color
        Drawable checkSrcSkin = DrawableCache.getDrawable(child.getContext(), 
            DrawableRes.ic_checkbox_press_src);
        if (checkSrcSkin != null) {
            checkSrcSkin = DrawableCompat.wrap(checkSrcSkin);
            DrawableCompat.setTintList(checkSrcSkin, 
                ColorStateList.valueOf(theme.getThemeColor()));
        }

        // The second layer does not change color
        Drawable checkSrcWhite = DrawableCache.getDrawable(child.getContext(), 
            DrawableRes.ic_checkbox_press);

        LayerDrawable d = new LayerDrawable(new Drawable[]{checkSrcSkin, checkSrcWhite});
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ColorUtils.STATE_CHECKED, d);
        stateListDrawable.addState(ColorUtils.STATE_DEFAULT, circle);
        ((ImageView) child).setImageDrawable(stateListDrawable);
    }

    public static void shareMediaItem(Context context, MediaItem mediaItem) {
        // Nothing happens for a null item or an empty path.
        if (null == mediaItem || TextUtils.isEmpty(mediaItem.getPath())) {
            return;
        }
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            android.net.Uri uri = null;
            // When VersionCheck requires a FileProvider, a content URI is built with the authority
            // string; otherwise a file URI is used.
            if (VersionCheck.isFileProviderRequired()) {
                File file = new File(mediaItem.getPath());
                String authority = context.getString(StringRes.file_provider_authority);
                uri = FileProvider.getUriForFile(context, authority, file);
            }
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri == null ? android.net.Uri.fromFile(new File(mediaItem.getPath())) : uri);
            // The MIME type is an audio or video wildcard chosen by isAudio, so the chooser offers
            // apps for that kind of media.
            intent.setType(mediaItem.isAudio() ? "audio/*" : "video/*");
            context.startActivity(android.content.Intent.createChooser(intent, context.getString(StringRes.share)));
        } catch (Exception e) {
            ToastUtils.show(context, StringRes.share_failed);
            e.printStackTrace();
        }
    }
}
