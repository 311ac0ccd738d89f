/*
 * An A-B repeat panel. It reads and writes the range start and end on PlaybackController, plus the
 * flag behind isShuffle/setShuffle, which this class treats as "A-B range active". Setting B turns
 * the flag on and clear turns it off. The view listens on the EventBus between attach and detach,
 * and onABRepeatStateChange refreshes the two time labels from the controller. After a point is
 * set while the flag is on, the panel hides 3 seconds later. Any setVisibility call cancels that
 * pending hide.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.prisario.music.activity.video.VideoPlayActivity;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.resources.StringRes;

import app.playback.PlaybackController;

import theme.ThemeManager;

import app.music.util.TimeFormatter;

import app.util2.DensityUtils;
import util.ToastUtils;

import app.state3.BooleanBox;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class VideoABView extends FrameLayout implements View.OnClickListener {
    private VideoPlayActivity activity;
    /**
     * Bound to the looper of the thread that builds the view, so the hide runnable runs there.
     */
    private final Handler handler = new Handler();
    private TextView aTimeText;
    private TextView bTimeText;
    private ImageView aIcon;
    private ImageView bIcon;
    private LinearLayout leftLayout;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            VideoABView.this.setVisibility(GONE);
        }
    };

    public VideoABView(Context context, AttributeSet attr) {
        super(context, attr);
        // The context must be a VideoPlayActivity, or this cast throws.
        this.activity = (VideoPlayActivity) context;
        inflate(context, LayoutRes.videoAbView, this);
        this.aTimeText = findViewById(ViewIds.pointAText);
        this.bTimeText = findViewById(ViewIds.pointBText);
        View view = findViewById(ViewIds.clearButton);
        view.setOnClickListener(this);

        this.aIcon = findViewById(ViewIds.pointAIcon);
        view = findViewById(ViewIds.setPointAButton);
        view.setOnClickListener(this);
        this.bIcon = findViewById(ViewIds.pointBIcon);
        view = findViewById(ViewIds.setPointBButton);
        view.setOnClickListener(this);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.insetsContainer), new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                // Uses the larger side inset on both sides to keep the panel centered; for
                // example, left 0 and right 120 give 120 padding on each side.
                int left = Math.max(insets.left, insets.right);
                view.setPaddingRelative(left, view.getPaddingTop(), left, view.getPaddingBottom());
                return windowInsetsCompat;
            }
        });
        this.leftLayout = findViewById(ViewIds.panelLayout);
        setLeftLayout(leftLayout);
        int themeColor = ThemeManager.getInstance().getTheme().getColor();
        // A single themed rectangle with a 5px corner radius serves as the background for both
        // point icons.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(5.0f);
        gradientDrawable.setColor(themeColor);
        this.aIcon.setBackground(gradientDrawable);
        this.bIcon.setBackground(gradientDrawable);
        // Fills the labels from the current state, because no event arrives before registration on
        // attach.
        onABRepeatStateChange(BooleanBox.create(PlaybackController.getInstance().isShuffle()));
    }

    @Subscribe
    public void onABRepeatStateChange(BooleanBox flagBox) {
        // When the flag is off, both labels are cleared rather than showing stale times.
        this.aTimeText.setText(flagBox.getFlag() ? TimeFormatter.formatShortDuration(PlaybackController.getInstance().getRangeStart()) : "");
        this.bTimeText.setText(flagBox.getFlag() ? TimeFormatter.formatShortDuration(PlaybackController.getInstance().getRangeEnd()) : "");
    }

    protected void onAttachedToWindow() {
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.clearButton) {
            // The toast only appears if a range was active; the flag is cleared either way.
            if (PlaybackController.getInstance().isShuffle()) {
                ToastUtils.show(this.activity, StringRes.abRepeatCleared);
            }
            PlaybackController.getInstance().setShuffle(false);
            this.activity.setControllerPlaying(false);
        } else if (id == ViewIds.setPointAButton) {
            // A is rejected only while a range is active and the position is already past B; with
            // no active range any position is accepted.
            if (PlaybackController.getInstance().isShuffle() && PlaybackController.getInstance().getProgress() > PlaybackController.getInstance().getRangeEnd()) {
                ToastUtils.show(this.activity, StringRes.pointAAfterPointB);
            } else {
                PlaybackController.getInstance().setRangeStart(PlaybackController.getInstance().getProgress());
                this.aTimeText.setText(TimeFormatter.formatShortDuration(PlaybackController.getInstance().getProgress()));
            }
            // The auto-hide is scheduled only while a range is active.
            if (PlaybackController.getInstance().isShuffle()) {
                this.handler.removeCallbacks(this.hideRunnable);
                this.handler.postDelayed(this.hideRunnable, 3000);
            }
        } else if (id == ViewIds.setPointBButton) {
            // B is rejected if it falls before A, while equal times are allowed; for example, A at
            // 5000 and a position of 4000 is refused.
            if (PlaybackController.getInstance().getRangeStart() > PlaybackController.getInstance().getProgress()) {
                ToastUtils.show(this.activity, StringRes.pointBBeforePointA);
            } else {
                this.bTimeText.setText(TimeFormatter.formatShortDuration(PlaybackController.getInstance().getProgress()));
                PlaybackController.getInstance().setRangeEnd(PlaybackController.getInstance().getProgress());
                // Storing B turns the range on, so the check just below always schedules the hide
                // on this path.
                PlaybackController.getInstance().setShuffle(true);
            }
            if (PlaybackController.getInstance().isShuffle()) {
                this.handler.removeCallbacks(this.hideRunnable);
                this.handler.postDelayed(this.hideRunnable, 3000);
            }
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LinearLayout linearLayout = this.leftLayout;
        if (linearLayout != null) {
            setLeftLayout(linearLayout);
        }
    }

    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setLeftLayout(LinearLayout linearLayout) {
        // The right margin is 48dp in portrait and 100dp in any other orientation.
        boolean isPortrait = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
        Context context = this.activity;
        layoutParams.rightMargin = DensityUtils.dpToPx(context, isPortrait ? 48.0f : 100.0f);
        linearLayout.setLayoutParams(layoutParams);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Also runs when the runnable itself hides the view, and cancels the timer whenever a
        // caller shows the view again.
        this.handler.removeCallbacks(this.hideRunnable);
    }
}
