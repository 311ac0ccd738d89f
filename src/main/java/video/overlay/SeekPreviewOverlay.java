/*
 * Shows a floating preview while the seek bar is dragged: the target time with its offset from
 * where the drag started, a progress bar, a frame thumbnail, and an arrow that points at the drag
 * position. Instead of the default attach, the view is added to the thumbnail parent supplied by
 * the video overlay view, and it wraps its content. showAndSetUp records the starting position
 * that the offsets are measured from, and hide clears it and restores the placeholder image.
 * Updates arrive through updateProgress, setThumbnail and positionPreview, or their forwarding
 * aliases, and are ignored while the view has no parent.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import app.music.util.TimeFormatter;
import app.playback.PlaybackController;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.util2.DensityUtils;
import util.ScreenUtils;

/**
 * 顯示一個可拖動到特定時刻的影格縮圖
 */
public class SeekPreviewOverlay extends VideoOverlay {
    private TextView timeText;
    private RelativeLayout thumbParent;
    private LinearLayout container;
    private ProgressBar progressBar;
    private ImageView thumbView;
    /**
     * The playback position in milliseconds when showAndSetUp ran, and the zero point of the "+"
     * or "-" offset.
     */
    private int startPositionMs;
    private View rootView;
    private VideoOverlayView videoOverlay;
    private AppCompatImageView iconView;

    public SeekPreviewOverlay(VideoPlayActivity videoPlayActivity, VideoOverlayView videoOverlayView) {
        super(videoPlayActivity);
        videoOverlay = videoOverlayView;
    }

    private void setPreviewTranslationX(float translationX) {
        if (thumbParent != null) {
            thumbParent.setTranslationX(translationX);
        }
    }

    private void setIconTranslationX(float translationX) {
        if (iconView != null) {
            iconView.setTranslationX(translationX);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void resetTranslation() {
        setIconTranslationX(0.0f);
        setPreviewTranslationX(0.0f);
    }

    public void updateProgress(MediaItem music, int progress) {
        // Updates are dropped until the view has been attached to a parent, so an update that
        // arrives after hide does not change a stale view.
        if (view == null || view.getParent() == null) {
            return;
        }
        // The maximum is set from the item's duration on every call, so a change of item rescales
        // the bar.
        progressBar.setMax(music.getDuration());
        progressBar.setProgress(progress);
        StringBuilder timeStr = new StringBuilder();
        timeStr.append(TimeFormatter.formatShortDuration(progress));
        timeStr.append("[");
        // startPositionMs is the position when showAndSetUp ran, so the bracket shows the offset from
        // there: with a start of 60 s and a drag to 75 s it shows "+" then the 15 s offset.
        if (progress >= startPositionMs) {
            timeStr.append("+");
            timeStr.append(TimeFormatter.formatShortDuration(progress - startPositionMs));
        } else {
            timeStr.append("-");
            timeStr.append(TimeFormatter.formatShortDuration(startPositionMs - progress));
        }
        timeStr.append("]");
        timeText.setText(timeStr.toString());
    }

    public void setThumbnail(Bitmap bitmap) {
        if (bitmap != null && view != null && view.getParent() != null) {
            thumbView.setImageBitmap(bitmap);
        }
    }

    /**
     * Centers a 180 dp preview on the drag point x (seek bar left plus position), keeping it
     * inside the window and moving the arrow instead. If the preview is 540 px wide in a 2400 px
     * window: at x = 100 the preview stays at 0 and the arrow moves -170 px; at x = 1000 the
     * preview moves 730 px and the arrow stays at 0; at x = 2300 the preview is held at 1860 px
     * and the arrow moves 170 px.
     */
    public void positionPreview(float position) {
        View seekBar = videoOverlay.getSeekBar();
        int screenWidth = ScreenUtils.getWindowWidth(activity);
        float x = seekBar.getLeft() + position;
        float centerOffset = x - (DensityUtils.dpToPx(activity, 180.0f) / 2.0f);
        if (x < DensityUtils.dpToPx(activity, 180.0f) / 2.0f) {
            setPreviewTranslationX(0.0f);
            setIconTranslationX(centerOffset);
        } else {
            if (x + (DensityUtils.dpToPx(activity, 180.0f) / 2.0f) <= screenWidth) {
                setPreviewTranslationX(centerOffset);
                setIconTranslationX(0.0f);
            } else {
                setPreviewTranslationX(screenWidth - DensityUtils.dpToPx(activity, 180.0f));
                setIconTranslationX(centerOffset - (screenWidth - DensityUtils.dpToPx(activity, 180.0f)));
            }
        }
    }

    @Override
    protected void attachView() {
        ViewGroup vp = videoOverlay.getThumbViewParent();
        // Added as the last child, so the preview draws above its siblings.
        vp.addView(view, vp.getChildCount());
    }

    @Override
    public void showAndSetUp() {
        super.showAndSetUp();
        // The start position is read after the base setup, and every offset in updateProgress is
        // measured from it until hide sets it to 0.
        startPositionMs = PlaybackController.getInstance().getProgress();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(LayoutRes.seekPreviewOverlay, null);
        thumbView = rootView.findViewById(ViewIds.previewImage);
        timeText = rootView.findViewById(ViewIds.previewTime);
        progressBar = rootView.findViewById(ViewIds.previewProgress);
        container = rootView.findViewById(ViewIds.previewContainer);
        thumbParent = rootView.findViewById(ViewIds.previewThumbParent);
        iconView = rootView.findViewById(ViewIds.previewArrow);
        // The arrow is tinted by multiplying its colors by the resource color.
        iconView.setColorFilter(new LightingColorFilter(activity.getResources().getColor(ColorRes.previewArrowTint), 1));
        return rootView;
    }

    @Override
    public void hide() {
        super.hide();
        startPositionMs = 0;
        if (thumbView != null) {
            // The placeholder is restored, so the next drag does not show the previous frame
            // before a new one arrives.
            thumbView.setImageResource(DrawableRes.previewPlaceholder);
        }
    }

    @Override
    protected Drawable createBackground() {
        // No background, so only the preview's own layout is drawn.
        return null;
    }

    @Override
    protected int getViewWidth() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and the same holds for the height below.
        return -2;
    }

    @Override
    protected int getViewHeight() {
        return -2;
    }

    // The names VideoPlayController uses.
    public void setPreview(MediaItem item, int position) {
        updateProgress(item, position);
    }

    public void setFrame(Bitmap bitmap) {
        setThumbnail(bitmap);
    }

    public void updatePosition(float position) {
        positionPreview(position);
    }

    public void refresh() {
        resetTranslation();
    }
}
