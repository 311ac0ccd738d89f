/*
 * Builds the video player's control overlay: four edge panels and a separate lock panel, wired to
 * PlayerManager, VideoSettings and the hosting VideoPlayActivity. Button clicks go through one
 * onClick dispatch. Player state arrives as EventBus events, which onAttachedToWindow replays once
 * from current PlayerManager state before registering. showControls and hideControls drive
 * visibility, VideoOverlayAnimator slides the panels, and a 3000 ms hideRunnable is re-armed on
 * touch release and on play. setController must be called before any seek, lock, picker or hint
 * path runs, because those paths call the controller without a null check.
 */
package com.prisario.gallery.module.video.play.view;

import actionmenu.ActionMenu;
import actionmenu.ActionPopup;
import actionmenu.MenuItem2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import events.PreparedEvent;
import events.PositionEvent;
import event.SeekEvent;
import events.SpeedEvent;
import events.PlayingEvent;

import app.floatwindow.OverlayPermissionHelper;

import app.music.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import videoplayer.AudioVolumeHelper;
import videoplayer.PlayerManager;
import videoplayer.VideoLayoutHelper;
import videoplayer.VideoSettings;

import playback.PlayMode;

import res.Drawables;
import app.res.StringIds;
import app.res.StringIds2;
import app.resources.ViewIds;

import app.gallery.ui.ImageOperations;

import util.FileUtils;
import util.ToastUtils;
import util.VersionCheck;

public class VideoOverlayView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Indexed by the speed index 0..2 kept in VideoSettings, parallel to speedIconIds.
     */
    public static final int[] speedLabelIds = {
            StringIds2.speed_mode_0, StringIds2.speed_mode_1, StringIds2.speed_mode_2,
    };

    private final VideoPlayActivity activity;
    private final View leftView, topView, rightView, bottomView, lockView;
    private final TextView titleText, positionText, durationText, speedText;
    private final SeekBar progressBar;
    private final ImageView playPauseButton, muteButton, orientationButton, speedButton, modeButton;
    private final TextView leftCountText, rightCountText;
    private final VideoOverlayAnimator animator;
    private final View seekForwardView, seekBackView;
    /**
     * Same indexing as speedLabelIds: entry i is the icon for speed index i.
     */
    private final int[] speedIconIds = new int[]{
            Drawables.ic_speed_mode_0, Drawables.ic_speed_mode_1,
            Drawables.ic_speed_mode_2,
    };
    /**
     * Eight scale modes, 0..7. The length of this array is the wrap point of the scale-mode cycle
     * in onClick, and modeLabelIds must stay the same length.
     */
    private final int[] modeIconIds = new int[]{
            Drawables.ic_scale_mode_0, Drawables.ic_scale_mode_1, Drawables.ic_scale_mode_2,
            Drawables.ic_scale_mode_3, Drawables.ic_scale_mode_4, Drawables.ic_scale_mode_5,
            Drawables.ic_scale_mode_6, Drawables.ic_scale_mode_7,
    };
    private final int[] modeLabelIds = {
            StringIds2.scale_mode_0, StringIds2.scale_mode_1, StringIds2.scale_mode_2, StringIds2.scale_mode_3,
            StringIds2.scale_mode_4, StringIds2.scale_mode_5, StringIds2.scale_mode_6, StringIds2.scale_mode_7,
    };
    private final ContinuePlayView continuePlayView;
    /**
     * Auto-hide task: re-enters immersive mode and starts the animated hide. Every scheduling site
     * removes or replaces earlier posts of this same instance.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            VideoLayoutHelper.setImmersive(activity, true);
            hideControls(true);
        }
    };

    private ImageEntity video;
    /**
     * Null until setController; isControllerAttached treats null as not attached.
     */
    private LongClickHandler controller;
    private boolean isLandscape = false;
    /**
     * Holds the most recently opened popup; null until the "more" button is first clicked.
     */
    private ActionPopup popupMenu;

    /**
     * The cast requires the overlay to be inflated inside a VideoPlayActivity; any other context
     * throws ClassCastException.
     */
    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (VideoPlayActivity) context;
        inflate(context, StringIds.video_overlay, this);
        animator = new VideoOverlayAnimator(this);
        leftView = findViewById(ViewIds.overlay_left);
        topView = findViewById(ViewIds.overlay_top);
        rightView = findViewById(ViewIds.overlay_right);
        bottomView = findViewById(ViewIds.overlay_bottom);
        lockView = findViewById(ViewIds.overlay_lock_panel);
        titleText = findViewById(ViewIds.overlay_title);

        positionText = findViewById(ViewIds.overlay_position);
        durationText = findViewById(ViewIds.overlay_duration);
        speedText = findViewById(ViewIds.overlay_speed);
        // The speed text is clickable only when the version check passes; otherwise it is removed
        // from layout.
        if (VersionCheck.isSupported()) {
            speedText.setOnClickListener(this);
        } else {
            speedText.setVisibility(GONE);
        }
        progressBar = findViewById(ViewIds.overlay_progress);
        progressBar.setOnSeekBarChangeListener(this);

        playPauseButton = findViewById(ViewIds.overlay_play_pause);
        playPauseButton.setOnClickListener(this);

        findViewById(ViewIds.overlay_unlock).setOnClickListener(this);

        muteButton = findViewById(ViewIds.overlay_mute);
        muteButton.setOnClickListener(this);

        findViewById(ViewIds.overlay_back).setOnClickListener(this);
        findViewById(ViewIds.overlay_lock_button).setOnClickListener(this);
        findViewById(ViewIds.overlay_more).setOnClickListener(this);

        orientationButton = findViewById(ViewIds.overlay_orientation);
        orientationButton.setOnClickListener(this);
        VideoLayoutHelper.updateOrientationIcon(orientationButton);

        findViewById(ViewIds.overlay_float_window).setOnClickListener(this);
        findViewById(ViewIds.overlay_action).setOnClickListener(this);

        speedButton = findViewById(ViewIds.overlay_speed_icon);
        speedButton.setOnClickListener(this);
        modeButton = findViewById(ViewIds.overlay_scale_mode);
        modeButton.setOnClickListener(this);
        leftCountText = findViewById(ViewIds.left_count_text);
        rightCountText = findViewById(ViewIds.right_count_text);
        ImageView leftSeekIndicator = findViewById(ViewIds.left_seek_indicator);
        ImageView rightSeekIndicator = findViewById(ViewIds.right_seek_indicator);

        seekBackView = findViewById(ViewIds.overlay_seek_back);
        seekForwardView = findViewById(ViewIds.overlay_seek_forward);
        seekBackView.setOnClickListener(this);
        seekForwardView.setOnClickListener(this);

        // Seek buttons are shown only in landscape; onConfigurationChanged repeats this rule when
        // orientation changes.
        this.isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        seekBackView.setVisibility(this.isLandscape ? VISIBLE : GONE);
        seekForwardView.setVisibility(this.isLandscape ? VISIBLE : GONE);
        findViewById(ViewIds.overlay_next).setOnClickListener(this);
        findViewById(ViewIds.overlay_previous).setOnClickListener(this);

        continuePlayView = findViewById(ViewIds.continue_play_view);
        continuePlayView.bindActivity(activity);
        continuePlayView.updateForOrientation();

        updateCountText();
    }

    /**
     * Passed as the callback for confirmed deletes: the player closes only if the delete
     * succeeded.
     */
    private void finishIfSuccess(boolean success) {
        if (success) {
            activity.finish();
        }
    }

    private void finishIfConfirmed(boolean confirmed) {
        if (confirmed) {
            activity.finish();
        }
    }

    /**
     * Every branch acts on PlayerManager's current video, not on the video field.
     */
    private void onPopupAction(MenuItem2 item, View anchor) {
        if (item.getMenuId() == StringIds2.menu_delete) {
            ImageEntity video = PlayerManager.getInstance().getCurrentVideo();
            List<ImageEntity> items = new ArrayList<>();
            items.add(video);
            // Private or hidden videos use the confirmed-delete path, and other videos the plain
            // one; in both cases the activity closes only when the callback reports true.
            if (video.isPrivate() || video.isHidden()) {
                ImageOperations.deleteImagesConfirmed(activity, items, this::finishIfSuccess);
            } else {
                ImageOperations.deleteImages(activity, items, this::finishIfConfirmed);
            }
        } else if (item.getMenuId() == StringIds2.menu_recycle || item.getMenuId() == StringIds2.menu_restore) {
            List<ImageEntity> items = new ArrayList<>(1);
            ImageEntity currentVideo = PlayerManager.getInstance().getCurrentVideo();
            items.add(currentVideo);
            // Toggles the recycle state, so the recycle and restore menu entries share one branch:
            // a recycled video is restored and any other is recycled.
            ImageOperations.setRecycleState(activity, items, !currentVideo.isRecycled());
        } else if (item.getMenuId() == StringIds2.menu_details) {
            controller.showDetails();
        } else if (item.getMenuId() == StringIds2.menu_play_queue) {
            // Switches the play mode to PlayMode.empty() and starts playback if it is paused.
            PlayerManager.getInstance().setPlayMode(PlayMode.empty());
            if (!PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().play();
            }
        }
    }

    /**
     * Runs when the popup is dismissed and re-arms auto-hide 3000 ms later. It then removes itself
     * as the dismiss listener, so a second dismissal of the same popup does not re-arm the timer.
     */
    private void scheduleHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000L);
        popupMenu.setOnDismissListener(null);
    }

    /**
     * When the controller is attached, only the lock panel is shown and immersive mode is left on.
     * Otherwise the four edge panels appear, optionally sliding in.
     */
    public void showControls(boolean showAnimator) {
        if (!isControllerAttached()) {
            VideoLayoutHelper.setImmersive(activity, false);
        }
        if (isControllerAttached()) {
            lockView.setVisibility(VISIBLE);
        } else {
            topView.setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);
            leftView.setVisibility(VISIBLE);
            rightView.setVisibility(VISIBLE);
            if (showAnimator) {
                animator.showAnimations();
            }
            // Stops any hide animation still in flight, so its end callback cannot hide the panels
            // that were just shown.
            animator.cancelAll();
        }
        // Auto-hide is re-armed only while playing, so a paused video keeps its controls on screen
        // until the user hides them.
        removeCallbacks(hideRunnable);
        if (PlayerManager.getInstance().isPlaying()) {
            postDelayed(hideRunnable, 3000L);
        }
    }

    public void refreshContinuePlayView() {
        continuePlayView.show();
    }

    /**
     * Visibility is judged by isControlsVisible: either the top panel or the lock panel being
     * visible counts as shown.
     */
    void toggleControls() {
        if (isControlsVisible()) {
            hideControls(true);
        } else {
            showControls(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the final thumb position to the player; onProgressChanged has already forwarded
        // intermediate positions to the controller during the drag.
        PlayerManager.getInstance().seekTo(seekBar.getProgress());
        controller.setSeeking(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before the children see the event, so every touch on the overlay resets the
        // auto-hide timer, including touches consumed by buttons.
        onUserTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the controller as seeking for the whole drag; onStopTrackingTouch clears the flag.
        controller.setSeeking(true);
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public View getTopView() {
        return topView;
    }

    public ImageEntity getVideo() {
        return video;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags are forwarded. Programmatic setProgress from onVideoProgressChanged
            // arrives with fromUser false and is ignored here.
            controller.seekTo(video, progress);
        }
        // The position label follows every progress change, user-made or programmatic.
        positionText.setText(TimeFormatter.formatShortDuration(progress));
    }

    /**
     * For an animated hide, the panels stay VISIBLE until the animator's end callback re-enters
     * here with animate false. Only that non-animated branch actually sets them GONE.
     */
    public void hideControls(boolean animate) {
        if (!isControllerAttached()) {
            VideoLayoutHelper.setImmersive(activity, true);
        }
        if (animate) {
            animator.hideAnimations();
        } else {
            animator.clearAnimations();
            topView.setVisibility(GONE);
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            bottomView.setVisibility(GONE);
            // The lock panel is hidden only when the controller is attached, matching
            // showControls, which shows it only in that state.
            if (isControllerAttached()) {
                lockView.setVisibility(GONE);
            }
        }
        // Closes any open "more" popup whenever the controls hide.
        if (popupMenu != null) {
            popupMenu.onDismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener must be set after attach so insets are delivered to this view. It returns
        // the insets unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, insets) -> {

            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Both sides use the larger horizontal inset so the panels stay symmetric. For
            // example, left 0 and right 48 give a padding of 48 on both the start and end sides.
            int sidePadding = Math.max(systemInsets.left, systemInsets.right);

            leftView.setPaddingRelative(sidePadding, 0, 0, 0);

            topView.setPaddingRelative(sidePadding, systemInsets.top, sidePadding, 0);

            rightView.setPaddingRelative(0, 0, sidePadding, 0);

            lockView.setPaddingRelative(0, 0, sidePadding, 0);

            bottomView.setPaddingRelative(sidePadding, 0, sidePadding, systemInsets.bottom);

            continuePlayView.setPaddingRelative(0, 0, 0, systemInsets.bottom);

            return insets;
        });

        // Primes every widget from current state before subscribing, so the overlay is correct
        // even if no event arrives for a while.
        updateSpeedIcon(VideoSettings.getInstance().getSpeedIndex(), false);
        // Must come before the position replay: onMediaPrepared assigns the video field, which the
        // next line dereferences for its duration.
        onMediaPrepared(PreparedEvent.create(PlayerManager.getInstance().isMediaPrepared()));
        onVideoProgressChanged(new PositionEvent(PlayerManager.getInstance().getPosition(), (int) video.getDuration()));
        onVideoStateChanged(PlayingEvent.of(PlayerManager.getInstance().isPlaying()));
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(SeekEvent.create(AudioVolumeHelper.getInstance().getVolume()));
        onSpeedChanged(SpeedEvent.create(PlayerManager.getInstance().getSpeed()));
        // Registration is balanced by unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        // The overlay always starts hidden, without animation, after attach.
        hideControls(false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.overlay_back) {
            activity.finish();
        } else if (id == ViewIds.overlay_unlock) {
            controller.setLockState(false, true);
            VideoLayoutHelper.setImmersive(activity, false);
        } else if (id == ViewIds.overlay_lock_button) {
            controller.setLockState(true, true);
            VideoLayoutHelper.setImmersive(activity, true);
        } else if (id == ViewIds.overlay_more) {

            // A new popup is built on each click and replaces the field. Auto-hide is paused while
            // it is open and re-armed by scheduleHide on dismiss.
            popupMenu = new ActionPopup(activity, new ActionMenu.ActionListener() {
                @Override
                public void onActionClick(MenuItem2 item, View anchor) {
                    onPopupAction(item, anchor);
                }
            });
            popupMenu.setOnDismissListener(() -> this.scheduleHide());
            popupMenu.show(v);
            removeCallbacks(hideRunnable);
        } else if (id == ViewIds.overlay_orientation) {
            // Orientation modes cycle 0 -> 2 -> 1 -> 0
            int orientationMode = VideoSettings.getInstance().getOrientationMode();
            // Each mode sets the requested orientation, stores the next mode in the cycle, and
            // updates the icon and toast to match.
            if (orientationMode == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                VideoSettings.getInstance().setOrientationMode(2);
                orientationButton.setImageResource(Drawables.ic_orientation_landscape);
                ToastUtils.show(activity, StringIds2.orientation_landscape);
            } else if (orientationMode == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                VideoSettings.getInstance().setOrientationMode(0);
                orientationButton.setImageResource(Drawables.ic_orientation_auto);
                ToastUtils.show(activity, StringIds2.orientation_auto);
            } else if (orientationMode == 2) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                VideoSettings.getInstance().setOrientationMode(1);
                orientationButton.setImageResource(Drawables.ic_orientation_portrait);
                ToastUtils.show(activity, StringIds2.orientation_portrait);
            }
        } else if (id == ViewIds.overlay_action) {
            controller.performAction(video);
        } else if (id == ViewIds.overlay_speed_icon) {
            // Cycles the speed index 0 -> 1 -> 2 -> 0. For example, a stored index of 2 becomes 3,
            // wraps to 0, is saved, and the icon is updated with a hint.
            int speedIndex = VideoSettings.getInstance().getSpeedIndex();
            speedIndex++;
            if (speedIndex > 2) {
                speedIndex = 0;
            }
            VideoSettings.getInstance().setSpeedIndex(speedIndex);
            updateSpeedIcon(speedIndex, true);
        } else if (id == ViewIds.overlay_scale_mode) {
            // Steps through scale modes 0..7, wrapping at modeIconIds.length. For example, mode 7
            // becomes 8, then 0. The activity applies the new mode.
            int mode = activity.getScaleMode();
            mode++;
            if (mode >= modeIconIds.length) {
                mode = 0;
            }
            activity.applyScale(mode, true, true);
        } else if (id == ViewIds.overlay_speed) {
            controller.showSpeedPicker();
        } else if (id == ViewIds.overlay_mute) {
            // The button's selected state is the single source of the muted flag sent to the
            // player.
            v.setSelected(!v.isSelected());
            PlayerManager.getInstance().setMuted(v.isSelected());
        } else if (id == ViewIds.overlay_next) {
            // With one or zero videos in the playlist there is no neighbour, so only a toast is
            // shown.
            if (PlayerManager.getInstance().getPlaylistSize() <= 1) {
                ToastUtils.show(activity, StringIds2.no_next_video);
            } else {
                PlayerManager.getInstance().playNext();
            }
        } else if (id == ViewIds.overlay_play_pause) {
            // Pausing cancels auto-hide so the controls stay up. Resuming arms it again.
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
                removeCallbacks(hideRunnable);
                activity.showAdsLater();
            } else {
                PlayerManager.getInstance().play();
                postDelayed(hideRunnable, 3000L);
            }
        } else if (id == ViewIds.overlay_previous) {
            if (PlayerManager.getInstance().getPlaylistSize() <= 1) {
                ToastUtils.show(activity, StringIds2.no_previous_video);
            } else {
                PlayerManager.getInstance().playPrevious();
            }
        } else if (id == ViewIds.overlay_seek_forward) {
            controller.seekBy(5, false, true);
        } else if (id == ViewIds.overlay_seek_back) {
            controller.seekBy(6, false, true);
        } else if (id == ViewIds.overlay_float_window) {

            // Videos flagged isInPrivacy are never moved into a floating window. Without overlay
            // permission, the permission request runs and the controls are hidden.
            if (PlayerManager.getInstance().getCurrentVideo().isInPrivacy()) {
                ToastUtils.show(activity, StringIds2.float_window_unavailable);
            } else if (OverlayPermissionHelper.canDrawOverlays(activity)) {
                PlayerManager.getInstance().startFloatWindow();
            } else {
                OverlayPermissionHelper.requestOverlayPermission(activity);
                removeCallbacks(hideRunnable);
                hideControls(true);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Any open popup is dismissed before the layout changes orientation.
        if (popupMenu != null) {
            popupMenu.onDismiss();
        }

        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        seekBackView.setVisibility(isLandscape ? VISIBLE : GONE);
        seekForwardView.setVisibility(isLandscape ? VISIBLE : GONE);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onMediaPrepared(PreparedEvent prepareEvent) {
        // The video field is refreshed on every event, even when not yet prepared, so the title is
        // always set. Duration and seek range are set only once the media is prepared.
        video = PlayerManager.getInstance().getCurrentVideo();
        if (prepareEvent.isPrepared()) {
            progressBar.setMax((int) video.getDuration());
            durationText.setText(TimeFormatter.formatShortDuration(video.getDuration()));
        }
        titleText.setText(FileUtils.getFileName(video.getPath()));
    }

    @Subscribe
    public void onSpeedChanged(SpeedEvent playSpeedEvent) {
        // Shows the reported speed followed by "X".
        speedText.setText(playSpeedEvent.getSpeed() + "X");
    }

    @Subscribe
    public void onVideoProgressChanged(PositionEvent progressEvent) {
        // Player updates are skipped while the user holds the seek bar, so the thumb does not jump
        // under the finger.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progressEvent.getPosition());
        }
    }

    @Subscribe
    public void onVideoStateChanged(PlayingEvent playstateEvent) {
        playPauseButton.setSelected(playstateEvent.isPlaying());
    }

    @Subscribe
    public void onVolumeChanged(SeekEvent volumeEvent) {
        // The event payload is not read; the mute button simply mirrors PlayerManager's muted
        // state.
        muteButton.setSelected(PlayerManager.getInstance().isMuted());
    }

    protected void onUserTouch(MotionEvent event) {
        // A press stops pending hide animations and the timer. A release starts a fresh 3000 ms
        // countdown whether or not the video is playing. Other actions are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animator.cancelAll();
            removeCallbacks(hideRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000L);
        }
    }

    public boolean isControllerAttached() {
        return controller != null && controller.isAttached();
    }

    /**
     * Checks only the top panel among the edge panels, since all four are shown and hidden
     * together.
     */
    public boolean isControlsVisible() {
        return topView.getVisibility() == VISIBLE || lockView.getVisibility() == VISIBLE;
    }

    public void setController(LongClickHandler controller) {
        this.controller = controller;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean locked) {
        // Swaps the lock panel and the edge panels directly, with no slide animation.
        lockView.setVisibility(locked ? VISIBLE : GONE);
        animator.clearAnimations();
        topView.setVisibility(locked ? GONE : VISIBLE);
        rightView.setVisibility(locked ? GONE : VISIBLE);
        leftView.setVisibility(locked ? GONE : VISIBLE);
        bottomView.setVisibility(locked ? GONE : VISIBLE);
        // Only in orientation mode 0 (full sensor, per the onClick cycle) does locking freeze the
        // current orientation, and unlocking then returns to sensor rotation.
        if (VideoSettings.getInstance().getOrientationMode() == 0) {
            if (locked) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    public void cancelHide() {
        if (hideRunnable != null)
            removeCallbacks(hideRunnable);
    }

    public void updateCountText() {
        int count = VideoSettings.getInstance().getFastForwardTime();
        // Two-digit counts get smaller text. For example, 10 shows at size 9 and 5 at size 11, on
        // both indicators.
        if (count > 9) {
            leftCountText.setTextSize(9);
            rightCountText.setTextSize(9);
        } else {
            leftCountText.setTextSize(11);
            rightCountText.setTextSize(11);
        }
        leftCountText.setText(String.valueOf(count));
        rightCountText.setText(String.valueOf(count));
    }

    /**
     * speedIndex must be in 0..2. Showing a hint requires a controller to be set.
     */
    public void updateSpeedIcon(int speedIndex, boolean showHint) {
        if (speedButton != null) {
            speedButton.setImageResource(speedIconIds[speedIndex]);
            if (showHint) {
                controller.showSpeedHint(activity.getString(speedLabelIds[speedIndex]));
            }
        }
    }

    /**
     * mode must be in 0..7 to index modeIconIds and modeLabelIds. Showing a hint also needs a
     * controller to be set.
     */
    public void updateModeIcon(int mode, boolean showHint) {
        if (modeButton != null) {
            modeButton.setImageResource(modeIconIds[mode]);
            if (showHint) {
                controller.showModeHint(activity.getString(modeLabelIds[mode]));
            }
        }
    }

}
