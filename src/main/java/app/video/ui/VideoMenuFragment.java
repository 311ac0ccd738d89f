/*
 * Builds and drives an overlay menu for the video player. setupLayout inflates the menu content
 * into the fragment's root view, sizes the panel by orientation, and wires these controls: toggle
 * rows, a four-column option grid, brightness and volume bars and three single-select groups. Each
 * control is seeded from the playback singletons and the hosting VideoPlayActivity. Clicks and
 * selections write back to those same objects, and most actions close the menu through
 * onBackPressed. The volume bar spans twice the system maximum, and its upper half drives a volume
 * boost instead of the system volume.
 */
package app.video.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.mediaplayer.view.commen.VolumeSeekBar;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import app.playback.action.ActionParams;
import app.audio.effect.VolumeController;
import video.overlay.BrightnessOverlay;
import language.LanguageNames;
import util.MediaUiUtils;
import app.dialog5.ModeDialogFragment;
import app.dialog2.MediaInfoDialog;
import app.playmode.AudioEffect2;
import app.playmode.AudioModeUtil;
import app.state3.CountBox;
import app.playback.AudioFocusHelper;
import app.playback.PlaybackController;
import app.playback.SleepTimer;
import app.player.AudioTrackInfo;
import app.player.PlaybackRouter;
import app.player.SurfaceTarget;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import resources.ResourceIds;
import app.resources.StringRes;
import app.music.util.SeekBarThemer;
import app.music.util.SettingsManager;
import theme.Theme;
import theme.ThemeManager;
import trackdialog.AudioTrackDialog;
import util.BundleUtil;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.ScreenUtils;
import util.StringUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import android.view.Gravity;

public class VideoMenuFragment extends BaseFragment implements View.OnClickListener, SeekBar2.OnSeekBarChangeListener, SingleSelectGroup.OnSingleSelectListener, VolumeSeekBar.OnVolumeChangeListener {
    /**
     * Read once when the class loads; it is both the system maximum and the bar value above which
     * the volume bar turns into a boost control.
     */
    private static final int volumeLevels = AudioFocusHelper.getInstance().getMaxVolume();
    /**
     * Starts at -1 so that the first setupLayout call always builds the views, whatever the
     * orientation.
     */
    private int currentOrientation = -1;
    private ScrollView scrollView;
    private OptionAdapter adapter;
    private RecyclerView optionList;
    private SeekBar2 seekBar;
    private VolumeSeekBar volumeSeekBar;
    private SingleSelectGroup repeatGroup;
    private SingleSelectGroup aspectGroup;
    private SingleSelectGroup playModeGroup;
    /**
     * Integer division, so a maximum of 15 gives a step of 1 and a maximum of 10 gives 0.
     * setupLayout raises 0 to 1 so adjustVolume still moves the bar.
     */
    private int volumeStep = volumeLevels / 15;
    /**
     * fullCount equals the length of labelIds and iconIds, and shortCount equals the length of the
     * short arrays; OptionAdapter returns one of these two as its item count.
     */
    private final int fullCount = 8;
    private final int shortCount = 3;
    /**
     * labelIds and iconIds are parallel arrays indexed by grid position. OptionHolder.onClick
     * picks its action from iconIds[position], so both arrays must keep the same order.
     */
    private final int[] labelIds = new int[]{StringRes.labelPlayBackground, StringRes.labelLockControls, StringRes.labelShowOverlay, StringRes.labelHideOverlay, StringRes.labelAudioTrack,
            StringRes.labelActions, StringRes.labelMediaInfo, StringRes.labelFavourite};
    private final int[] iconIds = new int[]{DrawableRes.iconPlayBackground, DrawableRes.iconLockControls, DrawableRes.iconShowOverlay, DrawableRes.iconHideOverlay,
            DrawableRes.iconAudioTrack, DrawableRes.iconActions, DrawableRes.iconMediaInfo, DrawableRes.iconFavourite};
    /**
     * The short arrays are the first three entries of the full ones, so onClick, which always
     * reads iconIds, still matches what the short grid displays.
     */
    private final int[] shortLabelIds = new int[]{StringRes.labelPlayBackground, StringRes.labelLockControls, StringRes.labelShowOverlay};
    private final int[] shortIconIds = new int[]{DrawableRes.iconPlayBackground, DrawableRes.iconLockControls, DrawableRes.iconShowOverlay};

    /**
     * Returns 4 for stop-after-current, 1, 2 or 3 for exactly 10, 30 or 60 minutes, 5 for any
     * other positive time (45 minutes gives 5) and 0 when off. Here it only decides whether the
     * sleep row shows as selected.
     */
    private int getSleepTimerIndex() {
        if (PlaybackController.getInstance().isStopAfterCurrent()) {
            return 4;
        }
        int minutes = SleepTimer.getInstance().getDisplayMinutes();
        if (minutes == 10) {
            return 1;
        }
        if (minutes == 30) {
            return 2;
        }
        if (minutes == 60) {
            return 3;
        }
        return minutes > 0 ? 5 : 0;
    }

    private void setupLayout(int orientation) {
        ViewGroup viewGroup = (ViewGroup) this.rootView;
        // Returns early when the orientation is unchanged, so a repeated configuration change
        // without a rotation keeps the existing views and their state.
        if (viewGroup != null && this.currentOrientation != orientation) {
            if (this.volumeStep < 1) {
                this.volumeStep = 1;
            }
            viewGroup.findViewById(ResourceIds.menuOutside).setOnClickListener(this);
            this.currentOrientation = orientation;
            // Old content is cleared first so the inflate below adds exactly one fresh copy.
            // Inflating with a root attaches to it and returns the root, so later lookups on
            // inflate search the whole menu.
            viewGroup.removeAllViews();
            // 2 is the value of Configuration.ORIENTATION_LANDSCAPE.
            boolean isLandscape = this.currentOrientation == 2;
            View inflate = activity.getLayoutInflater().inflate(LayoutRes.videoMenuContent, viewGroup);
            FrameLayout frameLayout = viewGroup.findViewById(ResourceIds.menuPanel);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            if (isLandscape) {
                viewGroup.setBackground(activity.getResources().getDrawable(DrawableRes.menuBackgroundLandscape));
                frameLayout.setBackground(new ColorDrawable(0));
                // On a 1920x1080 screen the landscape panel is 1152 wide and 1080 tall, pinned to
                // the end edge with a 32dp margin.
                layoutParams.width = (int) (((double) ScreenUtils.getLongSide(activity)) * 0.6d);
                layoutParams.height = ScreenUtils.getShortSide(activity);
                layoutParams.rightMargin = DensityUtils.dpToPx(activity, 32.0f);
                layoutParams.gravity = GravityCompat.END;
            } else {
                viewGroup.setBackground(new ColorDrawable(0));
                frameLayout.setBackground(getResources().getDrawable(DrawableRes.menuPanelBackground));
                // In portrait the panel sits at the bottom, full short side wide and 60% of the
                // long side tall.
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = ScreenUtils.getShortSide(activity);
                layoutParams.height = (int) (((float) ScreenUtils.getLongSide(activity)) * 0.6f);
            }
            frameLayout.setLayoutParams(layoutParams);
            this.scrollView = inflate.findViewById(ResourceIds.menuScroll);
            inflate.findViewById(ResourceIds.menuPanel).setOnClickListener(this);
            inflate.findViewById(ResourceIds.menuClose).setOnClickListener(this);
            boolean sleepTimerOn = false;
            // Each toggle row's selected state is set from the current activity or controller
            // state before its click listener is attached.
            ViewUtils.setSelected(inflate.findViewById(ResourceIds.controlsOption), getPlayActivity().isControlsVisible());
            inflate.findViewById(ResourceIds.controlsOption).setOnClickListener(this);
            ViewUtils.setSelected(inflate.findViewById(ResourceIds.shuffleOption), PlaybackController.getInstance().isShuffle());
            inflate.findViewById(ResourceIds.shuffleOption).setOnClickListener(this);
            ViewUtils.setSelected(inflate.findViewById(ResourceIds.fullFlagOption), getPlayActivity().isFlagged());
            inflate.findViewById(ResourceIds.fullFlagOption).setOnClickListener(this);
            // Any nonzero index, including stop-after-current, marks the sleep row as selected.
            if (getSleepTimerIndex() > 0) {
                sleepTimerOn = true;
            }
            ViewUtils.setSelected(inflate.findViewById(ResourceIds.sleepTimerOption), sleepTimerOn);
            inflate.findViewById(ResourceIds.sleepTimerOption).setOnClickListener(this);
            this.optionList = inflate.findViewById(ResourceIds.optionGrid);
            this.adapter = new OptionAdapter();
            // Four spans, orientation 1 (vertical), not reversed. Vertical scrolling is turned off
            // so that the outer ScrollView does the scrolling.
            this.optionList.setLayoutManager(new GridLayoutManager(this.activity, 4, 1, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            this.optionList.setAdapter(this.adapter);
            this.seekBar = inflate.findViewById(ResourceIds.brightnessSeekBar);
            this.seekBar.setOnSeekBarChangeListener(this);
            this.volumeSeekBar = inflate.findViewById(ResourceIds.volumeSeekBar);
            setVolumeLevel(CountBox.create(AudioFocusHelper.getInstance().getVolume()));
            this.volumeSeekBar.setOnSeekBarChangeListener(this);
            this.playModeGroup = inflate.findViewById(ResourceIds.playModeGroup);
            this.playModeGroup.setOnSingleSelectListener(this);
            // The bar maximum is twice the system maximum: values up to volumeLevels are system
            // volume, and values above it map to a boost from 0 to 1.
            this.volumeSeekBar.setMax(AudioFocusHelper.getInstance().getMaxVolume() * 2);
            // Brightness is a fraction from 0 to 1 scaled to the bar, so 0.5 on a bar with maximum
            // 100 gives 50.
            this.seekBar.setProgress((int) (((float) this.seekBar.getMax()) * BrightnessOverlay.getScreenBrightness(this.activity)));
            this.playModeGroup.setSelectIndex(getPlayActivity().getDisplayMode());
            this.repeatGroup = inflate.findViewById(ResourceIds.repeatGroup);
            this.repeatGroup.setOnSingleSelectListener(this);
            this.repeatGroup.setSelectIndex(getRepeatIndex());
            this.aspectGroup = inflate.findViewById(ResourceIds.aspectGroup);
            this.aspectGroup.setOnSingleSelectListener(this);
            this.aspectGroup.setSelectIndex(getPlayModeIndex());
        }
    }

    /**
     * Casts the host activity without checking, so the fragment must be hosted by a
     * VideoPlayActivity.
     */
    private VideoPlayActivity getPlayActivity() {
        return (VideoPlayActivity) this.activity;
    }

    /**
     * A stored play mode of -1 means none was set, so the mode the player is in is used: 1 while
     * muted, 0 with sound. Mode 1 maps to aspect index 0 (Mute) and every other mode maps to 1.
     */
    private int getPlayModeIndex() {
        MediaItem currentMusic = PlaybackRouter.getInstance().getCurrentItem();
        return (currentMusic.getPlayMode() == -1 ? (PlaybackController.getInstance().isVolumeDefault() ? 1 : 0) : currentMusic.getPlayMode())== 1 ? 0 : 1;
    }

    /**
     * Shuffle gives index 1. Otherwise count 0 gives 2, 1 gives 0 and 3 gives 4, while any other
     * count, including the -1 written for position 3 in onSelected, gives 3.
     */
    private int getRepeatIndex() {
        if (PlaybackController.getInstance().getQueueState().isShuffle()) {
            return 1;
        }
        switch (PlaybackController.getInstance().getQueueState().getCount()) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 3:
                return 4;
            default:
                return 3;
        }
    }


    @Override
    public void onStartTracking(SeekBar2 seekBar2) {
        // Stops the ScrollView from taking over the drag while the bar is tracked; onStopTracking
        // releases it.
        this.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTracking(SeekBar2 seekBar2) {
        this.scrollView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * At the system maximum the bar also shows the boost: with 15 levels and boost 0.4, the
     * progress is 15 + 6 = 21 of 30. Below the maximum the raw count is used and the boost is
     * ignored.
     */
    public void setVolumeLevel(CountBox volumeLevel) {
        if (volumeLevel.getCount() == volumeLevels) {
            this.volumeSeekBar.setProgress(volumeLevels + ((int) (((float) volumeLevels) * VolumeController.getInstance().getBoostLevel())));
        } else {
            this.volumeSeekBar.setProgress(volumeLevel.getCount());
        }
    }

    /**
     * Moves the bar by one volumeStep through the notifying setter, so the listener in
     * onProgressChanged applies the change. With a step of 1, raising from 14 gives 15.
     */
    public void adjustVolume(boolean raiseOrLower) {
        PlaybackController.getInstance().applyVolumeMode(raiseOrLower);
        int progress = this.volumeSeekBar.getProgress();
        this.volumeSeekBar.setProgressWithNotify(raiseOrLower ? progress + this.volumeStep : progress - this.volumeStep, true);
    }

    /**
     * position is set by bind, and onClick uses it to look up the action in iconIds.
     */
    public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        AppCompatImageView icon;
        TextView label;

        public OptionHolder(View view) {
            super(view);
            this.icon = view.findViewById(ResourceIds.optionIcon);
            this.label = view.findViewById(ResourceIds.optionLabel);
            view.findViewById(ResourceIds.optionDismiss).setOnClickListener(this);
            view.findViewById(ResourceIds.optionItem).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The dismiss button only closes the menu and runs no option.
            if (view.getId() == ResourceIds.optionDismiss) {
                VideoMenuFragment.this.activity.onBackPressed();
                return;
            }
            int iconRes = VideoMenuFragment.this.iconIds[this.position];
            if (iconRes == DrawableRes.iconPlayBackground) {
                // Background play switches rendering to an idle surface target and resumes
                // playback if it was paused.
                PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createIdle(), true);
                if (!PlaybackController.getInstance().isPlaying()) {
                    PlaybackController.getInstance().resumePlayback();
                }
            } else if (iconRes == DrawableRes.iconLockControls) {
                // Locking needs a current item that supports it; otherwise a toast is shown and
                // the menu stays open.
                if (PlaybackController.getInstance().getCurrentMusic() == null || !PlaybackController.getInstance().getCurrentMusic().supportsLock()) {
                    ToastUtils.showToast(VideoMenuFragment.this.activity, StringRes.notSupported);
                    return;
                }
                // The menu is closed before the activity is asked to lock its controls.
                VideoMenuFragment.this.activity.onBackPressed();
                VideoMenuFragment.this.getPlayActivity().lockVideoControls();
            } else if (iconRes == DrawableRes.iconShowOverlay) {
                VideoMenuFragment.this.activity.onBackPressed();
                VideoMenuFragment.this.getPlayActivity().showVideoOverlay();
            } else if (iconRes == DrawableRes.iconHideOverlay) {
                VideoMenuFragment.this.activity.onBackPressed();
                VideoMenuFragment.this.getPlayActivity().hideVideoOverlay();
            } else if (iconRes == DrawableRes.iconAudioTrack) {
                // The dialog list puts "off" at index 0 and then one entry per track, so track i
                // appears at index i + 1.
                List<String> datas = new ArrayList<>();
                AudioTrackInfo audioTrackInfo = PlaybackController.getInstance().getPlayerInfo();
                int audioTrackCount = audioTrackInfo.getTrackCount();
                if (audioTrackCount <= 0) {
                    ToastUtils.showToastText(VideoMenuFragment.this.activity, VideoMenuFragment.this.getString(StringRes.noAudioTrack));
                    return;
                }
                datas.add(VideoMenuFragment.this.activity.getString(StringRes.audioTrackOff));
                for (int i = 0; i < audioTrackCount; i++) {
                    String language = audioTrackInfo.getTrackLanguage(i);
                    String title = audioTrackInfo.getTrackTitle(i);
                    String languageName = LanguageNames.getInstance(VideoMenuFragment.this.activity).getDisplayName(language);
                    // A language that cannot be resolved to a display name is shown as "und".
                    if (languageName == null) {
                        languageName = "und";
                    }
                    // An untitled second track shows the audioTrackNumber string formatted with
                    // "2", followed directly by the language name. A titled track shows "title -
                    // language".
                    datas.add(StringUtils.isEmpty(title) ? VideoMenuFragment.this.activity.getString(StringRes.audioTrackNumber, "" + (i + 1)) + languageName : title + " - " + languageName);
                }
                // The list is stored under the key "datas" before the dialog is created with only
                // the selected index.
                BundleUtil.putData("datas", datas);
                int selectIndex = PlaybackRouter.getInstance().getCurrentItem().getAudioTrackIndex();
                // -100 means the item has no stored track choice, so the player's selected track
                // is used, shifted by one for the "off" entry.
                if (selectIndex == -100) {
                    selectIndex = audioTrackInfo.getSelectedPosition() + 1;
                }
                AudioTrackDialog.newInstance(selectIndex).show(VideoMenuFragment.this.activity.getSupportFragmentManager(), null);
            } else if (iconRes == DrawableRes.iconFavourite) {
                // A restricted item only gets a toast. The icon's selected state is refreshed only
                // when toggleFavourite returns true.
                if (PlaybackController.getInstance().getCurrentMusic().isRestricted()) {
                    ToastUtils.showToast(VideoMenuFragment.this.activity, StringRes.favouriteUnavailable);
                } else if (PlaybackController.getInstance().toggleFavourite(PlaybackController.getInstance().getCurrentMusic())) {
                    this.icon.setSelected(PlaybackController.getInstance().getCurrentMusic().isFavourite());
                }
            } else if (iconRes == DrawableRes.iconActions) {
                // Passes whether playback was running to setHideOverlay before pausing, then opens
                // ModeDialogFragment in mode 1 for the current item.
                VideoMenuFragment.this.getPlayActivity().setHideOverlay(PlaybackController.getInstance().isPlaying());
                PlaybackController.getInstance().pausePlayback();
                ModeDialogFragment.newInstance(1, new ActionParams().setItem(PlaybackController.getInstance().getCurrentMusic())).show(VideoMenuFragment.this.activity.getSupportFragmentManager(), null);
            } else if (iconRes == DrawableRes.iconMediaInfo) {
                // With no current item this branch does nothing.
                MediaItem mediaItem = PlaybackController.getInstance().getCurrentMusic();
                if (mediaItem != null) {
                    if (mediaItem.isRestricted()) {
                        ToastUtils.showToast(VideoMenuFragment.this.activity, StringRes.notSupported);
                    } else {
                        MediaInfoDialog.newInstance(mediaItem).show(VideoMenuFragment.this.activity.getSupportFragmentManager(), null);
                    }
                }
            }
        }

        void bind(int position) {
            this.position = position;
            // Media type 2 uses the three-entry arrays. The full list also marks position 7, the
            // favourite, as selected when the item is a favourite.
            if (PlaybackController.getInstance().getCurrentMusic().getMediaType() == 2) {
                this.icon.setImageResource(VideoMenuFragment.this.shortIconIds[this.position]);
                this.label.setText(VideoMenuFragment.this.shortLabelIds[this.position]);
            } else {
                this.icon.setImageResource(VideoMenuFragment.this.iconIds[this.position]);
                this.label.setText(VideoMenuFragment.this.labelIds[this.position]);
                if (position == 7) {
                    this.icon.setSelected(PlaybackController.getInstance().getCurrentMusic().isFavourite());
                }
            }
            // The favourite entry is hidden with GONE in the full list. Short-list positions 0 to
            // 2 never match it, so those rows stay visible.
            if (VideoMenuFragment.this.iconIds[this.position] == DrawableRes.iconFavourite) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class OptionAdapter extends RecyclerView.Adapter<OptionHolder> {
        @Override
        public int getItemCount() {
            // The count is worked out again on every call from the current item's media type.
            return PlaybackController.getInstance().getCurrentMusic().getMediaType() == 2 ? shortCount : fullCount;
        }

        @Override
        public void onBindViewHolder(OptionHolder optionHolder, int position) {
            // Positions outside the current count are skipped, so bind never indexes past the
            // arrays in use.
            if (position >= 0 && position < getItemCount()) {
                optionHolder.bind(position);
            }
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new OptionHolder(VideoMenuFragment.this.activity.getLayoutInflater().inflate(LayoutRes.videoMenuItem, viewGroup, false));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.videoMenuFragment;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Builds the menu for the orientation that is current when the view is created.
        setupLayout(this.activity.getResources().getConfiguration().orientation);
    }

    @Override
    public boolean onInterceptSelect(ViewGroup singleSelectGroup, View view, int position) {
        // Never intercepts, so every selection goes on to onSelected.
        return false;
    }

    @Override
    public void onSelected(ViewGroup singleSelectGroup, View view, int position) {
        if (singleSelectGroup.getId() == ResourceIds.playModeGroup) {
            // In the display-mode group, position 8 only closes the menu. Any other position is
            // applied to the activity and saved as the aspect ratio setting.
            if (position == 8) {
                this.activity.onBackPressed();
                return;
            }
            getPlayActivity().applyDisplayMode(position, true, false);
            SettingsManager.getInstance().setAspectRatio(position);
        } else if (singleSelectGroup.getId() == ResourceIds.repeatGroup) {
            // Positions 0 to 4 are the inverse of getRepeatIndex: the second argument passed to
            // AudioEffect2.create matches the count that getRepeatIndex reads back.
            if (position == 0) {
                PlaybackController.getInstance().setVideoMode(AudioEffect2.create(1, 1));
            } else if (position == 1) {
                PlaybackController.getInstance().setVideoMode(AudioEffect2.create(0, 1));
            } else if (position == 2) {
                PlaybackController.getInstance().setVideoMode(AudioEffect2.create(1, 0));
            } else if (position == 3) {
                PlaybackController.getInstance().setVideoMode(AudioEffect2.create(1, -1));
            } else if (position == 4) {
                // Position 4 shows its own toast through titleResFor and returns, so only one
                // toast appears; the other positions share the titleRes toast below.
                PlaybackController.getInstance().setVideoMode(AudioEffect2.create(1, 3));
                ToastUtils.showToast(this.activity, AudioModeUtil.titleResFor(PlaybackController.getInstance().getQueueState(), false));
                return;
            }
            ToastUtils.showToast(this.activity, AudioModeUtil.titleRes(PlaybackController.getInstance().getQueueState()));
        } else if (singleSelectGroup.getId() == ResourceIds.aspectGroup) {
            // Index 0 passes true, matching getPlayModeIndex, where aspect index 0 is the muted
            // mode.
            PlaybackController.getInstance().setPlayingState(position == 0);
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Only views tagged "select_view" are themed here: white when unselected and the
        // accent color when selected. Returning false leaves other tags to the default handling.
        if (!"select_view".equals(tag)) {
            return false;
        }
        // The TextView branch takes its accent color from ThemeManager's current theme, while the
        // ImageView branch uses the theme passed in.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ColorUtils.createStateList(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateList(Color.WHITE, theme.getAccentColor()));
        }
        return true;
    }

    @Override
    public void onProgressChanged(VolumeSeekBar myseekbar, int volumeLevel, boolean fromUser) {
        if (myseekbar.getId() == ResourceIds.volumeSeekBar) {
            // levels above the system maximum drive the volume boost
            if (volumeLevel > volumeLevels) {
                // With 15 levels and a bar value of 21, the system volume is set to 15 and the
                // boost to (21 - 15) / 15 = 0.4, then the boost is turned on.
                AudioFocusHelper.getInstance().setVolume(volumeLevels);
                VolumeController.getInstance().setBoostLevel(((float) (volumeLevel - volumeLevels)) / ((float) volumeLevels), true);
                VolumeController.getInstance().setBoostEnabled(true, true);
                return;
            }
            // The system volume is written only for user changes. The direction passed to
            // applyVolumeMode compares the new level with the current system volume.
            if (fromUser) {
                PlaybackController.getInstance().applyVolumeMode(volumeLevel > AudioFocusHelper.getInstance().getVolume());
                AudioFocusHelper.getInstance().setVolume(volumeLevel);
            }
            // At or below the maximum the boost is reset and turned off, whether or not the change
            // came from the user.
            VolumeController.getInstance().setBoostLevel(0.0f, true);
            VolumeController.getInstance().setBoostEnabled(false, true);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // All three close targets share this path: the menu closes, SeekBarThemer is applied with
        // false, and the overlay view, if present, is told the menu was dismissed.
        if (viewId == ResourceIds.menuClose || viewId == ResourceIds.menuPanel || viewId == ResourceIds.menuOutside) {
            this.activity.onBackPressed();
            SeekBarThemer.applyToActivity(this.activity, false);
            VideoOverlayView videoOverlayView = getPlayActivity().getOverlayView();
            if (videoOverlayView != null) {
                videoOverlayView.onMenuDismissed();
            }
        } else if (viewId == ResourceIds.controlsOption) {
            // The selected state is read back after toggling, so the row shows the activity's
            // actual state.
            getPlayActivity().toggleControls();
            ViewUtils.setSelected(view, getPlayActivity().isControlsVisible());
        } else if (viewId == ResourceIds.shuffleOption) {
            // With an A-B range on, the range is cleared, the A-B bar hidden and a toast shown;
            // otherwise the A-B bar is shown to set the points. The menu closes in both cases.
            if (PlaybackController.getInstance().isShuffle()) {
                PlaybackController.getInstance().setShuffle(false);
                getPlayActivity().setControllerPlaying(false);
                ToastUtils.showToast(this.activity, StringRes.shuffleDisabled);
            } else {
                getPlayActivity().setControllerPlaying(true);
            }
            ViewUtils.setSelected(view, PlaybackController.getInstance().isShuffle());
            this.activity.onBackPressed();
        } else if (viewId == ResourceIds.fullFlagOption) {
            // Flips the flag, applies the new value to the texture view and then reads it back to
            // set the row's state.
            boolean makeFullFlag = !getPlayActivity().isFlagged();
            getPlayActivity().setFullFlag(makeFullFlag);
            SeekBarThemer.applyToView(getPlayActivity().getTextureView(), makeFullFlag);
            ViewUtils.setSelected(view, getPlayActivity().isFlagged());
        } else if (viewId == ResourceIds.sleepTimerOption) {
            // The sleep-timer row closes the menu and then calls switchVideoMode on the activity.
            this.activity.onBackPressed();
            getPlayActivity().switchVideoMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait trigger a rebuild, and setupLayout still skips it when the
        // orientation has not changed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupLayout(newConfig.orientation);
        }
        // The current theme is applied after any rebuild so the new views are themed.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
        // Only user drags change brightness, set as progress over max, so 30 of 100 gives 0.3.
        if (fromUser && seekBar2.getId() == ResourceIds.brightnessSeekBar) {
            BrightnessOverlay.setScreenBrightness(this.activity, ((float) progress) / ((float) seekBar2.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(VolumeSeekBar volumeSeekBar) {
        // Same touch handling as onStartTracking, for the volume bar.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(VolumeSeekBar volumeSeekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }
}
