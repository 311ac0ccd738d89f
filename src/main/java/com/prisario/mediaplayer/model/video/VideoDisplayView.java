/*
 * An overlay that shows remaining play time, a percentage with a ten-step level icon, and a clock.
 * The constructor inflates the layout, adds side margins when a notch detector reports a notch on
 * a BaseActivity, and themes the panel's seek bars. onMusicProgressChanged runs once on attach and
 * then on every IndexBox event. It shows or hides each item according to three settings. setVolume
 * updates the percentage text and picks the icon.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import app.res.DrawableRes;
import app.resources.ViewIds;
import app.resources.LayoutRes;

import app.playback.PlaybackController;

import app.music.util.SeekBarThemer;
import app.music.util.SettingsManager;
import app.music.util.TimeFormatter;

import util.ScreenUtils;
import app.util.DateFormatter;

import org.greenrobot.eventbus.EventBus;

import app.notch.NotchDetector;
import app.notch.NotchDetectorProvider;
import theme.ThemeManager;

import app.state3.IndexBox;

import org.greenrobot.eventbus.Subscribe;

public class VideoDisplayView extends FrameLayout {
    private LinearLayout layout;
    private TextView remainingTimeText;
    private TextView percentText;
    private TextView clockText;
    private ImageView volumeIcon;

    public VideoDisplayView(Context context, AttributeSet attr) {
        super(context, attr);
        View.inflate(context, LayoutRes.videoDisplayView, this);
        this.layout = findViewById(ViewIds.panelLayout);
        NotchDetector notch = NotchDetectorProvider.getInstance().createDetector();
        boolean isNotched;
        // Margins apply only when a detector exists, the context is a BaseActivity, and the
        // detector reports a notch.
        if (notch == null || !(context instanceof BaseActivity) || !notch.hasNotch((BaseActivity) context)) {
            isNotched = false;
        } else {
            isNotched = true;
        }
        if (isNotched) {
            LayoutParams layoutParams = (LayoutParams) this.layout.getLayoutParams();
            // Both sides get the same notch inset, keeping the panel symmetric.
            layoutParams.leftMargin = ScreenUtils.getNotchInset(context);
            layoutParams.rightMargin = layoutParams.leftMargin;
            this.layout.setLayoutParams(layoutParams);
        }
        this.remainingTimeText = findViewById(ViewIds.remainingTimeText);
        this.percentText = findViewById(ViewIds.percentText);
        this.volumeIcon = findViewById(ViewIds.levelIcon);
        this.clockText = findViewById(ViewIds.clockText);
        SeekBarThemer.apply(this.layout, ThemeManager.getInstance().getCurrentTheme().getThemeColor());
    }

    private void updateVolumeIcon(int volume, boolean defaultState) {
        // one icon per ten percent; 0-19 share the lowest icon
        int index = volume / 10;
        // For example, 57 gives index 5 and 100 gives index 10. An index outside 0–10 matches no
        // case and the previous image stays.
        switch (index) {
            case 0:
            case 1:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault1 : DrawableRes.levelAlternate1);
                break;
            case 2:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault2 : DrawableRes.levelAlternate2);
                break;
            case 3:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault3 : DrawableRes.levelAlternate3);
                break;
            case 4:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault4 : DrawableRes.levelAlternate4);
                break;
            case 5:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault5 : DrawableRes.levelAlternate5);
                break;
            case 6:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault6 : DrawableRes.levelAlternate6);
                break;
            case 7:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault7 : DrawableRes.levelAlternate7);
                break;
            case 8:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault8 : DrawableRes.levelAlternate8);
                break;
            case 9:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault9 : DrawableRes.levelAlternate9);
                break;
            case 10:
                this.volumeIcon.setImageResource(defaultState ? DrawableRes.levelDefault10 : DrawableRes.levelAlternate10);
                break;
        }
    }

    public void setVolume(int volume, boolean defaultState) {
        // Shows the raw number, e.g. 57 becomes "57%".
        this.percentText.setText(volume + "%");
        updateVolumeIcon(volume, defaultState);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes before registering so the overlay shows current values right away instead of
        // waiting for the next event.
        onMusicProgressChanged(IndexBox.create(PlaybackController.getInstance().getProgress()));
        EventBus.getDefault().register(this);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMusicProgressChanged(IndexBox indexBox) {
        if (SettingsManager.getInstance().isShowRemaining()) {
            // Remaining time is duration minus position, e.g. 90000 − 30000 = 60000, formatted
            // with a leading minus. This needs a current track to exist.
            this.remainingTimeText.setText("-" + TimeFormatter.formatShortDuration(PlaybackController.getInstance().getCurrentMusic().getDuration() - indexBox.getIndex()));
            this.remainingTimeText.setVisibility(VISIBLE);
            // This visibility can be overridden, because the battery setting below runs last and
            // decides percentText's final state.
            this.percentText.setVisibility(VISIBLE);
        } else {
            this.remainingTimeText.setVisibility(GONE);
        }
        if (SettingsManager.getInstance().isShowCurrentTime()) {
            // The clock only refreshes when a progress event arrives, not on its own timer.
            this.clockText.setText(DateFormatter.format(System.currentTimeMillis(), "HH:mm"));
            this.clockText.setVisibility(VISIBLE);
        } else {
            this.clockText.setVisibility(GONE);
        }
        // When this setting is on, both the percentage and the icon show, even if remaining time
        // is off.
        if (SettingsManager.getInstance().isShowBattery()) {
            this.percentText.setVisibility(VISIBLE);
            this.volumeIcon.setVisibility(VISIBLE);
            return;
        }
        this.percentText.setVisibility(GONE);
        this.volumeIcon.setVisibility(GONE);
    }
}
