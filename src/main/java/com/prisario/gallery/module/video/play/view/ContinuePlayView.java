/*
 * Shows a restart/close prompt over the video player that hides itself three seconds after each
 * show() call. onFinishInflate inflates the layout, adds it as a child, wires both buttons to
 * onClick and keeps the container. That container's width and side margins are refit to the screen
 * on every configuration change. Restart seeks the shared PlayerManager to position 0 and hides;
 * close only hides.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.res.IdRes;
import app.res.StringIds;

import videoplayer.PlayerManager;

import app.util2.DensityUtils;
import util.ScreenUtils;

public class ContinuePlayView extends FrameLayout implements View.OnClickListener {

    private LinearLayout controls;
    /**
     * Kept as one instance so removeCallbacks can cancel the exact task that show() posted.
     */
    private final Runnable hideRunnable = this::hideView;

    public ContinuePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContinuePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void hideView() {
        this.setVisibility(GONE);
    }

    /**
     * Sizes the container from the screen edge that is horizontal in the given orientation.
     * Portrait example at density 3 with screen width 1080: margin 16dp = 48 px, width 1080 - 96 =
     * 984. In landscape the margin is 48dp and the width is the full screen height. Requires
     * onFinishInflate to have set controls first.
     */
    private void updateControlLayout(boolean isLandscape) {
        Context context = this.getContext();
        int maxSize = isLandscape ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) controls.getLayoutParams();
        int margin = (DensityUtils.dpToPx(this.getContext(), isLandscape ? 48.0F : 16.0F));
        params.width = isLandscape ? maxSize : maxSize - margin * 2;
        params.leftMargin = margin;
        params.rightMargin = margin;
        controls.setLayoutParams(params);
    }

    public void bindActivity(VideoPlayActivity context) {
    }

    /**
     * Also drops a pending auto-hide so it cannot fire after a later show.
     */
    public void hideImmediately() {
        this.setVisibility(GONE);
        this.removeCallbacks(hideRunnable);
    }

    public void show() {
        // Cancelling first restarts the three-second timer on repeated calls instead of stacking
        // several hides.
        this.removeCallbacks(hideRunnable);
        this.setVisibility(VISIBLE);
        this.postDelayed(hideRunnable, 3000);
    }

    public void updateForOrientation() {
        updateControlLayout(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.continue_play_restart) {
            PlayerManager.getInstance().seekTo(0);
            hideImmediately();
        } else if (v.getId() == IdRes.continue_play_close) {
            hideImmediately();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateForOrientation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with no parent and then added, so this view holds the layout as its single
        // child.
        View root = inflate(this.getContext(), StringIds.layout_continue_play, null);
        this.addView(root);
        root.findViewById(IdRes.continue_play_restart).setOnClickListener(this);
        root.findViewById(IdRes.continue_play_close).setOnClickListener(this);
        controls = root.findViewById(IdRes.continue_play_container);
    }
}
