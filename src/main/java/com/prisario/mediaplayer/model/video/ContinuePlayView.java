/*
 * An overlay panel with restart and close buttons that hides itself 3 seconds after show.
 * onFinishInflate adds the inflated child and sets contentLayout, so updateLayout must not run
 * before inflation finishes. The content width is recomputed on every configuration change.
 * Multi-window mode forces the portrait margins, which needs setActivity to have been called; with
 * no activity, orientation alone decides.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import app.playback.PlaybackController;

import util.ScreenUtils;
import app.util2.DensityUtils;

public class ContinuePlayView extends FrameLayout implements View.OnClickListener {
    private VideoPlayActivity activity;
    private LinearLayout contentLayout;
    /**
     * Posted by show and removed by hide, so only one pending auto-hide exists at a time.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            ContinuePlayView.this.setVisibility(GONE);
        }
    };

    public ContinuePlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Landscape subtracts both 48dp margins from the landscape width; portrait subtracts both 16dp
     * margins from the portrait width, e.g. 1080px at density 3 gives 1080 - 96 = 984px.
     */
    private void updateLayoutWidth(boolean landscape) {
        int width;
        Context context = getContext();
        if (landscape) {
            width = ScreenUtils.getLandscapeWidth(context);
        } else {
            width = ScreenUtils.getPortraitWidth(context);
        }
        // Assumes contentLayout sits inside a LinearLayout, otherwise this cast fails.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.contentLayout.getLayoutParams();
        int margin = DensityUtils.dpToPx(getContext(), landscape ? 48.0f : 16.0f);
        width -= margin * 2;
        layoutParams.width = width;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        this.contentLayout.setLayoutParams(layoutParams);
    }

    public void setActivity(VideoPlayActivity videoPlayActivity) {
        this.activity = videoPlayActivity;
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(this.hideRunnable);
    }

    public void show() {
        // Removing before posting restarts the 3-second timer on repeated calls instead of
        // stacking several hides.
        removeCallbacks(this.hideRunnable);
        setVisibility(VISIBLE);
        postDelayed(this.hideRunnable, 3000);
    }

    public void updateLayout() {
        BaseActivity baseActivity = this.activity;
        boolean landscape = false;
        // In multi-window mode the portrait margins apply even if the device is in landscape.
        if (baseActivity == null || !baseActivity.isInMultiWindowMode()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            }
            updateLayoutWidth(landscape);
            return;
        }
        updateLayoutWidth(false);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.restartButton) {
            // Restarts from position 0, then dismisses the panel.
            PlaybackController.getInstance().seekTo(0);
            hide();
        } else if (id == ViewIds.closeButton) {
            hide();
        }
    }

    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLayout();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with no parent and then added, so the layout's root becomes a single child of
        // this frame.
        View inflate = View.inflate(getContext(), LayoutRes.continuePlayView, null);
        addView(inflate);
        inflate.findViewById(ViewIds.restartButton).setOnClickListener(this);
        inflate.findViewById(ViewIds.closeButton).setOnClickListener(this);
        this.contentLayout = inflate.findViewById(ViewIds.contentLayout);
    }

    public ContinuePlayView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
