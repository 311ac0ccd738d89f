/*
 * Runs the blur step of the photo editor. The user picks a blur preset from a horizontal thumbnail
 * strip and an area type from a second tab, sets the strength on a slider, and can paint or erase
 * a manual area with undo and redo. Each preset change goes through applyBlurItem, which renders
 * on the IO executor under a lock on the shared BlurRenderer and hands the bitmap to BlurView on
 * the UI thread, dropping results that a newer request has overtaken. Holding compare shows the
 * original, and done builds the final bitmap in the background and passes it to the activity.
 */
package doodle.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MirrorPagerAdapter;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.blur.BlurView;
import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import base.BaseFragment;
import base.BasePanel;
import blur.AreaBlurItem;
import blur.BlurPresetItem;
import blur.MosaicBlurItem;
import blur.PathBlurItem;
import blur.RadialBlurItem;
import blur.SpotBlurItem;
import blur.ZoomBlurItem;
import decoration.GridSpacingDecoration;
import loader.ImageLoader;
import listener.CollagePanelListener;
import render.BlurRenderer;
import listener.SeekBarListener;
import app.util2.DensityUtils;

/**
 * Also listens to BlurView's manual stroke stack so that the undo and redo buttons follow its
 * sizes.
 */
public class PhotoBlurFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        BlurView.OnManualStackChangedListener {

    /**
     * Set in onAttach, so it is available before onViewCreated uses it.
     */
    private PhotoEditorActivity activity;
    private TextView blurValueText;

    private List<BasePanel> tabs;
    private List<String> tabTitles;

    /**
     * Preset order fixes what the strip shows: index 0 is path blur, which is rendered first when
     * the view is created.
     */
    private List<BlurPresetItem> blurItems;
    /**
     * Set by applyBlurItem and by strip taps; the slider listener and reset read it, so it must be
     * non-null before the user can touch them.
     */
    private BlurPresetItem currentItem;
    private BlurView blurView;
    private View toolPanel;
    private View manualPanel;
    private Bitmap originalBitmap;
    private CustomSeekBar blurSeekBar;
    private NoScrollViewPager viewPager;
    private ExtendTabLayout tabLayout;
    private Group manualGroup;
    private ImageView undoButton, redoButton;
    private CustomSeekBar manualSizeSeekBar;
    private TextView manualSizeText;
    private NavigationLayout modeNavigation;
    /**
     * Shared with IO worker threads; every render locks on this object so setBlurItem and
     * getRenderedBitmap run as one step.
     */
    private BlurRenderer blurRenderer;
    /**
     * Incremented on the UI thread for each render request; only a result whose captured value
     * still equals this field is shown.
     */
    private int renderGeneration;

    /**
     * Area type tab: position 0 and 1 only change the area type, while any other position selects
     * type 2 and switches to the manual brush panel.
     */
    private class AreaTypeTab extends BasePanel {


        public AreaTypeTab(AppCompatActivity appCompatActivity) {
            super(appCompatActivity);
            this.view = appCompatActivity.getLayoutInflater().inflate(StringIds.layout_blur_area, null);
            NavigationLayout navigation = view.findViewById(IdRes.area_navigation);
            navigation.setOnNavigationClickListener(new CollagePanelListener() {
                @Override
                public void onNavigationClick(int position) {
                    navigation.setSelectedIndex(position);
                    if (position == 0) {
                        blurView.setAreaType(0);
                    } else if (position == 1) {
                        blurView.setAreaType(1);
                    } else {
                        // Manual area: swap the tool panel for the manual brush controls
                        blurView.setAreaType(2);
                        toolPanel.setVisibility(View.GONE);
                        manualGroup.setVisibility(View.VISIBLE);
                        manualPanel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Blur type tab: a horizontal strip of blurItems thumbnails with a frame around the current
     * preset.
     */
    private class ImageStripTab extends BasePanel {

        private RecyclerView recyclerView;
        private ImageStripAdapter adapter;


        public ImageStripTab(AppCompatActivity appcompatActivity) {
            super(appcompatActivity);
            view = appcompatActivity.getLayoutInflater().inflate(StringIds.layout_blur_type, null);
            // 8 dp converted to pixels, used for both the item gaps and the edge spacing.
            int spacing = DensityUtils.dpToPx(appcompatActivity, 8f);
            recyclerView = view.findViewById(IdRes.recycler_view);
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, true, false, spacing, spacing));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(appcompatActivity, RecyclerView.HORIZONTAL, false));
            adapter = new ImageStripAdapter();
            recyclerView.setAdapter(adapter);
        }

        class ImageStripViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            private ImageView thumbnail;
            private BlurPresetItem item;

            public ImageStripViewHolder(View view) {
                super(view);
                this.thumbnail = this.itemView.findViewById(IdRes.thumbnail);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();
                currentItem = blurItems.get(position);
                // Copies the slider's value into the tapped preset before rendering, so the new
                // preset starts at the strength the slider shows.
                currentItem.setProgress(blurSeekBar.getProgress());
                applyBlurItem(currentItem);
                // currentItem was already updated above, so the refresh moves the frame to the
                // tapped item.
                adapter.refreshChecks();

            }

            public void bind(int position) {
                this.item = blurItems.get(position);
                ImageLoader.loadImage(ImageStripTab.this.context, item.getThumbnail(), thumbnail, 8);
                updateSelection();
            }

            public void updateSelection() {
                // Relies on each item root being a FrameLayout; the selected one gets the
                // bg_item_selected foreground and all others lose theirs.
                if (item.equals(currentItem)) {
                    ((FrameLayout) this.itemView).setForeground(
                            ContextCompat.getDrawable(ImageStripTab.this.context, DrawableRes.bg_item_selected));
                } else {
                    ((FrameLayout) this.itemView).setForeground(null);
                }
            }
        }



        class ImageStripAdapter extends RecyclerView.Adapter<ImageStripViewHolder> {
            @Override
            public int getItemCount() {
                return blurItems.size();
            }

            public void refreshChecks() {
                // The "check" payload goes to every item, so the three-argument bind only redraws
                // frames and does not reload thumbnails.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }

            @Override
            public void onBindViewHolder(ImageStripViewHolder holder, int position) {
                holder.bind(position);
            }

            @Override
            public void onBindViewHolder(ImageStripViewHolder holder, int position, List<Object> payloads) {
                // With no payload, the base implementation runs, which delegates to the
                // two-argument bind and reloads the thumbnail.
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }
                // A payload only refreshes the selection frame
                holder.updateSelection();
            }

            @Override
            public ImageStripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ImageStripViewHolder(LayoutInflater.from(ImageStripTab.this.context)
                        .inflate(StringIds.item_blur_type, parent, false));
            }
        }




    }



    @Override
    protected int getLayoutId() {
        return StringIds.fragment_blur;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consume touches so they do not reach the views below this fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                return true;
            }
        });

        // The bitmap is read once and shared: the renderer blurs it, and BlurView keeps it as the
        // original for compare and manual areas.
        this.originalBitmap = this.activity.getCurrentBitmap();
        this.blurItems = new ArrayList<>();
        this.blurItems.add(new PathBlurItem(this.activity, DrawableRes.ic_blur_path));
        this.blurItems.add(new RadialBlurItem(this.activity, DrawableRes.ic_blur_radial));
        this.blurItems.add(new MosaicBlurItem(this.activity, DrawableRes.ic_blur_mosaic));
        this.blurItems.add(new ZoomBlurItem(this.activity, DrawableRes.ic_blur_zoom));
        this.blurItems.add(new AreaBlurItem(this.activity, DrawableRes.ic_blur_area));
        this.blurItems.add(new SpotBlurItem(this.activity, DrawableRes.ic_blur_spot));
        this.blurRenderer = new BlurRenderer(this.activity);
        this.blurRenderer.setSourceBitmap(this.originalBitmap);
        view.findViewById(IdRes.close_button).setOnClickListener(this);
        view.findViewById(IdRes.done_button).setOnClickListener(this);
        view.findViewById(IdRes.select_area_button).setOnClickListener(this);
        (view.findViewById(IdRes.compare_button)).setOnTouchListener(this);
        this.blurView = view.findViewById(IdRes.blur_view);
        this.blurView.setOnManualStackChangedListener(this);
        this.blurView.setOriginalBitmap(this.originalBitmap);
        this.toolPanel = view.findViewById(IdRes.tool_panel);
        (view.findViewById(IdRes.reset_button)).setOnClickListener(this);
        this.blurSeekBar = view.findViewById(IdRes.blur_seek_bar);
        this.blurValueText = view.findViewById(IdRes.blur_value_text);
        // The value label follows every change, including programmatic ones, but only user drags
        // write into currentItem. Rendering waits for onStopTrackingTouch, so one drag causes one
        // render rather than one per step.
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentItem.setProgress(progress);
                }
                blurValueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                applyBlurItem(currentItem);
            }
        });

        // Tabs and titles use the same order, and onConfigureTab looks up each title by the tab's
        // position in tabTitles.
        AreaTypeTab areaTypeTab = new AreaTypeTab(this.activity);
        ImageStripTab imageStripTab = new ImageStripTab(this.activity);
        this.tabs = new ArrayList<>();
        this.tabs.add(areaTypeTab);
        this.tabs.add(imageStripTab);
        this.tabTitles = new ArrayList<>();
        this.tabTitles.add(this.activity.getString(StringIds2.blur_area));
        this.tabTitles.add(this.activity.getString(StringIds2.blur_type));
        tabLayout = view.findViewById(IdRes.tab_layout);
        tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(activity).inflate(StringIds.item_tab, tab.view, false);
                ((TextView) tabView.findViewById(IdRes.tab_title)).setText(tabTitles.get(position));
                tab.setCustomView(tabView);
            }
        });
        viewPager = view.findViewById(IdRes.view_pager);
        MirrorPagerAdapter pagerAdapter = new MirrorPagerAdapter(this.activity, this.tabs, this.tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        manualGroup = view.findViewById(IdRes.manual_group);
        undoButton = view.findViewById(IdRes.undo_button);
        undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled, which is the state updateUndoRedo gives for
        // empty stacks.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = view.findViewById(IdRes.redo_button);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);
        manualPanel = view.findViewById(IdRes.manual_panel);
        manualSizeSeekBar = view.findViewById(IdRes.manual_size_seek_bar);
        manualSizeText = view.findViewById(IdRes.manual_size_text);
        // Only user drags change the brush size; a size preview is shown while the thumb is held.
        manualSizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (fromUser) {
                    blurView.setManualPathSize(progress);
                }
                manualSizeText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                blurView.showPathSizePreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                blurView.hidePathSizePreview();
            }
        });
        modeNavigation = view.findViewById(IdRes.mode_navigation);
        modeNavigation.setOnNavigationClickListener(new CollagePanelListener() {
            @Override
            public void onNavigationClick(int position) {
                modeNavigation.setSelectedIndex(position);
                // The eraser is on only at mode index 1; any other index paints.
                blurView.setManualEraser(position == 1);
            }
        });
        view.findViewById(IdRes.back_button).setOnClickListener(this);

        // The first render also sets currentItem, so the slider and reset handlers have a preset
        // once the view is created.
        applyBlurItem(this.blurItems.get(0));
    }

    /**
     * While the manual panel is open, back restores the tool panel and reports the event as
     * handled; otherwise it returns false so the caller handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (manualPanel.getVisibility() == View.VISIBLE) {
            toolPanel.setVisibility(View.VISIBLE);
            manualGroup.setVisibility(View.GONE);
            manualPanel.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void updateUndoRedo(int undoSize, int redoSize) {
        // A stack size above 0 enables the button at full opacity; 0 disables it at 0.4 alpha.
        undoButton.setAlpha(undoSize > 0 ? 1.0f : 0.4f);
        undoButton.setEnabled(undoSize > 0);
        redoButton.setAlpha(redoSize > 0 ? 1.0f : 0.4f);
        redoButton.setEnabled(redoSize > 0);
    }


    /**
     * Sets currentItem and takes a new generation number, then renders in the background. The
     * worker reads the field currentItem rather than the parameter, so a task that starts after a
     * newer call renders the newer preset.
     */
    private void applyBlurItem(final BlurPresetItem blurItem) {
        this.currentItem = blurItem;
        final int generation = ++renderGeneration;
        activity.showLoading(true);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred;
                synchronized (blurRenderer) {
                    blurRenderer.setBlurItem(currentItem);
                    blurred = blurRenderer.getRenderedBitmap();
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Stale results are dropped: after two quick calls with generations 1 and
                        // 2, the first result sees 1 != 2 and returns, leaving the loading
                        // indicator for result 2 to hide.
                        if (generation != renderGeneration) {
                            return;
                        }
                        blurView.setBlurBitmap(blurred);
                        activity.showLoading(false);
                    }
                });
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity; any other host makes this cast throw.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == IdRes.close_button) {
            closeFragment();
        } else
            if (viewId == IdRes.done_button) {
                // If the manual panel is open, the first tap on done only closes it, and a second
                // tap builds and commits the result.
                if (!onBackPressed()) {
                    // Build the final bitmap off the UI thread, then hand it to the editor
                    activity.showLoading(true);
                    blurView.setAlpha(0);
                    ThreadPools.getIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The result bitmap is built on the IO thread; updating the editor and
                            // closing happen back on the UI thread.
                            final Bitmap portraitBitmap = blurView.createResultBitmap();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showLoading(false);
                                    activity.updateBitmap(portraitBitmap);
                                    closeFragment();
                                }
                            });
                        }
                    });
                }
            } else if (viewId == IdRes.select_area_button) {
                // Toggles area selection and reapplies the eraser state from the current mode
                // index.
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                this.blurView.setBlurSelectArea(selected);
                this.blurView.setManualEraser(this.modeNavigation.getSelectedIndex() == 1);
            } else if (viewId == IdRes.reset_button) {
                int defaultValue = this.currentItem.getDefaultProgress();
                // The default is written into the item directly as well, and the preset is
                // re-rendered with it.
                blurSeekBar.setProgress(defaultValue);
                currentItem.setProgress(defaultValue);
                applyBlurItem(currentItem);
            } else if (viewId == IdRes.undo_button) {
                this.blurView.undo();
            } else if (viewId == IdRes.redo_button) {
                this.blurView.redo();
            } else if (viewId == IdRes.back_button) {
                closeFragment();
            }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int view_id = view.getId();
        if (view_id == IdRes.compare_button) {

            // Down shows the original until up, cancel or outside restores the blurred view.
            // Returning true on down is what lets this button receive the rest of the gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    blurView.setShowOriginal(true);
                    view.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    blurView.setShowOriginal(false);
                    view.setPressed(false);
                    break;
            }
            return true;
        }
        // Other views are not handled here.
        return false;
    }

}
