/*
 * Shows a spinner and a line of text, such as a transfer rate, as an overlay on the video screen.
 * createView inflates the layout and passes this class to ThemeManager.applyTheme, and
 * interpretTag styles the views tagged "progressBar" and "background".
 */
package app.videoplay;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.video.VideoPlayActivity;

import app.res.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import util.AppContext;
import app.util2.DensityUtils;
import util.ViewUtils;

import video.overlay.VideoOverlay;

public class SpeedIndicator extends VideoOverlay implements ThemeApplier {

    private ProgressBar progressBar;
    private TextView speedView;
    /**
     * Last text passed to setSpeed; the text view is updated only when it already exists.
     */
    private String speed = "0 KB/s";

    public SpeedIndicator(VideoPlayActivity activity) {
        super(activity);
    }

    public void setSpeed(String speed) {
        this.speed = speed;
        if (this.speedView != null) {
            this.speedView.setText(speed);
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("progressBar".equals(tag)) {
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(theme.getThemeColor()));
            return true;
        } else if ("background".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(activity.getResources().getColor(ColorRes.overlay_background));
            drawable.setCornerRadius(DensityUtils.dpToPx(AppContext.getInstance().getContext(), 12.0F));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return false;
    }

    @Override
    public void showAndSetUp() {
        super.showAndSetUp();
    }

    @Override
    protected View createView() {
        View rootView = this.activity.getLayoutInflater().inflate(LayoutRes.speed_indicator, null);
        this.speedView = rootView.findViewById(ViewIds.speed_text);
        this.progressBar = rootView.findViewById(ViewIds.progress_bar);
        ThemeManager.getInstance().applyTheme(rootView, this);
        return rootView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    /**
     * Same as setSpeed, so any status text can be shown in the speed line.
     */
    public void setInfoText(String text) {
        setSpeed(text);
    }
}
