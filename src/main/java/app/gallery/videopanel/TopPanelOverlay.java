/*
 * Overlay shown while playback runs at double speed. showWithMaxBrightness saves the current
 * speed, switches the player to 2.0 and shows the panel, and restoreBrightness puts the saved
 * speed back and detaches. The inner panel sits 100dp from the top in portrait and 48dp in
 * landscape, and the margin is updated on orientation changes.
 */
package app.gallery.videopanel;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.res.IdRes;
import app.res.StringIds;

import app.util2.DensityUtils;
import util.ScreenUtils;
import util.ViewUtils;

import videoplayer.PlayerManager;

public class TopPanelOverlay extends BasePanel {
    private LinearLayout panel;

    public TopPanelOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View root = activity.getLayoutInflater().inflate(StringIds.layout_speed_overlay, null);
        panel = root.findViewById(IdRes.speed_panel);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panel.getLayoutParams();
        // The margin follows the orientation at creation time. Because the view is reused,
        // onConfigurationChanged keeps it in step afterwards.
        if (ScreenUtils.isPortrait(activity)) {
            lp.topMargin = DensityUtils.dpToPx(activity, 100);
        } else {
            lp.topMargin = DensityUtils.dpToPx(activity, 48);
        }
        panel.setLayoutParams(lp);
        ViewUtils.setBackground(panel, createRoundedBackground());
        return root;
    }

    /** 响应屏幕方向变化 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (panel != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panel.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.topMargin = DensityUtils.dpToPx(activity, 100);
            } else {
                lp.topMargin = DensityUtils.dpToPx(activity, 48);
            }
            panel.setLayoutParams(lp);
        }
        super.onConfigurationChanged(newConfig);
    }

    /** 恢复原播放速度并关闭面板 */
    public void restoreBrightness() {
        // Does nothing when the panel is not shown, so the saved speed is restored at most once
        // per showing.
        if (isAttached()) {
            PlayerManager.getInstance().setPlaybackSpeed(originalBrightness);
            detach();
        }
    }

    /**
     * Playback speed saved before the switch to 2.0; it only holds a meaningful value after
     * showWithMaxBrightness.
     */
    private float originalBrightness;
    @Override
    protected Drawable createBackground() {
        // The base show applies this to the whole root. It is transparent, so only the inner
        // panel's rounded dark background is visible.
        int radius = DensityUtils.dpToPx(activity, 4);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        gd.setCornerRadius(radius);
        return gd;
    }

    protected Drawable createRoundedBackground() {
        int radius = DensityUtils.dpToPx(activity, 20);
        GradientDrawable gd = new GradientDrawable();
        // Mostly opaque dark grey with 20dp corners, for the inner panel.
        gd.setColor(0xe61c1c1c);
        gd.setCornerRadius(radius);
        return gd;
    }

    /**
     * 记下当前播放速度，将播放速度设置为 2 倍并显示
     */
    public void showWithMaxBrightness() {
        // Saved before the speed changes. A second call before restoring keeps the speed saved
        // by the first.
        if (!isAttached()) {
            originalBrightness = PlayerManager.getInstance().getPlaybackSpeed();
        }
        PlayerManager.getInstance().setPlaybackSpeed(2.0f);
        show();
    }
}
