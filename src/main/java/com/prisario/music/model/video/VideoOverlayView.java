/*
 * Builds and runs the control overlay that sits on top of the video: it inflates the panels, wires
 * the buttons, seek bar, buffer bar and time labels, and keeps them current from playback events.
 * Clicks and seek-bar callbacks call the PlaybackController singleton and the VideoPlayController
 * passed to setController. The show, hide, lock and unlock paths change panel visibility and share
 * the controlsVisible and seeking flags. One hideControlsRunnable hides the controls 3 seconds
 * after playback, click or touch activity, and touch-down, pause or hide cancel it. Listeners are
 * added to AudioController and EventBus on attach and removed on detach, and the bottom bar's
 * on-screen position goes out as a ControlsLayoutEvent.
 */
package com.prisario.music.model.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.video.ui.VideoMenuFragment;

import events.BufferingEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.model.video.ContinuePlayView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.CustomEventListener;
import com.prisario.music.activity.video.VideoPlayActivity;

import res.DrawableCache;

import video.overlay.OverlayAnimator;

import res.AnimRes;
import app.resources.ArrayIds;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.playback.AudioController;
import app.playback.AudioFocusHelper;
import app.playback.PlaybackController;
import app.playmode.AudioModeUtil;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import app.music.util.EditTextUtil;
import app.music.util.FloatWindowPermissionHelper;
import app.music.util.SeekBarThemer;
import app.music.util.SettingsManager;
import app.music.util.TimeFormatter;

import util.ClickUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtils;
import util.VersionCheck;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import ue.GestureTouchListener;

import xc.ControlsLayoutEvent;
import playback.PlaybackEvent;

import selection.ItemHolder;

import util.WindowInsetsUtils;

import app.state3.CountBox;
import playerevent.FastForwardChangeEvent;
import app.state3.IndexBox;
import app.state3.MediaItemSelection;
import app.state3.ModeState;
import app.state3.RatioBox;

import java.util.List;

/**
 * Acts as its own click, seek-bar, gesture-step, theme and custom-event listener, so one instance
 * handles most callbacks from its child views and from the playback layer.
 */
public class VideoOverlayView extends FrameLayout implements ThemeApplier, CustomEventListener, View.OnClickListener, GestureTouchListener.StepCallback, SeekBar2.OnSeekBarChangeListener {
    /**
     * Cast from the constructor's context, so the view must be inflated inside a VideoPlayActivity
     * or construction throws ClassCastException.
     */
    private VideoPlayActivity activity;
    /**
     * Animates the panels in and out; touch-down cancels its running animations so a new touch is
     * not fought by a fading panel.
     */
    private OverlayAnimator touchHelper;
    private View leftView;
    private View topView;
    private View rightView;
    private ConstraintLayout bottomView;
    private View centerView;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView durationView;
    private TextView remainTimeView;
    private ViewSwitcher modeSwitcher;
    private TextView remainTimeViewLandscape;
    private ViewSwitcher modeSwitcherLandscape;
    private TextView currentTimeViewLandscape;
    private TextView durationViewLandscape;
    private TextView speedView;
    private TextView speedViewLandscape;
    private SeekBar2 seekBar;
    private SeekBar2 bufferBar;
    private ImageView playPauseButton;
    private ImageView unlockButton;
    private ImageView muteButton;
    private ImageView extraButton;
    private LinearLayout seekInfoLayout;
    private TextView seekTimeView;
    private ImageView orientationButton;
    private ImageView playModeButton;
    private ImageView pipButton;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private VideoDisplayView displayView;
    private ContinuePlayView continuePlayView;
    /**
     * Null until setController is called. Its isLocked() result decides hasController().
     * onProgressChanged with a touch and notifyControlVisibility while isShuffle() is true use it
     * directly, so it must be set before those run.
     */
    private VideoPlayController controller;
    /**
     * Set by onMediaPrepared, which onAttachedToWindow calls first; onTouchStep, onProgressChanged
     * and the screenshot click read it.
     */
    private MediaItem mediaItem;
    /**
     * Set true by showAllControls and unlockControls and false by hideControls; toggleControls and
     * the first check in onClick branch on it.
     */
    private boolean controlsVisible = false;
    /**
     * Set true by showControls and cleared by unlockControls and onSeekEnded. While it is true,
     * updateScreenPosition reports a bottom height of 0 and showControls skips its bottom-bar
     * animation.
     */
    private boolean seeking = false;
    /**
     * Last measured distance from the bottom panel's top edge to the screen bottom, sent in
     * ControlsLayoutEvent.
     */
    private int screenTop;
    private int bottomHeight;
    /**
     * Eight display-mode icons indexed by mode. The play-mode click wraps at this array's length
     * and setPlayModeIcon indexes it directly, so a mode index must lie in 0..7.
     */
    private int[] playModeIcons = {DrawableRes.displayModeIcon0, DrawableRes.displayModeIcon1, DrawableRes.displayModeIcon2,
            DrawableRes.displayModeIcon3, DrawableRes.displayModeIcon4, DrawableRes.displayModeIcon5,
            DrawableRes.displayModeIcon6, DrawableRes.displayModeIcon7};
    /**
     * Parallel to playModeIcons: the same index must give the hint text for the same display mode.
     */
    private int[] playModeNames = {StringRes.displayModeName0, StringRes.displayModeName1, StringRes.displayModeName2,
            StringRes.displayModeName3, StringRes.displayModeName4, StringRes.displayModeName5,
            StringRes.displayModeName6, StringRes.displayModeName7};

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (VideoPlayActivity) context;
        // Inflates the layout into this FrameLayout; every findViewById below depends on it, so it
        // must come first.
        inflate(context, LayoutRes.videoOverlayLayout, this);

        touchHelper = new OverlayAnimator(this);
        leftView = findViewById(ViewIds.leftPanel);
        topView = findViewById(ViewIds.topPanel);
        rightView = findViewById(ViewIds.rightPanel);
        bottomView = findViewById(ViewIds.bottomPanel);

        WindowInsetsUtils.applyHorizontalPadding(topView);
        // The left and right panels use the relative padding call with true and false, one flag
        // per side, while the top and bottom panels use their own variants.
        WindowInsetsUtils.applyRelativeHorizontalPadding(leftView, true);
        WindowInsetsUtils.applyRelativeHorizontalPadding(rightView, false);
        WindowInsetsUtils.applyHorizontalPaddingWithDefault(bottomView);

        centerView = findViewById(ViewIds.centerPanel);

        titleView = findViewById(ViewIds.title);
        currentTimeView = findViewById(ViewIds.currentTime);
        durationView = findViewById(ViewIds.duration);
        remainTimeView = findViewById(ViewIds.remainTime);
        modeSwitcher = findViewById(ViewIds.modeSwitcher);
        modeSwitcher.setInAnimation(activity, AnimRes.switcherIn);
        modeSwitcher.setOutAnimation(activity, AnimRes.switcherOut);
        // Both switchers start on the saved index so portrait and landscape show the same time
        // mode.
        modeSwitcher.setDisplayedChild(SettingsManager.getInstance().getPlayTimeShowIndex());
        // Separate anonymous listeners, rather than this, tell switchPlayMode which of the two
        // switchers was tapped.
        modeSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPlayMode(false);
            }
        });

        remainTimeViewLandscape = findViewById(ViewIds.remainTimeLandscape);
        modeSwitcherLandscape = findViewById(ViewIds.modeSwitcherLandscape);
        modeSwitcherLandscape.setInAnimation(activity, AnimRes.switcherIn);
        modeSwitcherLandscape.setOutAnimation(activity, AnimRes.switcherOut);
        modeSwitcherLandscape.setDisplayedChild(SettingsManager.getInstance().getPlayTimeShowIndex());
        modeSwitcherLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPlayMode(true);
            }
        });
        currentTimeViewLandscape = findViewById(ViewIds.currentTimeLandscape);
        durationViewLandscape = findViewById(ViewIds.durationLandscape);

        speedView = findViewById(ViewIds.speed);
        speedView.setOnClickListener(this);
        // The speed label appears only where VersionCheck.isPipSupported() is true;
        // updateLayoutConstraints, showAllControls and unlockControls repeat the same check.
        speedView.setVisibility(VersionCheck.isPipSupported() ? View.VISIBLE : View.GONE);

        speedViewLandscape = findViewById(ViewIds.speedLandscape);
        speedViewLandscape.setOnClickListener(this);
        speedViewLandscape.setVisibility(VersionCheck.isPipSupported() ? View.VISIBLE : View.GONE);

        seekBar = findViewById(ViewIds.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        bufferBar = findViewById(ViewIds.bufferBar);
        // With no thumb and disabled, the buffer bar only displays; its progress comes from
        // BufferingEvent in onCustomEvent.
        bufferBar.setDrawThumb(false);
        bufferBar.setEnabled(false);
        // Passing this as the ThemeApplier sends the bar's tag to interpretTag, where "buffer_bar"
        // gets a gray progress drawable.
        ThemeManager.getInstance().apply(bufferBar, this);

        playPauseButton = findViewById(ViewIds.playPause);
        playPauseButton.setOnClickListener(this);
        // Starts selected; onMusicStateChanged later sets it from the playback state.
        playPauseButton.setSelected(true);

        unlockButton = findViewById(ViewIds.unlock);
        unlockButton.setOnClickListener(this);
        // Gives the unlock button an end margin equal to the wider horizontal display cutout, for
        // example left 80 px and right 0 px give 80 px. The insets are returned unchanged so
        // children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        Insets cutouts = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                        int horizontalCutout = Math.max(cutouts.left, cutouts.right);
                        // The cast needs the unlock button to be a direct child of a FrameLayout.
                        ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) unlockButton.getLayoutParams();
                        params.setMarginEnd(horizontalCutout);
                        unlockButton.setLayoutParams(params);
                        return insets;
                    }
                }
        );
        muteButton = findViewById(ViewIds.mute);
        muteButton.setOnClickListener(this);

        seekInfoLayout = findViewById(ViewIds.seekInfoLayout);

        extraButton = findViewById(ViewIds.extraButton);
        seekTimeView = findViewById(ViewIds.seekTime);

        findViewById(ViewIds.back).setOnClickListener(this);
        findViewById(ViewIds.menu).setOnClickListener(this);
        findViewById(ViewIds.lock).setOnClickListener(this);
        orientationButton = findViewById(ViewIds.orientation);
        orientationButton.setOnClickListener(this);
        SeekBarThemer.applyTint(orientationButton);

        findViewById(ViewIds.floatWindow).setOnClickListener(this);
        findViewById(ViewIds.screenshot).setOnClickListener(this);

        playModeButton = findViewById(ViewIds.playMode);
        playModeButton.setOnClickListener(this);
        // The same view as floatWindow, whose click listener was set above.
        pipButton = findViewById(ViewIds.floatWindow);

        findViewById(ViewIds.previous).setOnClickListener(this);
        findViewById(ViewIds.next).setOnClickListener(this);
        findViewById(ViewIds.panelFour).setOnClickListener(this);
        rewindButton = findViewById(ViewIds.rewind);
        // Rewind and forward each get their own GestureTouchListener, which calls onTouchStep with
        // the touched view and a step count.
        rewindButton.setOnTouchListener(new GestureTouchListener(this));
        forwardButton = findViewById(ViewIds.forward);

        forwardButton.setOnTouchListener(new GestureTouchListener(this));
        // Picks the rewind and forward icons for the saved step index; onFastTimeChange repeats
        // this when the setting changes.
        updateOrientationIcons(SettingsManager.getInstance().getFastForwardTime());

        // Themes the overlay at construction so the "playSeekBar" tag gets the accent color before
        // first display.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        continuePlayView = findViewById(ViewIds.continuePlay);
        continuePlayView.setActivity(activity);
        continuePlayView.updateLayout();
        // controlsVisible is still false here, so the continue-play view starts with its 16 dp
        // bottom margin.
        updateContinuePlayMargin(isControlsVisible());
    }

    /**
     * Flips the stored index between 0 and 1, with any other value becoming 0, but advances only
     * the tapped switcher; the other catches up in showModeSwitcher when the orientation changes.
     */
    private void switchPlayMode(boolean isLandscape) {
        int value = SettingsManager.getInstance().getPlayTimeShowIndex();
        value = value == 0 ? 1 : 0;
        SettingsManager.getInstance().setPlayTimeShowIndex(value);
        if (isLandscape) {
            modeSwitcherLandscape.showNext();
        } else {
            modeSwitcher.showNext();
        }
    }

    /**
     * Shows one switcher and copies the displayed child from the other, so the chosen time mode
     * carries across rotation.
     */
    private void showModeSwitcher(boolean isLandscape) {
        modeSwitcherLandscape.setVisibility(isLandscape ? VISIBLE : GONE);
        modeSwitcher.setVisibility(isLandscape ? GONE : VISIBLE);
        if (isLandscape) {
            modeSwitcherLandscape.setDisplayedChild(modeSwitcher.getDisplayedChild());
        } else {
            modeSwitcher.setDisplayedChild(modeSwitcherLandscape.getDisplayedChild());
        }
    }

    /**
     * Re-anchors the seek bar inside the bottom ConstraintLayout. The sides are ConstraintSet
     * constants: 6 is START, 7 is END and 3 is TOP. Landscape puts the bar between the landscape
     * current time and mode switcher, and portrait runs it from the parent start to the speed
     * label.
     */
    private void updateLayoutConstraints(boolean isLandscape) {
        ConstraintSet set = new ConstraintSet();
        // Cloning first keeps every other constraint of the bottom panel; only the three seek-bar
        // connections are replaced.
        set.clone(bottomView);
        if (isLandscape) {
            set.connect(seekBar.getId(), 6, currentTimeViewLandscape.getId(), 7, 0);
            set.connect(seekBar.getId(), 7, modeSwitcherLandscape.getId(), 6, 0);
            set.connect(seekBar.getId(), 3, bottomView.getId(), 3, 0);
        } else {
            set.connect(seekBar.getId(), 6, bottomView.getId(), 6, 0);
            set.connect(seekBar.getId(), 7, speedView.getId(), 6, 0);
            set.connect(seekBar.getId(), 3, bottomView.getId(), 3, 0);
        }
        set.applyTo(bottomView);

        currentTimeViewLandscape.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        currentTimeView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        // Without PiP support both speed labels stay hidden whatever the orientation.
        if (!VersionCheck.isPipSupported()) {
            speedView.setVisibility(View.GONE);
            speedViewLandscape.setVisibility(View.GONE);
        } else {
            speedView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            speedViewLandscape.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        }

        showModeSwitcher(isLandscape);
    }


    /**
     * Reads the resource id at selectedIndex from two typed arrays, falling back to 0 when the
     * entry is missing, and recycles each array after use.
     */
    private void updateOrientationIcons(int selectedIndex) {
        TypedArray fastForwardArray = getResources().obtainTypedArray(ArrayIds.forwardIcons);
        forwardButton.setImageResource(fastForwardArray.getResourceId(selectedIndex, 0));
        fastForwardArray.recycle();

        TypedArray rewindArray = getResources().obtainTypedArray(ArrayIds.rewindIcons);
        rewindButton.setImageResource(rewindArray.getResourceId(selectedIndex, 0));
        rewindArray.recycle();
    }


    private void updateContinuePlayMargin(boolean visible) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) continuePlayView.getLayoutParams();
        // The margin is 0 while controls show and 16 dp otherwise, for example 32 px at density
        // 2.0.
        params.bottomMargin = visible ? 0 : DensityUtils.dp2px(activity, 16f);
        continuePlayView.setLayoutParams(params);
    }

    // Reports where the bottom controls sit so other overlays can keep clear of them
    private void updateScreenPosition(boolean visible, boolean delay, boolean important) {
        // Runs on the main thread; with delay true it waits 100 ms so the measurement is taken
        // after layout. Screen height 2000 and a panel top at y 1700 give screenTop 300;
        // bottomHeight is the bottom bar's height unless seeking, then 0.
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] locations = new int[2];
                bottomView.getLocationOnScreen(locations);
                screenTop = ScreenUtils.getScreenHeight(activity) - locations[1];
                bottomHeight = seeking ? 0 : findViewById(ViewIds.bottomBar).getHeight();
                AudioController.getInstance().dispatchCustomEvent(ControlsLayoutEvent.create(visible, bottomHeight, screenTop, important));
            }
        }, delay ? 100L : 0L);
    }

    /**
     * Used to choose which of the two speed labels showControls and unlockControls change.
     */
    private boolean isFullscreenAllowed() {
        return ScreenUtils.isFullscreenSupported(activity) && !activity.isInMultiWindowMode();
    }

    @Override
    public void onStopTracking(SeekBar2 seekBar) {
        // When isShuffle() is true, a drop point outside isInRange seeks to getRangeStart instead;
        // otherwise the drop point is used as is.
        if (PlaybackController.getInstance().isShuffle()) {
            if (PlaybackController.getInstance().isInRange(seekBar.getProgress())) {
                PlaybackController.getInstance().seekTo(seekBar.getProgress());
            } else {
                PlaybackController.getInstance().seekTo(PlaybackController.getInstance().getRangeStart());
            }
        } else {
            PlaybackController.getInstance().seekTo(seekBar.getProgress());
        }
        // The preview is moved to the final thumb position and then hidden.
        if (controller != null) {
            controller.updateSeekPreview(seekBar.getThumbCenter());
            controller.setSeekPreviewVisible(false);
        }
        // Only a seek that went through showControls hides the bottom bar again via onSeekEnded.
        if (seeking) {
            onSeekEnded(true);
        }
    }

    public void showSeekInfo() {
        seekInfoLayout.setVisibility(View.VISIBLE);
        // Shows the remaining time, duration minus progress, for example 600000 - 150000 = 450000
        // ms.
        seekTimeView.setText(TimeFormatter.formatShortDuration(PlaybackController.getInstance().getCurrentMusic().getDuration() - PlaybackController.getInstance().getProgress()));
    }

    public void updateSeekInfo(int direction, long offset) {
        // The panel shows only when direction is 0; any other value hides it while the text is
        // still updated.
        seekInfoLayout.setVisibility(direction == 0 ? View.VISIBLE : View.GONE);
        seekTimeView.setText(TimeFormatter.formatShortDuration(offset));
    }

    @Override
    public void onStartTracking(SeekBar2 seekBar) {
        if (controller != null) {
            controller.setSeekPreviewVisible(true);
            controller.updateSeekPreview(seekBar.getThumbCenter());
        }
    }

    /**
     * When hasController() is true, the unlock button and bottom bar toggle together, keyed on the
     * unlock button's visibility rather than controlsVisible, and the 3 second hide starts only
     * while playing. The second block acts only when hasController() is false, showing all
     * controls when hidden and hiding them when shown.
     */
    public void toggleControls() {
        if (hasController()) {
            if (unlockButton.getVisibility() == View.VISIBLE) {
                unlockButton.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                updateScreenPosition(false, false, false);
                notifyControlVisibility(false);
                displayView.setVisibility(View.VISIBLE);
                removeCallbacks(hideControlsRunnable);
                updateContinuePlayMargin(false);
            } else {
                unlockButton.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                displayView.setVisibility(View.GONE);
                updateScreenPosition(true, false, false);
                notifyControlVisibility(true);
                if (PlaybackController.getInstance().isPlaying()) {
                    postDelayed(hideControlsRunnable, 3000L);
                }
                updateContinuePlayMargin(true);
            }
        }
        if (!controlsVisible) {
            if (!hasController()) {
                SeekBarThemer.setStatusBarVisible(activity, false);
                showAllControls(true);
            }
        } else if (!hasController()) {
            SeekBarThemer.setStatusBarVisible(activity, true);
            hideControls(true);
        }
    }

    /**
     * Does nothing unless isShuffle() is true; then the controller must be set.
     */
    public void notifyControlVisibility(boolean visible) {
        if (PlaybackController.getInstance().isShuffle()) {
            controller.setABViewVisible(visible);
        }
    }

    public void onSeekGesture(MotionEvent event, float speed) {
        // Puts the seek bar in drag mode with the current track's duration, shows the controls if
        // hidden, then feeds the event and speed to the bar.
        seekBar.setDragMode(true, PlaybackController.getInstance().getCurrentMusic().getDuration());
        if (!isControlsVisible()) {
            showControls(true);
        }
        seekBar.handleTrackballMove(event, speed);
    }

    public void updateSeekBarLayout() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        int padding = DensityUtils.dp2px(activity, 16f);
        // With hasController() true the bar is thin and thumbless: 48 dp tall when it has tag
        // points and 12 dp otherwise, with 16 dp side padding. Otherwise it is 48 dp with a thumb
        // and 10 dp padding on all sides, for example 144 px tall at density 3.
        if (hasController()) {
            params.height = seekBar.hasTagPoints() ? DensityUtils.dp2px(activity, 48f) : DensityUtils.dp2px(activity, 12f);
            seekBar.setPadding(padding, 0, padding, 0);
            seekBar.setDrawThumb(false);
            bufferBar.setPadding(padding, 0, padding, 0);
        } else {
            seekBar.setDrawThumb(true);
            params.height = DensityUtils.dp2px(activity, 48f);
            padding = DensityUtils.dp2px(activity, 10f);
            seekBar.setPadding(padding, padding, padding, padding);
            bufferBar.setPadding(padding, padding, padding, padding);
        }
        seekBar.setLayoutParams(params);
        // The buffer bar takes the seek bar's height so the two tracks stay stacked.
        ConstraintLayout.LayoutParams bufferParams = (ConstraintLayout.LayoutParams) bufferBar.getLayoutParams();
        bufferParams.height = params.height;
        bufferBar.setLayoutParams(bufferParams);
    }

    @Override
    public void onTouchStep(View view, int seekCount) {
        int stepIndex = SettingsManager.getInstance().getFastForwardTime();
        // The step length in seconds comes from an int array at the saved index, which must be a
        // valid index of that array.
        int delaySeconds = getResources().getIntArray(ArrayIds.seekStepSeconds)[stepIndex];
        if (view.getId() == ViewIds.rewind) {
            // While a range is active, the seek target is clamped to its bounds
            int startPosition = PlaybackController.getInstance().isShuffle() ? PlaybackController.getInstance().getRangeStart() : 0;
            // The target is progress minus seconds × 1000 × count, clamped. For example, a 10 s
            // step, count 3 and progress 20000 ms give -10000, clamped to 0, which shows the start
            // toast and seeks to 0.
            int targetTime = Math.max(startPosition, PlaybackController.getInstance().getProgress() - delaySeconds * 1000 * seekCount);
            // Hitting zero gives the start-reached toast only outside a range. Inside a range,
            // landing on the range start resets the seek step count to 0 instead.
            if (targetTime == 0 && !PlaybackController.getInstance().isShuffle()) {
                ToastUtils.showToast(activity, StringRes.seekStartReached);
            } else if (targetTime == startPosition && PlaybackController.getInstance().isShuffle()) {
                if (controller != null) {
                    controller.seekStep(false, 0);
                }
            } else {
                if (controller != null) {
                    controller.seekStep(false, seekCount);
                }
            }
            PlaybackController.getInstance().seekTo(targetTime);
        } else if (view.getId() == ViewIds.forward) {
            int endPosition = PlaybackController.getInstance().isShuffle() ? PlaybackController.getInstance().getRangeEnd() : mediaItem.getDuration();
            // The target is progress plus the step, clamped. For example, duration 100000,
            // progress 95000 and a 10 s step give 105000, clamped to 100000, which equals the
            // duration and takes the branch below.
            int targetTime = Math.min(endPosition, PlaybackController.getInstance().getProgress() + delaySeconds * 1000 * seekCount);
            // Reaching the full duration seeks to one millisecond before the end instead of to the
            // end itself. The method then returns, so the seek step is not updated on this path.
            if (targetTime == mediaItem.getDuration()) {
                // The end toast is skipped only when AudioModeUtil.modeIndex returns 3 for the
                // queue state.
                if (AudioModeUtil.modeIndex(PlaybackController.getInstance().getQueueState()) != 3) {
                    ToastUtils.showToast(activity, StringRes.seekEndReached);
                }
                PlaybackController.getInstance().seekTo(mediaItem.getDuration() - 1);
                return;
            }
            // At the range end no seek is issued; only the seek step is reset with a count of 0.
            if (targetTime == endPosition && PlaybackController.getInstance().isShuffle()) {
                if (controller != null) {
                    controller.seekStep(true, 0);
                }
            } else {
                if (controller != null) {
                    controller.seekStep(true, seekCount);
                }
                PlaybackController.getInstance().seekTo(targetTime);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch reaching the overlay first updates the auto-hide timer, and then normal
        // dispatch still delivers it to the children.
        onTouchForAutoHide(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * One shared instance is posted and removed at every site, so removeCallbacks cancels any
     * pending hide. It shows the status bar and hides the controls with animation.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            SeekBarThemer.setStatusBarVisible(activity, true);
            hideControls(true);
        }
    };

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public View getRightView() {
        return rightView;
    }

    public SeekBar2 getSeekBar() {
        return seekBar;
    }

    public FrameLayout getThumbViewParent() {
        // Looked up on each call rather than kept in a field.
        return findViewById(ViewIds.thumbContainer);
    }

    public View getTopView() {
        return topView;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Claims only the "buffer_bar" tag by returning true, even when the view is not a SeekBar2
        // and no drawable is set; other tags return false.
        if ("buffer_bar".equals(tag)) {
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(
                        DrawableUtils.createProgressDrawable(0, Color.GRAY, 4));
            }
            return true;
        }
        return false;

    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public boolean isControlsShowing() {
        return isControlsVisible();
    }

    public void showControls() {
        showControls(false);
    }

    /** The video menu (VideoMenuFragment) closed: the controls it hid come back. */
    public void onMenuDismissed() {
        showControls(false);
    }

    /**
     * Makes the bottom bar visible and animates it in only when afterUnlock is true and no seek is
     * already in progress. The seek bar is enabled only when hasController() is false. It then
     * hides one speed label, the center panel and the display view, and reports the position.
     */
    public void showControls(boolean afterUnlock) {
        if (bottomView.getVisibility() == View.GONE) {
            bottomView.setVisibility(View.VISIBLE);
        }

        if (!seeking && afterUnlock) {
            touchHelper.showBottomView();
        }
        seekBar.setEnabled(!hasController());

        updateSeekBarLayout();

        // Set after the check above, so the first call may animate and repeated calls do not.
        seeking = true;
        if (isFullscreenAllowed()) {
            speedViewLandscape.setVisibility(View.GONE);
        } else {
            speedView.setVisibility(View.GONE);
        }
        centerView.setVisibility(View.GONE);
        if (displayView != null) {
            displayView.setVisibility(View.GONE);
        }
        updateScreenPosition(true, false, false);
    }

    public void cancelHideControls() {
        if (hideControlsRunnable != null) {
            removeCallbacks(hideControlsRunnable);
        }
    }

    // The names VideoPlayController uses for the controls.
    public boolean isControllerShown() {
        return isControlsVisible();
    }

    public void showController(boolean animate) {
        showAllControls(animate);
    }

    public void hideController(boolean animate) {
        hideControls(animate);
    }

    public void cancelAutoHide() {
        cancelHideControls();
    }

    /** Starts the 3 second auto-hide again; the flag is not used by this overlay. */
    public void restartHideTimer(boolean flag) {
        removeCallbacks(hideControlsRunnable);
        postDelayed(hideControlsRunnable, 3000L);
    }

    public void toggleController() {
        toggleControls();
    }

    public void updateViews() {
        updateSeekBarLayout();
    }

    /** A horizontal swipe on the video drags the seek bar; lifting the finger seeks. */
    public void updateSeekIndicator(MotionEvent event, float offset) {
        onSeekGesture(event, offset);
    }

    /**
     * Dragging means the seek bar is pressed.
     */
    public boolean isDragging() {
        return seekBar.isPressed();
    }

    public void finishDrag(MotionEvent event) {
        // Passes the closing event with speed 0 so the bar finishes the drag without moving
        // further.
        seekBar.handleTrackballMove(event, 0.0F);
    }

    public void updateProgress(int progress, boolean fromUser) {
        // With fromUser true this needs controller and mediaItem set, since onProgressChanged uses
        // both.
        onProgressChanged(seekBar, progress, fromUser);
    }

    public void hideControls(boolean hideBottom) {
        // true animates all panels away through the animator. false hides them at once, hides the
        // unlock button while hasController() is true, and sets the continue-play margin. Both
        // paths then hide the controls, stop the timer and send a ControlsLayoutEvent with zero
        // height and top.
        if (hideBottom) {
            touchHelper.hideAll();
        } else {
            topView.setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);

            if (hasController()) {
                unlockButton.setVisibility(View.GONE);
            }
            updateContinuePlayMargin(false);
        }

        SeekBarThemer.setStatusBarVisible(activity, true);
        notifyControlVisibility(false);
        controlsVisible = false;
        removeCallbacks(hideControlsRunnable);
        if (displayView != null) {
            displayView.setVisibility(View.VISIBLE);
        }
        AudioController.getInstance().dispatchCustomEvent(ControlsLayoutEvent.create(false, 0, 0, false));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays the current playback state through the handlers with freshly built events, so
        // the overlay matches playback before any event arrives. The media item and seek-bar max
        // are set before the progress is applied.
        AudioController.getInstance().addListener(this);
        onMediaPrepared(MediaItemSelection.create(PlaybackController.getInstance().getCurrentMusic(), false));
        onMusicProgressChanged(IndexBox.create(PlaybackController.getInstance().getProgress()));
        if (activity.isPlayAsAudio()) {
            // The play/pause state is replayed only when the activity plays as audio.
            onMusicStateChanged(ModeState.create(PlaybackController.getInstance().isPlaying(), 1));
        }
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(CountBox.create(AudioFocusHelper.getInstance().getVolume()));
        // Uses the saved speed when speed saving is on, otherwise the player's current speed;
        // onMediaItemChange uses the same choice.
        onSpeedChanged(RatioBox.create(SettingsManager.getInstance().isPlaySpeedSaved() ? SettingsManager.getInstance().getPlaySpeed() : PlaybackController.getInstance().getPlaybackSpeed()));
        EventBus.getDefault().register(this);
        // The overlay starts hidden, without animation, after each attach.
        hideControls(false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View clickedView) {
        // While the controls are hidden and hasController() is false, any click only shows them
        // and returns, so a hidden button cannot act.
        if (!controlsVisible && !hasController()) {
            toggleControls();
            return;
        }

        int viewId = clickedView.getId();
        if (viewId == ViewIds.back) {
            activity.finish();
        } else if (viewId == ViewIds.menu) {
            // Controls are hidden before the menu fragment opens; onMenuDismissed shows them
            // again.
            hideControls(true);
            activity.openFragment(new VideoMenuFragment(), true);
            SeekBarThemer.setStatusBarVisible(activity, true);
        } else if (viewId == ViewIds.unlock) {
            if (controller != null) {
                controller.setLocked(false, true);
            }
            SeekBarThemer.setStatusBarVisible(activity, false);
        } else if (viewId == ViewIds.lock) {
            // Locking waits 100 ms before telling the controller.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        controller.setLocked(true, true);
                    }
                    SeekBarThemer.setStatusBarVisible(activity, true);
                }
            }, 100L);
        } else if (viewId == ViewIds.orientation) {
            int orientationMode = SettingsManager.getInstance().getScreenOrientation();
            // Cycles the stored mode 0 to 2 to 1 to 0, requesting sensor landscape, sensor
            // portrait and full sensor in turn with a matching icon and toast; any other stored
            // value does nothing.
            if (orientationMode == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                SettingsManager.getInstance().setScreenOrientation(2);
                orientationButton.setImageResource(DrawableRes.orientationLandscapeIcon);
                ToastUtils.showToast(activity, StringRes.landscapeModeHint);
            } else if (orientationMode == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                SettingsManager.getInstance().setScreenOrientation(0);
                orientationButton.setImageResource(DrawableRes.autoRotateIcon);
                ToastUtils.showToast(activity, StringRes.autoRotateHint);
            } else if (orientationMode == 2) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                SettingsManager.getInstance().setScreenOrientation(1);
                orientationButton.setImageResource(DrawableRes.portraitIcon);
                ToastUtils.showToast(activity, StringRes.portraitModeHint);
            }
        } else if (viewId == ViewIds.screenshot) {
            if (controller != null) {
                controller.takeScreenshot(mediaItem);
            }
        } else if (viewId == ViewIds.playMode) {
            // Advances the display mode and wraps at the icon count, for example 7 becomes 8 and
            // then 0, before saving and applying it.
            int modeIndex = activity.getDisplayMode() + 1;
            if (modeIndex >= playModeIcons.length) {
                modeIndex = 0;
            }
            SettingsManager.getInstance().setAspectRatio(modeIndex);
            activity.applyDisplayMode(modeIndex, true, true);
        } else if (viewId == ViewIds.speed || viewId == ViewIds.speedLandscape) {
            if (controller != null) {
                controller.showSpeedPanel();
            }
        } else if (viewId == ViewIds.mute) {
            // Toggles the button's selected state and passes the new state to setPlayingState.
            clickedView.setSelected(!clickedView.isSelected());
            PlaybackController.getInstance().setPlayingState(clickedView.isSelected());
        } else if (viewId == ViewIds.previous) {
            // Clicks closer than 1000 ms apart are ignored, and a queue of one track or fewer
            // shows a toast instead of skipping.
            if (ClickUtils.canClick(1000L)) {
                if (PlaybackController.getInstance().getQueueSize() <= 1) {
                    ToastUtils.showToast(activity, StringRes.noPreviousTrack);
                } else {
                    PlaybackController.getInstance().playPrevious();
                }
            }
        } else if (viewId == ViewIds.playPause) {
            // Pausing cancels the auto-hide and resuming schedules it, so the controls stay while
            // paused.
            if (PlaybackController.getInstance().isPlaying()) {
                PlaybackController.getInstance().pausePlayback();
                removeCallbacks(hideControlsRunnable);
            } else {
                PlaybackController.getInstance().resumePlayback();
                postDelayed(hideControlsRunnable, 3000L);
            }
        } else if (viewId == ViewIds.next) {
            if (ClickUtils.canClick(1000L)) {
                if (PlaybackController.getInstance().getQueueSize() <= 1) {
                    ToastUtils.showToast(activity, StringRes.noNextTrack);
                } else {
                    PlaybackController.getInstance().playNext();
                }
            }
        } else if (viewId == ViewIds.panelFour) {
            if (controller != null) {
                controller.showEqualizerPanel();
            }
        } else if (viewId == ViewIds.floatWindow) {
            // The float window opens only after the overlay permission check passes; otherwise the
            // permission dialog is shown.
            if (FloatWindowPermissionHelper.checkOverlayPermission(activity)) {
                PlaybackController.getInstance().showFloating(true);
            } else {
                FloatWindowPermissionHelper.showFloatWindowPermissionDialog(activity, true);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Multi-window counts as portrait even on a landscape screen, and a null configuration
        // counts as landscape unless in multi-window. In portrait the rewind and forward buttons
        // are hidden.
        boolean isPortrait = (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) || activity.isInMultiWindowMode();
        rewindButton.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        forwardButton.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        updateLayoutConstraints(!isPortrait);
        // Reports the layout as important because the rotation moved the bottom panel.
        updateScreenPosition(controlsVisible, false, true);
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof BufferingEvent) {
            int bufferPercent = ((BufferingEvent) event).getPercent();
            // Buffer values above 95 snap to 100, for example 97 becomes 100 while 95 stays.
            if (bufferPercent > 95) {
                bufferPercent = 100;
            }
            bufferBar.setProgress(bufferPercent);
        } else if (event instanceof PlaybackEvent) {
            // A playback event restarts the 3 second hide only while the controls are visible.
            if (isControlsVisible()) {
                removeCallbacks(hideControlsRunnable);
                postDelayed(hideControlsRunnable, 3000L);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the two registrations made in onAttachedToWindow.
        AudioController.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFastTimeChange(FastForwardChangeEvent state) {
        updateOrientationIcons(SettingsManager.getInstance().getFastForwardTime());
    }

    @Subscribe
    public void onMediaItemChange(ItemHolder change) {
        // On a new media item the seek preview is refreshed and the speed label set again. When
        // speed saving is off, the player's speed is also passed to the controller.
        if (controller != null) {
            controller.refreshSeekPreview();
        }
        onSpeedChanged(RatioBox.create(SettingsManager.getInstance().isPlaySpeedSaved() ? SettingsManager.getInstance().getPlaySpeed() : PlaybackController.getInstance().getPlaybackSpeed()));
        if (!SettingsManager.getInstance().isPlaySpeedSaved() && controller != null) {
            controller.setSpeed(PlaybackController.getInstance().getPlaybackSpeed());
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaItemSelection mediaChange) {
        // Sets the media item and the seek-bar max, then picks the starting position for the bar
        // and labels.
        mediaItem = mediaChange.getItem();
        seekBar.setMax(mediaItem.getDuration());
        int start = 0;
        int progress = mediaItem.getLastPosition();
        // The bar starts at the saved last position unless the resume setting is 1 or the position
        // is not below the duration. For example, duration 600000 with last position 120000 starts
        // at 120000, while last position 600000 starts at 0.
        if (SettingsManager.getInstance().getResumePlayVideo() != 1 && progress < mediaItem.getDuration()) {
            start = progress;
        }
        seekBar.setProgress(start);
        currentTimeView.setText(TimeFormatter.formatShortDuration(start));
        durationView.setText(TimeFormatter.formatShortDuration(mediaChange.getItem().getDuration()));
        durationViewLandscape.setText(durationView.getText());
        titleView.setText(EditTextUtil.getDisplayName(mediaItem));
    }

    @Subscribe
    public void onMusicProgressChanged(IndexBox progressChange) {
        // Progress is ignored while the seek bar is pressed, so playback updates do not pull the
        // thumb from under the finger.
        if (!seekBar.isPressed()) {
            int newProgress = progressChange.getIndex();
            seekBar.setProgress(newProgress);
        }
    }

    @Subscribe
    public void onMusicStateChanged(ModeState stateChange) {
        // The button's selected state follows stateChange.isShuffled().
        playPauseButton.setSelected(stateChange.isShuffled());
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromTouch) {
        // The controller's preview shows only for touch changes; time labels update for every
        // change.
        if (fromTouch) {
            controller.showSeekPreview(mediaItem, progress);
            controller.updateSeekPreview(seekBar.getThumbCenter());
        }
        currentTimeView.setText(TimeFormatter.formatShortDuration(progress));
        currentTimeViewLandscape.setText(currentTimeView.getText());
        // Remaining time is duration minus progress with a leading "-", for example 300000 and
        // 120000 give "-" plus the formatted 180000.
        remainTimeView.setText("-" + TimeFormatter.formatShortDuration(mediaItem.getDuration() - progress));
        remainTimeViewLandscape.setText("-" + TimeFormatter.formatShortDuration(mediaItem.getDuration() - progress));
    }

    @Subscribe
    public void onSpeedChanged(RatioBox speedChange) {
        if (speedView != null) {
            // The label reads the ratio followed by "X"; the landscape label copies the portrait
            // text, so speedView must be set for it to get the value.
            speedView.setText(speedChange.getRatio() + "X");
        }
        if (speedViewLandscape != null) {
            speedViewLandscape.setText(speedView.getText());
        }
    }

    public void onThemeChanged(Theme theme) {
        // Walks the overlay's views with an anonymous applier. The "playSeekBar" tag gets a 4 dp
        // progress drawable and a thumb overlay in the accent color, and it returns false for
        // every tag.
        ThemeManager.getInstance().apply(this, new ThemeApplier() {
            @Override
            public boolean interpretTag(Theme theme, Object tag, View view) {
                if ("playSeekBar".equals(tag)) {
                    int accentColor = theme.getAccentColor();
                    int barHeight = DensityUtils.dp2px(view.getContext(), 4.0F);
                    SeekBar2 seekBar = (SeekBar2) view;
                    seekBar.setProgressDrawable(
                            DrawableUtils.createProgressDrawable(1308622847, accentColor, barHeight));
                    seekBar.setThumbOverlayColor(ColorStateList.valueOf(accentColor));
                }
                return false;
            }
        });
    }

    @Subscribe
    public void onVolumeChanged(CountBox volumeChange) {
        // Mute shows selected when isVolumeDefault() is true or the volume count is 0.
        muteButton.setSelected(
                PlaybackController.getInstance().isVolumeDefault() || volumeChange.getCount() == 0);
    }

    protected void onTouchForAutoHide(MotionEvent event) {
        // Touch-down cancels animations and the pending hide so the controls stay while a finger
        // is down. Up or cancel schedules a new 3 second hide, and moves change nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchHelper.cancelAnimations();
            removeCallbacks(hideControlsRunnable);
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(hideControlsRunnable);
            postDelayed(hideControlsRunnable, 3000L);
        }
    }

    public void onSeekEnded(boolean isVisible) {
        // The bottom bar animates away only when a seek was in progress and isVisible is true. The
        // seek bar is still re-enabled, the flag cleared, the bottom bar hidden and a hidden
        // position reported.
        if (seeking && isVisible) {
            touchHelper.hideBottomView();
        }
        seekBar.setEnabled(true);
        seeking = false;
        SeekBarThemer.setStatusBarVisible(activity, true);
        if (bottomView.getVisibility() == View.VISIBLE) {
            bottomView.setVisibility(View.GONE);
        }
        updateScreenPosition(false, false, false);
    }

    public boolean hasController() {
        // True only when a controller is set and its isLocked() returns true.
        if (controller != null) {
            return controller.isLocked();
        }
        return false;
    }

    public void setController(VideoPlayController videoPlayController) {
        controller = videoPlayController;
    }

    public void setDisplayView(VideoDisplayView view) {
        displayView = view;
    }

    /**
     * Uses hasController(), not the parameter, for the background and the branch, so the
     * controller's lock state must be updated before this call. Stored orientation mode 0 is
     * pinned to the current orientation while locked and returns to sensor rotation on unlock.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean locked) {
        unlockButton.setVisibility(locked ? View.VISIBLE : View.GONE);
        touchHelper.clearAnimations();

        topView.setVisibility(locked ? View.GONE : View.VISIBLE);
        rightView.setVisibility(locked ? View.GONE : View.VISIBLE);
        leftView.setVisibility(locked ? View.GONE : View.VISIBLE);
        findViewById(ViewIds.overlayBackground).setBackground(hasController()
                ? new ColorDrawable(0)
                : DrawableCache.getDrawable(getContext(), DrawableRes.lockBackground));

        if (hasController()) {
            showControls(false);
        } else {
            unlockControls(false);
            SeekBarThemer.setStatusBarVisible(activity, false);
        }
        if (SettingsManager.getInstance().getScreenOrientation() == 0) {
            if (locked) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    public void setVideoBookmarks(List<VideoBookmark> bookmarks) {
        // Bookmarks become tag points on the seek bar, which makes updateSeekBarLayout use the 48
        // dp height while hasController() is true.
        seekBar.setTagPoints(bookmarks);
    }

    public void unlockControls(boolean isVisible) {
        // Acts only while seeking is set. It restores the speed label, center panel, flag, layout
        // and seek bar, and the display view ends visible only when isVisible is true.
        if (seeking) {
            seeking = false;

            if (isFullscreenAllowed()) {
                speedViewLandscape.setVisibility(VersionCheck.isPipSupported() ? View.VISIBLE : View.GONE);
            } else {
                speedView.setVisibility(VersionCheck.isPipSupported() ? View.VISIBLE : View.GONE);
            }

            centerView.setVisibility(View.VISIBLE);
            controlsVisible = true;
            updateSeekBarLayout();
            if (displayView != null) {
                displayView.setVisibility(View.VISIBLE);
            }
            seekBar.setEnabled(true);
            if (displayView != null) {
                displayView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
            updateScreenPosition(true, false, false);
        }
    }

    /**
     * index must be within 0..7; the hint is shown only when requested and a controller is set.
     */
    public void setPlayModeIcon(int index, boolean showHint) {
        if (playModeButton != null) {
            playModeButton.setImageResource(playModeIcons[index]);
            if (showHint && controller != null) {
                controller.showHint(activity.getString(playModeNames[index]));
            }
        }
    }

    public void showAllControls(boolean show) {
        // Panel visibility changes and the optional animation run only when the controls are
        // hidden. The flag, layout, timer restart while playing, hidden display view, margin and
        // the 100 ms delayed position report run on every call.
        if (!controlsVisible) {
            setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);

            if (isFullscreenAllowed()) {
                speedViewLandscape.setVisibility(VersionCheck.isPipSupported() ? View.VISIBLE : View.GONE);
            } else {
                speedView.setVisibility(VersionCheck.isPipSupported() ? View.VISIBLE : View.GONE);
            }

            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            notifyControlVisibility(true);

            if (show) {
                touchHelper.showAll();
            }
        }

        controlsVisible = true;
        updateSeekBarLayout();
        touchHelper.cancelAnimations();
        removeCallbacks(hideControlsRunnable);
        if (PlaybackController.getInstance().isPlaying()) {
            postDelayed(hideControlsRunnable, 3000L);
        }
        if (displayView != null) {
            displayView.setVisibility(View.GONE);
        }

        updateContinuePlayMargin(true);
        updateScreenPosition(true, true, false);
    }

    public void resumeContinuePlay() {
        // The continue-play prompt shows only when the activity did not come from the float window
        // and the resume setting is 2.
        if (activity != null && !activity.isFromFloat() && SettingsManager.getInstance().getResumePlayVideo() == 2) {
            continuePlayView.show();
        }
    }
}
