/*
 * Drives the video player's subtitle settings overlay. createView inflates the layout, seeds each
 * control from SettingsManager or from the playing MediaItem, and only then attaches most
 * listeners. Style controls (text colour, border and background, scale, opacity, stroke, shadow,
 * style, enabled and embedded toggles) each write their value to SettingsManager and post a
 * SubtitleStyleEvent. The subtitle offset is edited in seconds, either as text or with
 * hold-to-repeat step buttons. It is kept in milliseconds on currentMedia, announced with a
 * SubtitleOffsetEvent and saved by a delayed background write. The panel is subscribed to EventBus
 * from onResume until onDetach, and onMusicChanged switches the file row and panel layout to match
 * whether the current item has a subtitle path.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.StepSeekBar;
import com.prisario.gallery.module.video.subtitle.view.SubtitleScrollView;
import com.prisario.mediaplayer.view.commen.ScrollColorSelectView;
import com.prisario.mediaplayer.view.commen.ScrollDrawableSelectView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.deepcleanmodel.view.SelectBox;

import java.io.File;

import app.music.util.EditTextUtil;
import app.music.util.NavigationBarUtils;
import app.music.util.SettingsManager;

import util.ColorUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import util.StringUtils;

import app.res.DrawableRes;
import app.resources.LayoutRes;
import resources.ResourceIds;
import app.resources.StringRes;
import app.playback.PlaybackController;
import app.dialog2.SubtitleOffsetDialog;
import app.dialog2.SubtitleSearchDialog;
import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.database4.MediaDataFacade;
import selection.ItemHolder;
import app.sheet.SubtitleFileDialog;
import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;
import event.SubtitleLoadEvent;
import event.SubtitleOffsetEvent;
import event.SubtitleStyleEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

/**
 * One instance acts as the listener for most controls at once. The two onColorChanged overloads
 * tell the text colour view apart from the border and background views, and the opacity, stroke
 * and shadow bars use their own anonymous listeners instead.
 */
public class SubtitleSettingsPanel extends VideoOverlay implements View.OnClickListener, View.OnTouchListener, ThemeApplier, ScrollColorSelectView.OnColorChangedListener, SelectBox.OnSelectChangedListener, SeekBar2.OnSeekBarChangeListener, TextWatcher, SingleSelectGroup.OnSingleSelectListener, ScrollDrawableSelectView.OnColorChangedListener {
    private View fileRow, subtitlePanel;
    private TextView fileNameText;
    private EditText offsetEditText;
    private SelectBox enabledSelectBox;
    private SelectBox embeddedSelectBox;
    private MediaItem currentMedia;
    private SingleSelectGroup styleSelectGroup;
    private ScrollColorSelectView colorSelectView;
    private ScrollDrawableSelectView borderDrawableSelectView;
    private ScrollDrawableSelectView backgroundDrawableSelectView;
    private SeekBar2 scaleSeekBar;
    private TextView scaleText;
    private SeekBar2 opacitySeekBar;
    private TextView opacityText;
    private SeekBar2 strokeAlphaSeekBar;
    private TextView strokeAlphaText;
    private SeekBar2 strokeWidthSeekBar;
    private TextView strokeWidthText;
    private SeekBar2 shadowWidthSeekBar;
    private TextView shadowWidthText;
    private SubtitleScrollView subtitleScrollView;

    public SubtitleSettingsPanel(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    @Override
    protected boolean canShow() {
        return true;
    }

    /**
     * Receives the current item from EventBus, and is also called directly from createView and
     * onDetach. It replaces currentMedia, so the offset methods then act on the new item.
     */
    @Subscribe
    public void onMusicChanged(ItemHolder itemHolder) {
        this.currentMedia = itemHolder.getItem();
        refreshSubtitleFile();
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent subtitleLoadEvent) {
        // Always fails with a NullPointerException.
        throw null;
    }

    /**
     * Subscribes this panel to EventBus so it gets item changes. onDetach undoes this.
     */
    @Override
    public void onResume() {
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        // Reloads the playing item and refreshes the file row one last time before unsubscribing,
        // so no EventBus delivery can arrive after it.
        onMusicChanged(ItemHolder.of(PlaybackController.getInstance().getCurrentMusic()));
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createView() {
        View inflate = this.activity.getLayoutInflater().inflate(LayoutRes.subtitleSettingsLayout, null);
        this.fileRow = inflate.findViewById(ResourceIds.subtitleFileRow);
        this.subtitlePanel = inflate.findViewById(ResourceIds.subtitlePanel);
        this.subtitleScrollView = inflate.findViewById(ResourceIds.subtitleScrollView);
        this.subtitleScrollView.setOnClickListener(this);
        inflate.findViewById(ResourceIds.hideButton).setOnClickListener(this);
        this.colorSelectView = inflate.findViewById(ResourceIds.textColorSelect);
        this.scaleSeekBar = inflate.findViewById(ResourceIds.scaleSeekBar);
        this.scaleText = inflate.findViewById(ResourceIds.scaleText);
        this.opacitySeekBar = inflate.findViewById(ResourceIds.opacitySeekBar);
        this.opacityText = inflate.findViewById(ResourceIds.opacityText);
        this.borderDrawableSelectView = inflate.findViewById(ResourceIds.borderDrawableSelect);
        this.borderDrawableSelectView.setType(0);
        this.borderDrawableSelectView.setOnColorChangedListener(this);
        this.backgroundDrawableSelectView = inflate.findViewById(ResourceIds.backgroundDrawableSelect);
        this.backgroundDrawableSelectView.setType(1);
        this.backgroundDrawableSelectView.setOnColorChangedListener(this);
        this.strokeAlphaSeekBar = inflate.findViewById(ResourceIds.strokeAlphaSeekBar);
        this.strokeAlphaText = inflate.findViewById(ResourceIds.strokeAlphaText);
        this.strokeWidthSeekBar = inflate.findViewById(ResourceIds.strokeWidthSeekBar);
        this.strokeWidthText = inflate.findViewById(ResourceIds.strokeWidthText);
        this.shadowWidthSeekBar = inflate.findViewById(ResourceIds.shadowWidthSeekBar);
        this.shadowWidthText = inflate.findViewById(ResourceIds.shadowWidthText);
        this.offsetEditText = inflate.findViewById(ResourceIds.offsetEditText);
        // The playing item: a queue set before the player opened posted its change before this panel listened.
        this.currentMedia = PlaybackController.getInstance().getCurrentMusic();
        setOffsetText(String.valueOf(((float) this.currentMedia.getSubtitleDelay()) / 1000.0f));
        this.offsetEditText.addTextChangedListener(this);
        this.fileNameText = inflate.findViewById(ResourceIds.fileNameText);
        this.enabledSelectBox = inflate.findViewById(ResourceIds.enabledSelectBox);
        this.styleSelectGroup = inflate.findViewById(ResourceIds.styleSelectGroup);
        this.styleSelectGroup.setOnSingleSelectListener(this);
        this.embeddedSelectBox = inflate.findViewById(ResourceIds.embeddedSelectBox);
        // This call must come after fileNameText, enabledSelectBox, fileRow and the panel views
        // have been looked up. refreshSubtitleFile and setPanelExpanded use them, and
        // refreshSubtitleFile returns early while fileNameText is still null.
        onMusicChanged(ItemHolder.of(PlaybackController.getInstance().getCurrentMusic()));
        this.colorSelectView.setColor(SettingsManager.getInstance().getTextColor());
        this.styleSelectGroup.setSelectIndex(SettingsManager.getInstance().getStyleIndex());
        this.borderDrawableSelectView.setColor(SettingsManager.getInstance().getBorderColor());
        this.backgroundDrawableSelectView.setColor(SettingsManager.getInstance().getBackgroundColor());
        this.colorSelectView.setOnColorChangedListener(this);
        this.enabledSelectBox.setSelected(SettingsManager.getInstance().isSubtitleEnabled());
        this.enabledSelectBox.setOnSelectChangedListener(this);
        // Progress 0..56 maps to scale 8..64, and the label is scale*100/16. A stored scale of 16
        // gives progress 8 and "100%", while the top of the bar gives scale 64 and "400%".
        this.scaleSeekBar.setMax(56);
        this.scaleSeekBar.setProgress(getScaleValue());
        this.scaleText.setText((((getScaleValue() + 8) * 100) / 16) + "%");
        this.scaleSeekBar.setSpeedSeekBar(false);
        this.scaleSeekBar.setOnSeekBarChangeListener(this);
        initOpacitySeekBar();
        initStrokeAlphaSeekBar();
        initStrokeWidthSeekBar();
        initShadowWidthSeekBar();
        // Runs after all text is set, because it measures the labels' current strings.
        equalizeLabelWidths(inflate);
        inflate.findViewById(ResourceIds.searchSubtitleButton).setOnClickListener(this);
        inflate.findViewById(ResourceIds.subtitleFileButton).setOnClickListener(this);
        inflate.findViewById(ResourceIds.decreaseOffsetButton).setOnTouchListener(this);
        inflate.findViewById(ResourceIds.increaseOffsetButton).setOnTouchListener(this);
        this.subtitlePanel.setOnClickListener(this);
        ThemeManager.getInstance().apply(inflate, this);
        return inflate;
    }

    
    /**
     * Converts the stored scale into seek bar progress by removing the offset of 8.
     * onProgressChanged adds the 8 back.
     */
    private int getScaleValue() {
        return SettingsManager.getInstance().getScale() - 8;
    }

    /**
     * Opacity is stored as a fraction 0..1 and shown as a whole percent. A stored 0.75 gives
     * progress 75 and "75%". Moving the bar stores progress/100 and posts a style event.
     */
    private void initOpacitySeekBar() {
        this.opacitySeekBar.setMax(100);
        this.opacitySeekBar.setProgress(getOpacityPercent());
        this.opacityText.setText(getOpacityPercent() + "%");
        this.opacitySeekBar.setSpeedSeekBar(false);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                SettingsManager.getInstance().setOpacity(((float) progress) / 100.0f);
                SubtitleSettingsPanel.this.opacityText.setText(progress + "%");
                EventBus.getDefault().post(SubtitleStyleEvent.of());
            }
        });
    }

    /**
     * The cast truncates, so a stored 0.999 shows as 99%.
     */
    private int getOpacityPercent() {
        return (int) (SettingsManager.getInstance().getOpacity() * 100.0f);
    }

    /**
     * Stroke alpha uses the same fraction-to-percent mapping as opacity: stored 0.4 gives 40 and
     * "40%".
     */
    public void initStrokeAlphaSeekBar() {
        this.strokeAlphaSeekBar.setMax(100);
        this.strokeAlphaSeekBar.setProgress(getStrokeAlphaPercent());
        this.strokeAlphaText.setText(getStrokeAlphaPercent() + "%");
        this.strokeAlphaSeekBar.setSpeedSeekBar(false);
        this.strokeAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar2, int progress, boolean fromUser) {
                SettingsManager.getInstance().setStrokeAlpha(((float) progress) / 100.0f);
                SubtitleSettingsPanel.this.strokeAlphaText.setText(progress + "%");
                EventBus.getDefault().post(SubtitleStyleEvent.of());
            }
        });
    }

    private int getStrokeAlphaPercent() {
        return (int) (SettingsManager.getInstance().getStrokeAlpha() * 100.0f);
    }

    /**
     * The bar's 0..100 range covers widths 0..20 in steps of 5. Width 7 is drawn at progress 35,
     * and dragging to 37 stores 37/5 = 7 by integer division.
     */
    public void initStrokeWidthSeekBar() {
        this.strokeWidthSeekBar.setMax(100);
        this.strokeWidthSeekBar.setProgress(getStrokeWidthValue() * 5);
        this.strokeWidthText.setText(getStrokeWidthValue() + "");
        this.strokeWidthSeekBar.setSpeedSeekBar(false);
        this.strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
                SettingsManager.getInstance().setStrokeWidth(progress / 5);
                SubtitleSettingsPanel.this.strokeWidthText.setText((progress / 5) + "");
                EventBus.getDefault().post(SubtitleStyleEvent.of());
            }
        });
    }

    /**
     * Besides the shadow bar, this method also seeds and wires the embedded toggle. It stores the
     * toggle's new state and posts a style event.
     */
    public void initShadowWidthSeekBar() {
        this.embeddedSelectBox.setSelected(SettingsManager.getInstance().isEmbeddedEnabled());
        this.embeddedSelectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
                SettingsManager.getInstance().setEmbeddedEnabled(selected);
                EventBus.getDefault().post(SubtitleStyleEvent.of());
            }
        });
        // Shadow width uses a factor of 10, so widths run 0..10. Progress 57 stores 5, and a
        // stored 3 is drawn at progress 30.
        this.shadowWidthSeekBar.setMax(100);
        this.shadowWidthSeekBar.setProgress(getShadowWidthValue() * 10);
        this.shadowWidthText.setText("" + getShadowWidthValue());
        this.shadowWidthSeekBar.setSpeedSeekBar(false);
        this.shadowWidthSeekBar.setOnSeekBarChangeListener(new SeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onStopTracking(SeekBar2 seekBar2) {
            }

            @Override
            public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
                SettingsManager.getInstance().setShadowWidth(progress / 10);
                SubtitleSettingsPanel.this.shadowWidthText.setText("" + (progress / 10));
                EventBus.getDefault().post(SubtitleStyleEvent.of());
            }
        });
    }

    private int getStrokeWidthValue() {
        return SettingsManager.getInstance().getStrokeWidth();
    }

    private int getShadowWidthValue() {
        return SettingsManager.getInstance().getShadowWidth();
    }

    /**
     * Measures the text of the four row labels with each label's own paint and gives all four the
     * widest width as their minimum. This makes the controls to their right start in one column.
     * The float width is truncated to whole pixels.
     */
    private void equalizeLabelWidths(View view) {
        int[] labelIds = {ResourceIds.firstRowLabel, ResourceIds.secondRowLabel, ResourceIds.thirdRowLabel, ResourceIds.fourthRowLabel};
        TextView[] labels = new TextView[labelIds.length];
        int maxWidth = 0;
        for (int i = 0; i < labelIds.length; i++) {
            TextView label = view.findViewById(labelIds[i]);
            labels[i] = label;
            maxWidth = (int) Math.max((float) maxWidth, label.getPaint().measureText(labels[i].getText().toString()));
        }
        for (TextView textView : labels) {
            textView.setMinWidth(maxWidth);
        }
    }

    /**
     * On closing, an offset field that is blank or holds only "-" is reset to "0s". Because the
     * text watcher is attached, that write goes through onTextChanged, which parses "0" and
     * applies an offset of 0. Any other text is left as typed.
     */
    @Override
    public void hide() {
        super.hide();
        String trim = this.offsetEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            if (trim.startsWith("-") && trim.length() == 1) {
                setOffsetText("0");
                return;
            }
            return;
        }
        setOffsetText("0");
    }

    @Override
    public void onClick(View view) {
        // The step buttons send a single step here only if a click reaches this listener.
        // createView gives them just the touch listener, and onTouch handles their taps and holds.
        int id = view.getId();
        if (id == ResourceIds.searchSubtitleButton) {
            // Whether playback was running is recorded before it is paused, so the activity knows
            // the state from before the search dialog opened.
            this.activity.setHideOverlay(PlaybackController.getInstance().isPlaying());
            PlaybackController.getInstance().pausePlayback();
            hide();
            SubtitleSearchDialog.newInstance(this.currentMedia).show(this.activity.getSupportFragmentManager(), null);
        } else if (id == ResourceIds.subtitleFileButton) {
            // The needsAllFilesAccess check chooses between the file dialog and the offset dialog.
            // refreshSubtitleFile also uses it to hide the file row.
            if (EditTextUtil.needsAllFilesAccess()) {
                SubtitleFileDialog.create().show(this.activity.getSupportFragmentManager(), null);
            } else {
                SubtitleOffsetDialog.newInstance(this.currentMedia).show(this.activity.getSupportFragmentManager(), null);
            }
        } else if (id == ResourceIds.decreaseOffsetButton) {
            decreaseOffset();
        } else if (id == ResourceIds.increaseOffsetButton) {
            increaseOffset();
        } else if (id == ResourceIds.hideButton || id == ResourceIds.subtitlePanel || id == ResourceIds.subtitleScrollView) {
            hide();
        }
    }

    private long pressStartTime;
    private boolean pressed;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true on ACTION_DOWN keeps the following UP or CANCEL coming to this listener.
        // Other actions, such as moves, return false.
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.pressStartTime = System.currentTimeMillis();
            this.pressed = true;
            if (view.getId() == ResourceIds.decreaseOffsetButton) {
                // A hold starts repeating after 500 ms.
                this.mainHandler.postDelayed(this.decreaseOffsetRunnable, 500);
            } else if (view.getId() == ResourceIds.increaseOffsetButton) {
                this.mainHandler.postDelayed(this.increaseOffsetRunnable, 500);
            }
            return true;
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return false;
        } else {
            this.pressed = false;
            // A release within 120 ms counts as a tap and steps once. A release after 500 ms has
            // already stepped through the repeating runnable. A release between 120 and 500 ms
            // steps neither way, because the pending runnable is removed first.
            boolean isTap = System.currentTimeMillis() - this.pressStartTime < 120;
            if (view.getId() == ResourceIds.decreaseOffsetButton) {
                if (isTap) {
                    decreaseOffset();
                }
                this.mainHandler.removeCallbacks(this.decreaseOffsetRunnable);
            } else if (view.getId() == ResourceIds.increaseOffsetButton) {
                if (isTap) {
                    increaseOffset();
                }
                this.mainHandler.removeCallbacks(this.increaseOffsetRunnable);
            }
            return true;
        }
    }

    /**
     * Steps once and re-posts itself every 100 ms on the main thread until onTouch removes it. A
     * one-second hold therefore gives steps at about 500, 600, 700, 800 and 900 ms, and maybe one
     * at 1000 ms.
     */
    private Runnable increaseOffsetRunnable = new Runnable() { 
        @Override
        public void run() {
            SubtitleSettingsPanel.this.increaseOffset();
            SubtitleSettingsPanel.this.mainHandler.postDelayed(this, 100L);
        }
    };
    private Runnable decreaseOffsetRunnable = new Runnable() { 
        @Override
        public void run() {
            SubtitleSettingsPanel.this.decreaseOffset();
            SubtitleSettingsPanel.this.mainHandler.postDelayed(this, 100L);
        }
    };

    /**
     * Steps the delay down by 100 ms, to no lower than -9,999,000 ms (-9999 s), the same bound
     * onTextChanged uses. For example, 1500 becomes 1400 and shows "1.4s". Setting the text runs
     * onTextChanged again, which parses it back, and updateSubtitleOffset skips any value equal to
     * the current one. The cursor is moved to the end of the new text.
     */
    private void decreaseOffset() {
        int subtitleDelay = this.currentMedia.getSubtitleDelay() - 100;
        if (subtitleDelay >= -9999000) {
            updateSubtitleOffset(subtitleDelay);
            setOffsetText(String.valueOf(((float)subtitleDelay)/1000f));
            EditText editText = this.offsetEditText;
            editText.setSelection(editText.length());
        }
    }

    /**
     * Mirror of decreaseOffset, with an upper bound of +9,999,000 ms. -100 becomes 0 and shows
     * "0.0s".
     */
    private void increaseOffset() {
        int subtitleDelay = this.currentMedia.getSubtitleDelay() + 100;
        if (subtitleDelay <= 9999000) {
            updateSubtitleOffset(subtitleDelay);
            setOffsetText(String.valueOf(((float)subtitleDelay)/1000f));
            EditText editText = this.offsetEditText;
            editText.setSelection(editText.length());
        }
    }

    
    /**
     * Returns early until createView has looked up the views, since EventBus can deliver an item
     * change before then. With no subtitle path, or when needsAllFilesAccess is true, the file row
     * and enable toggle are hidden and the panel collapses. Otherwise only the file's name is
     * shown and the panel expands.
     */
    private void refreshSubtitleFile() {
        if (this.fileNameText == null) {
            return;
        }
        if (this.currentMedia.getSubtitlePath() == null || EditTextUtil.needsAllFilesAccess()) {
            setPanelExpanded(false);
            this.fileNameText.setText(StringRes.noSubtitle);
            this.fileRow.setVisibility(View.GONE);
            this.enabledSelectBox.setVisibility(View.GONE);
            return;
        }
        this.fileNameText.setText(new File(this.currentMedia.getSubtitlePath()).getName());
        this.fileRow.setVisibility(View.VISIBLE);
        setPanelExpanded(true);
        this.enabledSelectBox.setVisibility(View.VISIBLE);
    }

    
    /**
     * Every offset shown in the field gets an "s" suffix. onTextChanged removes it again before
     * parsing.
     */
    private void setOffsetText(String seconds) {
        EditText editText = this.offsetEditText;
        if (editText != null) {
            editText.setText(seconds + "s");
        }
    }

    /**
     * Does nothing when the value is unchanged, which stops the text watcher's re-entry from
     * posting events again. The new delay is set on the in-memory item and broadcast at once. The
     * database write runs later on the IO executor, using the id and offset captured here.
     */
    private void updateSubtitleOffset(int offset) {
        if (this.currentMedia.getSubtitleDelay() != offset) {
            this.currentMedia.setSubtitleDelay(offset);
            EventBus.getDefault().post(SubtitleOffsetEvent.of());
            int mediaId = this.currentMedia.getId();
            // Persisting is debounced: a newer offset within a second replaces the pending write
            MainTaskHandler.replaceDelayed("updateSubtitleOffset", new Runnable() {
                @Override
                public void run() {
                    ThreadPools.getIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            MediaDataFacade.updateLyricOffsetAndPosition(mediaId, offset, -1);
                        }
                    });
                }
            }, 1000L);
        }
    }

    @Override 
    protected Drawable createBackground() {
        // The drawable is chosen by the current orientation, so a panel shown again after a
        // rotation gets the matching background.
        return this.activity.getResources().getDrawable(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DrawableRes.subtitlePanelBackgroundLandscape : DrawableRes.subtitlePanelBackgroundPortrait);
    }

    @Override 
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Hides and shows again only while attached, so the overlay goes through show again under
        // the new configuration. The hide step also applies the blank-offset reset.
        if (isAttached()) {
            hide();
            show();
        }
    }

    
    @Override 
    public void afterTextChanged(Editable editable) {
    }

    
    @Override 
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    
    /**
     * Parses the field as seconds with at most one decimal and applies the result in milliseconds.
     * Text needing normalisation is written back instead of applied; that write runs this method
     * again on text that is already normal, which then applies it. For example, ".5s" is rewritten
     * to "0.5s" and then applies 500, and "1.25s" becomes "1.2s" and then 1200. A lone "-" or a
     * "-." prefix applies 0 and keeps the text as typed.
     */
    @Override 
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int offset;
        String trim = charSequence.toString().trim();
        boolean rewriteText = true;
        if (!TextUtils.isEmpty(trim)) {
            if ((trim.startsWith("-") && trim.length() == 1) || trim.startsWith("-.")) {
                updateSubtitleOffset(0);
                return;
            }
            if (trim.endsWith("s")) {
                // replace removes every "s", not just the suffix, before the number is parsed with
                // 0 as the fallback value.
                trim = trim.replace("s", "");
            }
            if (trim.startsWith(".")) {
                trim = "0" + trim;
            } else {
                rewriteText = false;
            }
            String[] split = trim.split("\\.");
            if (split.length > 1 && split[1].length() > 1) {
                split[1] = split[1].substring(0, 1);
                trim = split[0] + "." + split[1];
                rewriteText = true;
            }
            // Values that are too large become Integer.MAX_VALUE when cast, so they still hit the
            // clamp below. For example, "12000" gives 12,000,000 ms and is rewritten as "9999.0",
            // which then applies 9,999,000.
            offset = ((int) ((StringUtils.parseFloat(trim, 0.0f)) * 1000));
            if (offset > 9999000) {
                trim = "9999.0";
                rewriteText = true;
            } else if (offset < -9999000) {
                trim = "-9999.0";
                rewriteText = true;
            }
            // A normalized or clamped value is written back instead of being applied
            if (rewriteText) {
                setOffsetText(trim);
                this.offsetEditText.setSelection(trim.length());
                return;
            }
            updateSubtitleOffset(offset);
            return;
        }
        // An empty field means no offset and applies 0 without changing the text.
        updateSubtitleOffset(0);
    }

    
    @Override 
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Theme hook for tagged views. A "stepSeekBar" gets accent-coloured progress and thumb
        // drawables, a "subtitleSelectBox" image gets a white-to-accent tint list using the theme
        // alpha, and any other tag returns false so the theme handles that view itself.
        if (!"stepSeekBar".equals(tag)) {
            if (!"subtitleSelectBox".equals(tag)) {
                return false;
            }
            ImageViewCompat.setImageTintList(((ImageView) view), ColorUtils.createColorStateList(Color.WHITE, theme.getAccentColor(), theme.getAlpha()));
            return true;
        }
        StepSeekBar stepSeekBar = (StepSeekBar) view;
        stepSeekBar.setProgressDrawable(createBackgroundDrawable());
        stepSeekBar.setBackgroundThumbDrawable(createTintedDrawable(DrawableRes.stepBarThumbBackground));
        stepSeekBar.setStepThumbDrawable(createTintedDrawable(DrawableRes.stepBarThumb));
        return true;
    }

    private Drawable createBackgroundDrawable() {
        return DrawableUtils.createRoundDrawable(Color.WHITE, ThemeManager.getInstance().getTheme().getAccentColor(), 8);
    }

    /**
     * Wraps the drawable so DrawableCompat can give it a tint list from the white and accent
     * blend. The accent colour is read from the current theme each time this runs.
     */
    private Drawable createTintedDrawable(int drawableRes) {
        int accentColor = ThemeManager.getInstance().getTheme().getAccentColor();
        Drawable drawable = this.activity.getResources().getDrawable(drawableRes);
        Drawable tinted = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(tinted, ColorUtils.blend(Color.WHITE, accentColor));
        return tinted;
    }

    @Override
    public void onStartTracking(SeekBar2 seekBar2) {

    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // Reverses getScaleValue, so progress 8 stores scale 16 and shows "100%".
        int actualScale = progress + 8; // Progress 0 corresponds to scale 8
        SettingsManager.getInstance().setScale(actualScale);
        this.scaleText.setText(((actualScale * 100) / 16) + "%");
        EventBus.getDefault().post(SubtitleStyleEvent.of());
    }

    @Override
    public void onStopTracking(SeekBar2 seekBar) {

    }

    
    @Override 
    public void onColorChanged(int colorIndex) {
        SettingsManager.getInstance().setColorIndex(colorIndex);
        EventBus.getDefault().post(SubtitleStyleEvent.of());
    }

    
    @Override 
    public void onColorChanged(int type, int color) {
        // Type 0 is the border selector and any other type the background selector, matching the
        // setType calls in createView.
        if (type == 0) {
            SettingsManager.getInstance().setPrimaryColor(color);
        } else {
            SettingsManager.getInstance().setSecondaryColor(color);
        }
        EventBus.getDefault().post(new SubtitleStyleEvent());
    }

    @Override 
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        SettingsManager.getInstance().setSubtitleEnabled(selected);
        EventBus.getDefault().post(SubtitleStyleEvent.of());
    }

    /**
     * Always false, so no style choice is blocked.
     */
    @Override 
    public boolean onInterceptSelect(ViewGroup viewGroup, View view, int i) {
        return false;
    }

    @Override
    public void onSelected(ViewGroup viewGroup, View view, int index) {
        SettingsManager.getInstance().setStyleIndex(index);
        EventBus.getDefault().post(new SubtitleStyleEvent());
    }

    /**
     * In portrait, an expanded panel sits at the top and its scroll view takes half of
     * ScreenUtils.getScreenSize. A collapsed panel sits at the bottom with wrap-content height and
     * bottom padding equal to the navigation bar. In landscape, the scroll view is always 60% of
     * that size wide and full height. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    public void setPanelExpanded(boolean expanded) {
        boolean isLandscape = ScreenUtils.isLandscape(this.activity.getResources().getConfiguration());
        LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) subtitleScrollView.getLayoutParams();
        FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) subtitlePanel.getLayoutParams();

        if (expanded) {
            panelParams.gravity = Gravity.TOP;
            scrollViewParams.width = isLandscape ? (int) (ScreenUtils.getScreenSize(this.activity) * 0.6f) : -1;
            scrollViewParams.height = isLandscape ? -1 : ScreenUtils.getScreenSize(this.activity) / 2;
            subtitleScrollView.setPadding(0, 0, 0, 0);
        } else {
            panelParams.gravity = Gravity.BOTTOM;
            scrollViewParams.width = isLandscape ? (int) (ScreenUtils.getScreenSize(this.activity) * 0.6f) : -1;
            scrollViewParams.height = isLandscape ? -1 : -2;
            subtitleScrollView.setPadding(0, 0, 0, isLandscape ? 0 : NavigationBarUtils.getNavigationBarHeight(this.activity));
        }
        subtitleScrollView.setLayoutParams(scrollViewParams);
    }
}
