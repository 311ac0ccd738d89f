/*
 * Builds and runs an equalizer panel shown over the video player. The panel has a horizontal
 * effect list, a list of band sliders, four seek bars for volume, bass, balance and fade, and
 * switches for the equalizer and for balance. All shown values come from VolumeController:
 * createView and refreshValues read from it into the views, and the slider, switch and dialog
 * callbacks write back to it. Seek bar changes are delayed per bar on MainTaskHandler before they
 * are applied. Between onResume and onDetach, Equalizer.ChangeEvent posts arrive through EventBus
 * and update selection, enabled states and animations, and interpretTag colors the views by their
 * tags.
 */
package video.overlay;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.deepcleanmodel.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import app.concurrent.MainTaskHandler;
import app.dialog2.AudioSortMenu;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.equalizer.BandAdapter;
import app.equalizer.EffectAdapter;
import app.music.util.DialogFactory;
import app.music.util.SeekBarThemer;
import app.player.effect.EffectMenu;
import app.playback.PlaybackController;
import app.resources.ArrayIds;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import app.state3.CountBox;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import util.ColorUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import util.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import audio.Equalizer;
import app.audio.effect.EqualizerController;
import app.audio.effect.VolumeController;

/**
 * Acts as the listener for its own select boxes, seek bars, buttons and effect list, and as the
 * ThemeApplier for its tagged views, so these callbacks are wired to the views built in
 * createView.
 */
public class EqualizerOverlay extends VideoOverlay implements SelectBox.OnSelectChangedListener, SeekBar2.OnSeekBarChangeListener, View.OnClickListener, ThemeApplier, EffectAdapter.EffectListener {
    private View rootView;
    private NestedScrollView scrollView;
    private View scrollTouchView;

    private SelectBox equalizerBox;
    private SelectBox enableBox;
    private RecyclerView effectList;
    private SmoothLinearLayoutManager layoutManager;
    /**
     * Adapter of effectList, built over VolumeController's Equalizer; setEditable follows the
     * equalizer's enabled flag.
     */
    private EffectAdapter presetAdapter;
    /**
     * Holds the bars supplied by effectAdapter; its touch interception is suspended while any bar
     * is dragged.
     */
    private RecyclerView presetList;
    /**
     * Adapter of presetList, sized from EqualizerController.getBandCount(), with this overlay as
     * its listener.
     */
    private BandAdapter effectAdapter;
    private TextView presetNameText;
    private View presetButton;
    private View saveButton;
    private View resetButton;
    private View enableView;
    /**
     * The four bars below all use max 1000, and each one's progress is a controller value scaled
     * by that max.
     */
    private SeekBar2 volumeSeekBar;
    private SeekBar2 bassSeekBar;
    private SeekBar2 balanceSeekBar;
    private SeekBar2 fadeSeekBar;

    public EqualizerOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Builds a progress drawable from a rounded background layer and a ClipDrawable over a state
     * list. The fill is clipped from the start edge in proportion to the drawable level, and it
     * takes disabledColor or color by state. The layer ids follow the platform convention a
     * progress bar uses to find its background and progress layers.
     */
    private Drawable createSeekBarDrawable(int bgColor, int color, int disabledColor, int alpha) {
        StateListDrawable dProgress = new StateListDrawable();
        dProgress.addState(ColorUtils.STATE_INACTIVE, DrawableUtils.createRoundDrawable(alpha, disabledColor));
        dProgress.addState(ColorUtils.STATE_ACTIVE, DrawableUtils.createRoundDrawable(alpha, color));
        ClipDrawable clipProgress = new ClipDrawable(dProgress, Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable[] pd = {DrawableUtils.createRoundDrawable(alpha, bgColor), clipProgress};
        LayerDrawable progressLayerDrawable = new LayerDrawable(pd);
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.progress);
        return progressLayerDrawable;
    }

    /**
     * Turns the scroll view's touch interception off or back on, so a dragged bar keeps the
     * gesture; called in pairs from onStartTracking and onStopTracking.
     */
    private void requestScrollLock(boolean lock) {
        scrollView.requestDisallowInterceptTouchEvent(lock);
    }

    /**
     * Narrows scrollView only in landscape on screens at most 1000 px wide; e.g. a width of 960
     * gives 144 px (15%). In any other case the layout's width is kept. The cast requires
     * scrollView's parent to be a LinearLayout.
     */
    private void updateScrollWidth(Configuration configuration) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && screenWidth <= 1000) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.width = (int) (screenWidth * 0.15F);
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            scrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Releases both touch locks taken in onStartTracking; without this, presetList and scrollView
     * would stay unable to intercept touches.
     */
    @Override
    public void onStopTracking(SeekBar2 seekBar) {
        presetList.requestDisallowInterceptTouchEvent(false);
        requestScrollLock(false);
    }

    /**
     * Registers for Equalizer.ChangeEvent posts; onDetach undoes this.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view is rebuilt on rotation by hiding and showing again, which also reapplies
        // updateScrollWidth through showAndSetUp().
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && isAttached()) {
            hide();
            showAndSetUp();
        }
    }

    @Override
    protected boolean canShow() {
        return true;
    }

    /**
     * Takes both touch locks while a bar is dragged, so neither presetList nor scrollView takes
     * over the drag.
     */
    @Override
    public void onStartTracking(SeekBar2 seekBar) {
        presetList.requestDisallowInterceptTouchEvent(true);
        requestScrollLock(true);
    }

    /**
     * Looks up which in the presetNames string array; an index outside the array throws. Only the
     * label changes here, and no preset is applied.
     */
    public void showPreset(int which) {
        String[] names = activity.getResources().getStringArray(ArrayIds.presetNames);
        presetNameText.setText(names[which]);
    }

    /**
     * Re-reads the bands, the four bars, the balance switch and the preset label from
     * VolumeController after an outside change such as a reset. Values scale by each bar's max;
     * e.g. bass 0.3 becomes progress 300 of 1000.
     */
    public void refreshValues() {
        effectAdapter.notifyDataSetChanged();
        volumeSeekBar.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeekBar.getMax()));
        bassSeekBar.setProgress((int) (VolumeController.getInstance().getBass() * bassSeekBar.getMax()));
        enableBox.setSelected(VolumeController.getInstance().isBalanceEnabled());
        balanceSeekBar.setProgress((int) (VolumeController.getInstance().getBalance() * balanceSeekBar.getMax()));
        fadeSeekBar.setProgress((int) (VolumeController.getInstance().getFade() * fadeSeekBar.getMax()));
        showPreset(VolumeController.getInstance().getPresetIndex());
    }

    /**
     * Shows a confirm dialog with the reset strings. Only the positive button changes state: it
     * resets VolumeController and reloads the controls. Any dismissal reapplies SeekBarThemer.
     */
    public void showSavePresetDialog() {
        DialogHelper.DialogBuilder builder = DialogFactory.createBuilder(activity);
        builder.title = activity.getString(StringRes.resetDialogTitle);
        builder.message = activity.getString(StringRes.resetDialogMessage);
        builder.positiveText = activity.getString(StringRes.resetDialogPositive);
        builder.negativeText = activity.getString(StringRes.resetDialogNegative);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes open CommonBaseDialog instances before the reset runs.
                CommonBaseDialog.dismissAll();
                VolumeController.getInstance().reset();
                refreshValues();
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SeekBarThemer.apply(activity, true);
            }
        };
        DialogHelper.show(activity, builder);
    }

    @Override
    public void onEffectLongClick(Effect e) {
        EffectMenu.resetEffects(activity);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("theme_arrow".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getThemeColor(), 0x66FFFFFF));
            return true;
        }
        // This branch tints the image white but does not return, so it falls through the checks
        // below and ends with false.
        if ("video_equalizer_commen".equals(tag) && view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(Color.WHITE, 0x66FFFFFF));
        }
        if ("equalizerSelectBox".equals(tag)) {
            if (view instanceof SelectBox) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(view.isSelected() ? theme.getThemeColor() : 0xFFFFFFFF, 0x66FFFFFF));
            }
            return true;
        }
        if ("equalizerSeekBar".equals(tag)) {
            if (view instanceof SeekBar2) {
                // The fill uses the theme color when active and 0xFF6F6F6F when inactive, drawn
                // over a translucent white track.
                ColorStateList colorStateList = ColorUtils.createColorStateList(theme.getThemeColor(), 0xFF6F6F6F);
                SeekBar2 seekBar2 = (SeekBar2) view;
                seekBar2.setThumbOverlayColor(colorStateList);
                seekBar2.setProgressDrawable(createSeekBarDrawable(0x4DFFFFFF, theme.getThemeColor(), 0xFF6F6F6F, 50));
            }
            return true;
        }
        if ("equalizerRotateStepBar".equals(tag)) {
            if (view instanceof RotateStepBar) {
                // The active state shows a base layer plus a theme-tinted progress layer, and the
                // default state shows the plain indicator. setState picks the default state, so
                // the bar starts with the plain indicator.
                Drawable[] drawables = new Drawable[2];
                drawables[0] = activity.getResources().getDrawable(DrawableRes.rotateIndicatorBase);
                drawables[1] = activity.getResources().getDrawable(DrawableRes.rotateIndicatorProgress);
                DrawableCompat.setTintList(drawables[1], ColorStateList.valueOf(theme.getThemeColor()));
                LayerDrawable progress = new LayerDrawable(drawables);
                Drawable indicatorDrawable = activity.getResources().getDrawable(DrawableRes.rotateIndicatorDefault);
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(ColorUtils.STATE_ACTIVE, progress);
                drawable.addState(ColorUtils.STATE_DEFAULT, indicatorDrawable);
                drawable.setState(ColorUtils.STATE_DEFAULT);
                RotateStepBar rotateBar = (RotateStepBar) view;
                rotateBar.setIndicatorDrawable(drawable);
                rotateBar.setCircleProgressColor(theme.getThemeColor());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSelectChanged(SelectBox box, boolean isByUser, boolean isSelect) {
        if (equalizerBox == box) {
            if (isByUser) {
                VolumeController.getInstance().setEqualizerEnabled(isSelect, true);
                presetAdapter.setEditable(VolumeController.getInstance().isEqualizerEnabled());
                presetAdapter.notifyDataSetChanged();
            }
        } else if (enableBox == box) {
            balanceSeekBar.setEnabled(isSelect);
            fadeSeekBar.setEnabled(isSelect);
            ThemeManager.getInstance().applyTheme(enableBox, this);
            if (isByUser) {
                VolumeController.getInstance().setBalanceEnabled(isSelect, true);
            }
            // enableView follows the stored flag, which after a change not made by the user can
            // differ from isSelect.
            ViewUtils.setEnabled(enableView, VolumeController.getInstance().isBalanceEnabled());
            // Runs after enableView is set, so enableBox ends up enabled whatever that call did.
            enableBox.setEnabled(true);
        }
    }

    @Override
    public void onEffectSelected(Effect e) {
        EffectMenu.showEffectMenu(activity, e);
    }

    @Override
    public void showAndSetUp() {
        super.showAndSetUp();
        updateScrollWidth(activity.getResources().getConfiguration());
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(LayoutRes.overlayEqualizer, null);

        scrollView = rootView.findViewById(ViewIds.equalizerScroll);
        scrollTouchView = rootView.findViewById(ViewIds.equalizerScrollTouch);

        equalizerBox = rootView.findViewById(ViewIds.equalizerSwitch);
        equalizerBox.setOnSelectChangedListener(this);
        enableBox = rootView.findViewById(ViewIds.equalizerEnableBox);
        enableBox.setOnSelectChangedListener(this);

        effectList = rootView.findViewById(ViewIds.equalizerEffectList);

        layoutManager = new SmoothLinearLayoutManager(activity);
        layoutManager.setCenterScroll(true);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(layoutManager);
        presetAdapter = new EffectAdapter(activity.getLayoutInflater(), VolumeController.getInstance().getEqualizer());
        effectList.setAdapter(presetAdapter);
        presetAdapter.setListener(this);
        presetAdapter.setEditable(VolumeController.getInstance().isEqualizerEnabled());
        presetAdapter.notifyDataSetChanged();

        presetList = rootView.findViewById(ViewIds.equalizerBandList);
        effectAdapter = new BandAdapter(activity.getLayoutInflater());
        effectAdapter.setBandCount(EqualizerController.getBandCount());
        effectAdapter.setListener(this);
        effectAdapter.setEnabled(VolumeController.getInstance().isEqualizerEnabled());
        SmoothLinearLayoutManager layoutManager1 = new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        presetList.setLayoutManager(layoutManager1);
        presetList.setAdapter(effectAdapter);
        layoutManager1.attach(presetList);

        presetNameText = rootView.findViewById(ViewIds.equalizerPresetName);
        presetButton = rootView.findViewById(ViewIds.equalizerPresetButton);
        presetButton.setOnClickListener(this);
        showPreset(VolumeController.getInstance().getPresetIndex());
        saveButton = rootView.findViewById(ViewIds.equalizerSave);
        resetButton = rootView.findViewById(ViewIds.equalizerReset);
        enableView = rootView.findViewById(ViewIds.equalizerEnableLayout);

        volumeSeekBar = rootView.findViewById(ViewIds.equalizerVolume);
        volumeSeekBar.setMax(1000);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        bassSeekBar = rootView.findViewById(ViewIds.equalizerBass);
        bassSeekBar.setMax(1000);
        bassSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeekBar.getMax()));
        bassSeekBar.setProgress((int) (VolumeController.getInstance().getBass() * bassSeekBar.getMax()));

        balanceSeekBar = rootView.findViewById(ViewIds.equalizerBalance);
        balanceSeekBar.setMax(1000);
        balanceSeekBar.setOnSeekBarChangeListener(this);
        fadeSeekBar = rootView.findViewById(ViewIds.equalizerFade);
        fadeSeekBar.setMax(1000);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        balanceSeekBar.setProgress((int) (VolumeController.getInstance().getBalance() * balanceSeekBar.getMax()));
        fadeSeekBar.setProgress((int) (VolumeController.getInstance().getFade() * fadeSeekBar.getMax()));

        enableBox.setSelected(VolumeController.getInstance().isBalanceEnabled());

        rootView.findViewById(ViewIds.equalizerRestore).setOnClickListener(this);
        rootView.findViewById(ViewIds.equalizerClose).setOnClickListener(this);
        rootView.findViewById(ViewIds.equalizerBack).setOnClickListener(this);

        // Calls the EventBus handler directly so selection, enabled states and buttons match the
        // controller before the view is returned; which flags are set depends on ChangeEvent's
        // constructor.
        onEqualizerChanged(new Equalizer.ChangeEvent(true, true, false, true));
        // Themes last, so tints that read selection or enabled state see the values just set.
        ThemeManager.getInstance().applyTheme(rootView, this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.equalizerPresetButton) {
            new AudioSortMenu(activity, new EffectMenu.OptionCallback() {
                @Override
                public void onSelect(int which) {
                    showPreset(which);
                }
            }).show(presetButton);
        } else if (id == ViewIds.equalizerRestore) {
            showSavePresetDialog();
        } else if (id == ViewIds.equalizerClose || id == ViewIds.equalizerBack) {
            hide();
        }
    }

    @Subscribe
    public void onEqualizerChanged(Equalizer.ChangeEvent event) {
        Equalizer equalizer = VolumeController.getInstance().getEqualizer();
        if (event.isSelectionChanged()) {
            int position = equalizer.getCurrentIndex();
            presetAdapter.notifyDataSetChanged();
            layoutManager.scrollToPositionCenter(effectList, position);
        }
        if (event.isEnableChanged()) {
            boolean isEnable = VolumeController.getInstance().isEqualizerEnabled();
            effectAdapter.setEnabled(isEnable);
            equalizerBox.setSelected(isEnable);
            ViewUtils.setEnabled(saveButton, isEnable);
            ViewUtils.setEnabled(resetButton, isEnable);
            ViewUtils.setEnabled(presetButton, isEnable);
            ThemeManager.getInstance().applyTheme(rootView, this);
        }
        // List and band changes refresh an adapter only if it exists.
        if (event.isListChanged() && presetAdapter != null) {
            presetAdapter.notifyDataSetChanged();
        }
        if (event.isBandChanged() && effectAdapter != null) {
            effectAdapter.refreshAnimations();
        }
    }

    @Override
    protected Drawable createBackground() {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        return colorDrawable;
    }

    @Override
    public void onProgressChanged(final SeekBar2 seekBar, final int progress, final boolean fromUser) {
        // Under a key per seek bar, each new change replaces that bar's pending one, so rapid drags
        // apply only the last value after 100ms.
        MainTaskHandler.replaceDelayed("onRotateChange" + System.identityHashCode(seekBar), new Runnable() {
            @Override
            public void run() {
                // Maps progress back to the controller's scale; e.g. 250 of 1000 gives 0.25.
                // seekBar, progress and fromUser are the values captured when this change was
                // scheduled.
                float p = progress / (float) seekBar.getMax();
                if (seekBar == volumeSeekBar) {
                    VolumeController.getInstance().setVolume(p, true);
                } else if (seekBar == bassSeekBar) {
                    VolumeController.getInstance().setBass(p, true);
                } else if (seekBar == balanceSeekBar) {
                    // Balance and fade pass !isVolumeDefault() as the second argument, where
                    // volume and bass pass true. After the change they post CountBox(0) if balance
                    // is active.
                    VolumeController.getInstance().setBalance(p, !PlaybackController.getInstance().isVolumeDefault());
                    if (VolumeController.getInstance().isBalanceActive()) {
                        EventBus.getDefault().post(new CountBox(0));
                    }
                } else if (seekBar == fadeSeekBar) {
                    VolumeController.getInstance().setFade(p, !PlaybackController.getInstance().isVolumeDefault());
                    if (VolumeController.getInstance().isBalanceActive()) {
                        EventBus.getDefault().post(new CountBox(0));
                    }
                } else {
                    // Any other bar is treated as a band bar and must carry an Integer under
                    // bandIndexTag; a missing tag fails at unboxing. Only user moves write the
                    // band value, so progress set from code leaves the equalizer unchanged.
                    int index = (Integer) seekBar.getTag(ViewIds.bandIndexTag);
                    Equalizer equalizer = VolumeController.getInstance().getEqualizer();
                    if (fromUser) {
                        equalizer.setBandValue(index, EqualizerController.progressToLevel(p));
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
