/*
 * Builds the subtitle settings panel for the video player and keeps it in step with the current
 * video. The style controls (colours, font, bold, italic, bar level, opacity, scale, spacing and
 * margin) write straight into the VideoSettings singleton and post DefaultHolder.create() on
 * EventBus so listeners can redraw. The timing offset lives on the current ImageEntity: edits go
 * through setSubtitleOffset, which posts a SubtitleOffsetEvent and schedules a debounced database
 * save. While attached, the panel handles subtitle load results, video changes and subtitle
 * changes. Each of these ends in refreshSubtitleInfo, which shows either the file name or the
 * no-subtitle state.
 */
package app.gallery.videopanel;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.activity.ActivitySubtitleList;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.view.commen.ScrollColorSelectView;
import com.prisario.mediaplayer.view.commen.ScrollDrawableSelectView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.gallery.module.video.subtitle.view.SubtitleScrollView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import util.StringUtils;

import dialogs.DetailDialog;

import app.data.ImageDatabase;

import app.gallery.image.DefaultHolder;
import app.gallery.image.ImageHolder;
import app.gallery.image.SubtitleOffsetEvent;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;

import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

import events.SubtitleChangeEvent;
import events.VideoChangeEvent;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.util2.DensityUtils;
import util.ScreenUtils;

import java.io.File;

public class SubtitleSettingsPanel extends BasePanel implements View.OnClickListener, ScrollColorSelectView.OnColorChangedListener,
        SeekBar2.OnSeekBarChangeListener, TextWatcher, SingleSelectGroup.OnSingleSelectListener,
        ScrollDrawableSelectView.OnColorChangedListener {

    /**
     * The video whose subtitle is being edited. It is set in createView and replaced on each
     * VideoChangeEvent, and offset edits change it in place.
     */
    private ImageEntity currentEntity;
    private View contentLayout;
    private View removeSubtitleView;
    private SubtitleScrollView subtitleScrollView;
    private TextView barValueText;
    private TextView opacityText;
    private TextView scaleText;
    private TextView spacingText;
    private TextView marginText;
    private SeekBar2 opacitySeekBar;
    private SeekBar2 scaleSeekBar;
    private SeekBar2 spacingSeekBar;
    private SeekBar2 marginSeekBar;
    private ImageView italicToggle;
    private EditText offsetEdit;
    private ImageView boldToggle;
    private TextView fileNameText;

    public SubtitleSettingsPanel(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * The views exist only after createView, hence the null check. Landscape gets 32 dp of bottom
     * padding instead of 16 dp.
     */
    private void updatePadding() {
        if (contentLayout != null) {
            int padding = DensityUtils.dp2px(this.activity, 16.0f);
            int extraBottom = DensityUtils.dp2px(this.activity, isLandscape() ? 32.0f : 16.0f);
            contentLayout.setPadding(padding, padding, padding, extraBottom);
        }
    }

    // The stored bar level starts at 8, the seek bar at 0.
    private int getBarValue() {
        return VideoSettings.getInstance().getBarLevel() - 8;
    }

    /**
     * Stored as a float fraction and truncated to a whole percent, so 0.755 shows as 75.
     */
    private int getScalePercent() {
        return (int) (VideoSettings.getInstance().getScale() * 100f);
    }

    private int getSpacingValue() {
        return VideoSettings.getInstance().getSpacing();
    }

    private int getMarginValue() {
        return VideoSettings.getInstance().getMargin();
    }

    private int getOpacityPercent() {
        return (int) (VideoSettings.getInstance().getOpacity() * 100f);
    }

    private boolean isLandscape() {
        return this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Flips the toggle's selected state and stores the new value, so the view and VideoSettings
     * always agree. The italic toggle works the same way.
     */
    private void onBoldToggleClick(View view) {
        boolean newSelected = !boldToggle.isSelected();
        boldToggle.setSelected(newSelected);
        VideoSettings.getInstance().setBold(newSelected);
        EventBus.getDefault().post(DefaultHolder.create());
    }

    private void onItalicToggleClick(View view) {
        boolean newSelected = !italicToggle.isSelected();
        italicToggle.setSelected(newSelected);
        VideoSettings.getInstance().setItalic(newSelected);
        EventBus.getDefault().post(DefaultHolder.create());
    }

    private void saveVideoSubtitle() {
        saveVideoSubtitle(currentEntity);
    }

    /**
     * Writes the whole entity, offset and subtitle path included, to ImageDatabase, then posts
     * DataEvent.of(0). Both callers run it on the IO executor rather than the main thread.
     */
    private void saveVideoSubtitle(ImageEntity entity) {
        ImageDatabase.getInstance().updateSubtitle(entity);
        EventBus.getDefault().post(DataEvent.of(0));
    }

    private void saveInBackground() {
        ThreadPools.getIoExecutor().execute(() -> saveVideoSubtitle());
    }

    /**
     * Returns early until createView has found the views. A null path or the marker
     * "unknow_address" means there is no subtitle: the preview shrinks to wrap content, the name
     * slot shows the no-subtitle text, and the remove and bold controls are hidden. Otherwise the
     * last path segment is shown and the offset text is refilled from milliseconds, so 1500 shows
     * as "1.5".
     */
    private void refreshSubtitleInfo() {
        if (fileNameText == null) {
            return;
        }
        if (currentEntity.getSubtitlePath() == null || currentEntity.getSubtitlePath().equals("unknow_address")) {
            setSubtitleAreaVisible(false);
            fileNameText.setText(StringIds2.no_subtitle);
            removeSubtitleView.setVisibility(View.GONE);
            boldToggle.setVisibility(View.GONE);
            return;
        }
        File file = new File(currentEntity.getSubtitlePath());
        fileNameText.setText(file.getName());
        removeSubtitleView.setVisibility(View.VISIBLE);
        setSubtitleAreaVisible(true);
        boldToggle.setVisibility(View.VISIBLE);
        offsetEdit.setText(String.valueOf(currentEntity.getSubtitleOffset() / 1000f));
    }

    // Offset is in milliseconds; saving is debounced by three seconds.
    private void setSubtitleOffset(int offset) {
        // An equal value returns early, so rewriting the text with the same offset posts nothing
        // and schedules no save.
        if (currentEntity.getSubtitleOffset() == offset) {
            return;
        }
        currentEntity.setSubtitleOffset(offset);
        EventBus.getDefault().post(new SubtitleOffsetEvent());
        // Captured in a local so the delayed save writes this entity even if a video change
        // replaces currentEntity during the wait.
        ImageEntity entity = currentEntity;
        MainTaskHandler.replaceDelayed("updateSubtitleOffset",
                () -> ThreadPools.getIoExecutor().execute(() -> saveVideoSubtitle(entity)), 3000L);
    }

    /**
     * Measures each label's text with its own Paint and gives all four labels the widest measured
     * width as their minimum, so they share one width.
     */
    private void equalizeLabelWidths(View view) {
        TextView[] labelViews = new TextView[4];
        int[] labelIds = {
                IdRes.aligned_label_1,
                IdRes.aligned_label_2,
                IdRes.aligned_label_3,
                IdRes.aligned_label_4
        };
        int longestWidth = 0;
        for (int i = 0; i < labelIds.length; i++) {
            labelViews[i] = view.findViewById(labelIds[i]);
            longestWidth = (int) Math.max(longestWidth, labelViews[i].getPaint().measureText(labelViews[i].getText().toString()));
        }
        for (TextView labelView : labelViews) {
            labelView.setMinWidth(longestWidth);
        }
    }

    private void initOpacityBar() {
        // The bar runs 0..100, one step per percent. Progress 40 stores opacity 0.4 and formats 40
        // into the label.
        opacitySeekBar.setMax(100);
        opacitySeekBar.setProgress(getOpacityPercent());
        opacityText.setText(activity.getString(StringIds2.percent_format, getOpacityPercent()));
        opacitySeekBar.setSpeedSeekBar(false);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                VideoSettings.getInstance().setOpacity(progress / 100f);
                opacityText.setText(activity.getString(StringIds2.percent_format, progress));
                EventBus.getDefault().post(DefaultHolder.create());
            }
        });
    }

    /**
     * Also wires up the italic toggle. Margin uses 10 bar steps per unit: a stored margin of 3
     * puts the bar at 30, and the 0..100 range covers margins 0..10.
     */
    public void initMarginBar() {
        italicToggle.setSelected(VideoSettings.getInstance().isItalic());
        italicToggle.setOnClickListener(view -> onItalicToggleClick(view));
        marginSeekBar.setMax(100);
        marginSeekBar.setProgress(getMarginValue() * 10);
        marginText.setText(String.valueOf(getMarginValue()));
        marginSeekBar.setSpeedSeekBar(false);
        marginSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                // Integer division drops partial units, so progress 37 stores margin 3.
                int value = progress / 10;
                VideoSettings.getInstance().setMargin(value);
                marginText.setText(String.valueOf(value));
                EventBus.getDefault().post(DefaultHolder.create());
            }
        });
    }

    public void initScaleBar() {
        // Scale is shown and set in whole percent. With a max of 100, the bar covers scale 0.0 to
        // 1.0.
        scaleSeekBar.setMax(100);
        scaleSeekBar.setProgress(getScalePercent());
        scaleText.setText(activity.getString(StringIds2.percent_format, getScalePercent()));
        scaleSeekBar.setSpeedSeekBar(false);
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                VideoSettings.getInstance().setScale(progress / 100f);
                scaleText.setText(activity.getString(StringIds2.percent_format, progress));
                EventBus.getDefault().post(DefaultHolder.create());
            }
        });
    }

    public void initSpacingBar() {
        spacingSeekBar.setMax(100);
        // Spacing uses five bar steps per unit, so 0..100 covers spacing 0..20. A stored spacing
        // of 4 puts the bar at 20.
        spacingSeekBar.setProgress(getSpacingValue() * 5);
        spacingText.setText(String.valueOf(getSpacingValue()));
        spacingSeekBar.setSpeedSeekBar(false);
        spacingSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                // Progress 37 becomes spacing 7 after integer division.
                int value = progress / 5;
                VideoSettings.getInstance().setSpacing(value);
                spacingText.setText(String.valueOf(value));
                EventBus.getDefault().post(DefaultHolder.create());
            }
        });
    }

    @Override
    protected View createView() {
        // Read first because the offset field below is filled from it.
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        View view = activity.getLayoutInflater().inflate(StringIds.subtitle_settings_panel, null);

        contentLayout = view.findViewById(IdRes.content_layout);
        removeSubtitleView = view.findViewById(IdRes.remove_subtitle);

        subtitleScrollView = view.findViewById(IdRes.subtitle_scroll_view);
        subtitleScrollView.setOnClickListener(this);

        view.findViewById(IdRes.dismiss_area).setOnClickListener(this);

        ScrollColorSelectView textColorView = view.findViewById(IdRes.text_color_select);
        SeekBar2 barSeekBar = view.findViewById(IdRes.bar_level_seek);
        barValueText = view.findViewById(IdRes.bar_level_value);
        opacitySeekBar = view.findViewById(IdRes.opacity_seek);
        opacityText = view.findViewById(IdRes.opacity_value);

        ScrollDrawableSelectView bgView = view.findViewById(IdRes.background_color_select);
        // Types 0 and 1 come back in onColorChanged(type, color) and tell the background picker
        // apart from the edge picker.
        bgView.setType(0);
        bgView.setOnColorChangedListener(this);

        ScrollDrawableSelectView edgeView = view.findViewById(IdRes.edge_color_select);
        edgeView.setType(1);
        edgeView.setOnColorChangedListener(this);

        scaleSeekBar = view.findViewById(IdRes.scale_seek);
        scaleText = view.findViewById(IdRes.scale_value);
        spacingSeekBar = view.findViewById(IdRes.spacing_seek);
        spacingText = view.findViewById(IdRes.spacing_value);
        marginSeekBar = view.findViewById(IdRes.margin_seek);
        marginText = view.findViewById(IdRes.margin_value);

        offsetEdit = view.findViewById(IdRes.offset_edit);
        // The text is set before the watcher is added, so filling in the current offset does not
        // run onTextChanged.
        offsetEdit.setText(String.valueOf(currentEntity.getSubtitleOffset() / 1000f));
        offsetEdit.addTextChangedListener(this);

        fileNameText = view.findViewById(IdRes.subtitle_file_name);
        boldToggle = view.findViewById(IdRes.bold_toggle);
        boldToggle.setSelected(VideoSettings.getInstance().isBold());
        boldToggle.setOnClickListener(view1 -> onBoldToggleClick(view1));

        SingleSelectGroup fontSelectGroup = view.findViewById(IdRes.font_select_group);
        fontSelectGroup.setOnSingleSelectListener(this);
        italicToggle = view.findViewById(IdRes.italic_toggle);

        textColorView.setColor(VideoSettings.getInstance().getTextColor());
        fontSelectGroup.setSelectIndex(VideoSettings.getInstance().getFontIndex());
        bgView.setColor(VideoSettings.getInstance().getBackgroundColor());
        edgeView.setColor(VideoSettings.getInstance().getEdgeColor());

        // The listener is attached only after setColor above, so the initial colour is applied
        // while no listener is on the view.
        textColorView.setOnColorChangedListener(this);
        // Bar range 0..56 maps to stored levels 8..64. The label shows level*100/16, so level 8
        // reads 50, level 16 reads 100 and level 64 reads 400.
        barSeekBar.setMax(56);
        barSeekBar.setProgress(getBarValue());
        barValueText.setText(activity.getString(StringIds2.percent_format, (getBarValue() + 8) * 100 / 16));
        barSeekBar.setSpeedSeekBar(false);
        barSeekBar.setOnSeekBarChangeListener(this);

        initOpacityBar();
        initScaleBar();
        initSpacingBar();
        initMarginBar();
        equalizeLabelWidths(view);

        view.findViewById(IdRes.show_detail).setOnClickListener(this);
        view.findViewById(IdRes.subtitle_list).setOnClickListener(this);
        view.findViewById(IdRes.offset_decrease).setOnClickListener(this);
        view.findViewById(IdRes.offset_increase).setOnClickListener(this);
        view.findViewById(IdRes.close_button).setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        // Called directly so the entity, file name and offset are loaded now that all views exist.
        // Later calls arrive through EventBus.
        onVideoChanged(new VideoChangeEvent());
        updatePadding();
        return view;
    }

    /**
     * When shown, the preview takes half the screen height in portrait and the full height in
     * landscape. When hidden, it gets -2, which is wrap_content.
     */
    public void setSubtitleAreaVisible(boolean visible) {
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subtitleScrollView.getLayoutParams();
        if (visible) {
            int height = ScreenUtils.getScreenHeight(this.activity);
            layoutParams.height = !isLandscape ? height / 2 : height;
        } else {
            layoutParams.height = -2;
        }
        subtitleScrollView.setLayoutParams(layoutParams);
    }

    @Override
    public void onHide() {
        super.onHide();
        // A field left empty or holding only "-" is reset to "0". That setText runs onTextChanged,
        // which sets the offset to 0. Any other text is kept as it is.
        String content = offsetEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("-") && content.length() == 1) {
                offsetEdit.setText("0");
                return;
            }
            return;
        }
        offsetEdit.setText("0");
    }

    @Override
    protected Drawable createBackground() {
        return activity.getResources().getDrawable(DrawableRes.subtitle_panel_background);
    }

    @Override
    public void onColorChanged(int type, int color) {
        // Type 0 is the background picker and any other type is the edge picker, matching the
        // setType calls in createView.
        if (type == 0) {
            VideoSettings.getInstance().setBackgroundColor(color);
        } else {
            VideoSettings.getInstance().setEdgeColor(color);
        }
        EventBus.getDefault().post(DefaultHolder.create());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onColorChanged(int color) {
        VideoSettings.getInstance().setTextColor(color);
        EventBus.getDefault().post(DefaultHolder.create());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Adds back the 8 that getBarValue subtracts, so progress 8 stores level 16 and shows 100.
        int value = progress + 8;
        VideoSettings.getInstance().setBarLevel(value);
        barValueText.setText(activity.getString(StringIds2.percent_format, value * 100 / 16));
        EventBus.getDefault().post(DefaultHolder.create());
    }

    @Override
    public boolean onInterceptSelect(ViewGroup viewGroup, View view, int i) {
        return false;
    }

    @Override
    public void onSelected(ViewGroup viewGroup, View view, int i) {
        // The selected child index is stored directly as the font index.
        VideoSettings.getInstance().setFontIndex(i);
        EventBus.getDefault().post(DefaultHolder.create());
    }

    @Override
    public void onStartTracking(SeekBar2 seekBar2) {
    }

    @Override
    public void onStopTracking(SeekBar2 seekBar2) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.show_detail) {
            // PiP mode is set from whether the video was playing. Playback then pauses and the
            // panel hides before the detail dialog opens.
            activity.setInPipMode(PlayerManager.getInstance().isPlaying());
            PlayerManager.getInstance().pause();
            onHide();
            DetailDialog.show(activity, currentEntity);
        } else if (id == IdRes.subtitle_list) {
            ActivitySubtitleList.open(activity, currentEntity);
        } else if (id == IdRes.offset_decrease) {
            // Steps down by 100 ms, but refuses to go below -9999000 ms (-9999 s), the same limit
            // onTextChanged enforces. The text is rewritten in seconds, so 1500 becomes 1400 and
            // shows "1.4". The cursor moves to the end, and this setText also runs onTextChanged.
            int currentOffset = currentEntity.getSubtitleOffset() - 100;
            if (currentOffset >= -9999000) {
                setSubtitleOffset(currentOffset);
                offsetEdit.setText(String.valueOf(currentOffset / 1000f));
                offsetEdit.setSelection(offsetEdit.length());
            }
        } else if (id == IdRes.offset_increase) {
            // Same as decrease, but steps up by 100 ms and is capped at 9999000 ms.
            int currentOffset = currentEntity.getSubtitleOffset() + 100;
            if (currentOffset <= 9999000) {
                setSubtitleOffset(currentOffset);
                offsetEdit.setText(String.valueOf(currentOffset / 1000f));
                offsetEdit.setSelection(offsetEdit.length());
            }
        } else if (id == IdRes.close_button || id == IdRes.dismiss_area || id == IdRes.content_layout || id == IdRes.subtitle_scroll_view) {
            onHide();
        }
    }

    @Subscribe
    public void onSubtitleLoadResult(ImageHolder imageHolder) {
        // Falls back to the player's current entity when the result arrives before createView has
        // set one.
        if (currentEntity == null) {
            currentEntity = PlayerManager.getInstance().getCurrentEntity();
        }
        // Applies only a result for the current video that carries a detail; the detail's name
        // becomes the subtitle path.
        if (currentEntity != null && currentEntity.equals(imageHolder.getImage()) && imageHolder.getDetail() != null) {
            currentEntity.setSubtitlePath(imageHolder.getDetail().getName());
            refreshSubtitleInfo();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a visible panel is hidden, laid out again for the new configuration and given fresh
        // padding.
        if (isShowing()) {
            onHide();
            updateLayout();
            updatePadding();
        }
    }

    // Keeps one decimal place and limits the offset to ±9999 seconds, rewriting the text when it changes.
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Some traces: ".5" becomes "0.5", "1.25" becomes "1.2", and "12000" parses to 12000000 ms
        // and becomes "9999.0". When the text is rewritten, setText calls this method again with
        // the cleaned text, and that second call applies the offset; the early return keeps it
        // from being applied twice. A lone "-" or an empty field sets 0 without touching the text.
        String content = charSequence.toString().trim();
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("-") && content.length() == 1) {
                setSubtitleOffset(0);
                return;
            }

            boolean changed = false;
            if (content.startsWith(".")) {
                content = "0" + content;
                changed = true;
            }

            String[] parts = content.split("\\.");
            if (parts.length > 1 && parts[1].length() > 1) {
                parts[1] = parts[1].substring(0, 1);
                content = parts[0] + "." + parts[1];
                changed = true;
            }

            // Converts seconds to milliseconds, truncating to an int, so "1.5" gives 1500.
            int offset = (int) (StringUtils.parseFloat(content, -1.0f) * 1000.0f);
            if (offset > 9999000) {
                content = "9999.0";
                changed = true;
            } else if (offset < -9999000) {
                content = "-9999.0";
                changed = true;
            }

            if (changed) {
                offsetEdit.setText(content);
                offsetEdit.setSelection(content.length());
                return;
            }

            setSubtitleOffset(offset);
            return;
        }
        setSubtitleOffset(0);
    }

    @Subscribe
    public void onVideoChanged(VideoChangeEvent videoChangeEvent) {
        // Replaces the entity, so later offset edits and saves apply to the video now playing.
        currentEntity = PlayerManager.getInstance().getCurrentEntity();
        refreshSubtitleInfo();
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent subtitleChangeEvent) {
        refreshSubtitleInfo();
    }

    @Override
    public void onAttach() {
        // The subscriber methods above receive events only between onAttach and onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }
}
