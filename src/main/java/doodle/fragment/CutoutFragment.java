/*
 * Hosts the cut-out editor on the editing activity's current bitmap, with two tabs. Tab 0 is
 * freehand erase and restore on cutoutView, with brush size and opacity seek bars and undo and
 * redo backed by CutoutCacheManager. Tab 1 crops to a shape picked from a horizontal list on
 * cutoutShapeView. Apply renders the visible view's bitmap on the IO executor and shows it in a
 * HistoryManager panel, while save writes a PNG under the "CustomSticker" directory and returns
 * its path as the activity result. Two per-tab flags gate the save button: saving clears the flag,
 * and later edits set it again.
 */
package doodle.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.cutout.AiSegmentButton;
import com.prisario.photoeditor.view.cutout.AlphaFrameLayout;
import com.prisario.photoeditor.view.cutout.CutoutShapeView;
import com.prisario.photoeditor.view.cutout.CutoutView;
import com.prisario.photoeditor.view.cutout.shape.ShapeView;
import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.io.File;
import java.util.List;

import base.BaseFragment;
import helper.BitmapMerger;
import cache.CutoutCacheManager;
import app.photoeditor.dialog.ConfirmCallback;
import app.concurrent.ThreadPools;
import app.gallery.album.FeatureFlags;
import decoration.GridSpacingDecoration;
import app.widget.ArrowTabDrawable;
import org.greenrobot.eventbus.EventBus;
import helper.AdPolicy;
import app.resource.ResourcePaths;
import helper.SettingsManager;
import history.HistoryManager;
import listener.CollagePanelListener;
import popup.PopupMenuView;
import res.Colors;
import res.Drawables;
import app.res.Ids;
import res.Layouts;
import res.Strings;
import listener.SeekBarListener;
import shape.CutoutShape;
import shape.CutoutShapeProvider;
import app.template.Instances;
import app.util2.DensityUtils;
import util.ToastUtils;

public class CutoutFragment extends BaseFragment
        implements View.OnClickListener, CollagePanelListener, CutoutCacheManager.CacheListener, SeekBarListener,
        CutoutShapeView.OnCutoutShapeChangeListener {
      /**
       * Set in onAttach, which the fragment lifecycle runs before initViews, so every later use
       * finds it assigned.
       */
      private PhotoEditorActivity activity;
    private CutoutView cutoutView;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView saveButton;
    /**
     * Whether save is allowed on tab 0. saveImage clears it, and onHistoryStateChanged sets it
     * again after any freehand history change.
     */
    private boolean mainTabEnabled = true;
    /**
     * Whether save is allowed on tab 1. saveImage clears it, and onHistoryReset sets it again when
     * a shape item is clicked.
     */
    private boolean cutoutTabEnabled = true;
    private AlphaFrameLayout alphaFrameLayout;
    private ImageView toggleButton;
    private LinearLayout hintLayout;
    private AiSegmentButton aiSegmentButton;
    private TextView eraseButton;
    private TextView restoreButton;
    private CutoutShapeView cutoutShapeView;
    private LinearLayout optionsLayout;
    private RecyclerView shapeList;
    private CustomSeekBar brushSizeSeekBar;
    private PopupMenuView popupMenu;
    private CustomSeekBar opacitySeekBar;
    private NavigationLayout navigationLayout;
    private HistoryManager historyManager;
    private TextView modeText;
    private ShapeAdapter shapeAdapter;
    private TextView sizeValueText;
    private TextView progressText;
    /**
     * Kept so hiding the hint or destroying the view can stop the bobbing animation.
     */
    private ValueAnimator hintAnimator;

    @Override
    protected int getLayoutId() {
        return Layouts.cutoutFragment;
    }

    /**
     * Re-enables saving on the shape tab. It is called from shape list clicks, and it also enables
     * the save button itself, whichever tab is showing.
     */
    @Override
    public void onHistoryReset() {
        cutoutTabEnabled = true;
        saveButton.setEnabled(true);
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // 拦截触摸事件，避免传递到下层
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(Ids.backButton).setOnClickListener(this);
        view.findViewById(Ids.applyButton).setOnClickListener(this);
        undoButton = view.findViewById(Ids.undoButton);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled and dimmed. onHistoryStateChanged is what enables them once
        // the cache manager reports counts.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        redoButton = view.findViewById(Ids.redoButton);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        saveButton = view.findViewById(Ids.saveButton);
        hintLayout = view.findViewById(Ids.hintLayout);
        saveButton.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        alphaFrameLayout = view.findViewById(Ids.alphaFrame);
        toggleButton = view.findViewById(Ids.toggleButton);
        toggleButton.setOnClickListener(this);
        aiSegmentButton = view.findViewById(Ids.aiSegmentButton);
        aiSegmentButton.setOnClickListener(this);
        aiSegmentButton.setVisibility(FeatureFlags.aiSegmentEnabled ? View.VISIBLE : View.GONE);
        cutoutView = view.findViewById(Ids.cutoutView);
        cutoutView.setOriginalBitmap(activity.getEditBitmap());
        // Registers this fragment on the singleton cache manager so undo and redo counts arrive in
        // onHistoryStateChanged. onDestroyView clears the manager again.
        CutoutCacheManager.getInstance().setCacheListener(this);

        cutoutShapeView = view.findViewById(Ids.cutoutShapeView);
        cutoutShapeView.setOnCutoutShapeChangeListener(this);
        cutoutShapeView.setOriginalBitmap(activity.getEditBitmap());
        eraseButton = view.findViewById(Ids.eraseButton);
        eraseButton.setOnClickListener(this);
        restoreButton = view.findViewById(Ids.restoreButton);
        restoreButton.setOnClickListener(this);
        optionsLayout = view.findViewById(Ids.optionsLayout);
        shapeList = view.findViewById(Ids.shapeList);
        int space = DensityUtils.dp2px(activity, 10.0f);
        shapeList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        shapeList.addItemDecoration(new GridSpacingDecoration(space, true, false, space, space));
        shapeList.setLayoutManager(linearLayoutManager);
        // The adapter constructor configures cutoutShapeView, so cutoutShapeView must already be
        // looked up above before this line runs.
        shapeAdapter = new ShapeAdapter(activity);
        shapeList.setAdapter(shapeAdapter);

        brushSizeSeekBar = view.findViewById(Ids.brushSizeSeekBar);
        opacitySeekBar = view.findViewById(Ids.opacitySeekBar);
        modeText = view.findViewById(Ids.modeText);
        modeText.setOnClickListener(this);
        // Both bars are seeded before their listeners are attached. progressText and sizeValueText
        // are not looked up until below, so a callback at this point would reach null fields.
        brushSizeSeekBar.setProgress(cutoutView.brushConfig.getEraseSize());
        opacitySeekBar.setProgress(cutoutView.brushConfig.getOpacity());
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        sizeValueText = view.findViewById(Ids.sizeValueText);
         progressText = view.findViewById(Ids.progressText);
        navigationLayout = view.findViewById(Ids.navigationLayout);
        navigationLayout.setOnNavigationClickListener(this);

        // 显示提示
        setHintVisible(true);
    }

    /**
     * A back press first closes an open history panel. Otherwise it asks for exit confirmation and
     * reports the press as consumed until exitConfirmed is true, so a later press falls through to
     * the default handling.
     */
    @Override
    public boolean onBackPressed() {
        if (historyManager != null && historyManager.isShowing()) {
            historyManager.dismiss();
            return true;
        }
        if (!exitConfirmed) {
            showExitDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    exitConfirmed = true;
                    // close runs only from the dialog's confirm path; cancelling leaves the
                    // fragment open.
                    close();
                }
            });
        }
        return !exitConfirmed;
    }

    /**
     * Saves from whichever editor view is visible. The tab's save flag and the button are disabled
     * first, so a second tap cannot start another save until an edit re-enables them.
     */
    private void saveImage() {
        final boolean isAdjust = navigationLayout.getSelectedIndex() == 0;
        if (isAdjust) {
            mainTabEnabled = false;
        } else {
            cutoutTabEnabled = false;
        }
        saveButton.setEnabled(false);
        setHintVisible(false);
        activity.showLoading(true);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Visibility of cutoutView decides the source: visible means tab 0's freehand
                // bitmap, otherwise the shape view's result.
                Bitmap newBitmap = cutoutView.getVisibility() == View.VISIBLE ? cutoutView.getCurrentBitmap() : cutoutShapeView.getResultBitmap();
                String outPath = makeOutputPath();
                // The bitmap passes through BitmapMerger.scale with 300 by 300 before being
                // written as PNG to the timestamped path.
                newBitmap = BitmapMerger.scale(newBitmap, 300, 300);
                BitmapMerger.save(newBitmap, outPath, Bitmap.CompressFormat.PNG,false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading(false);
                        ToastUtils.show(activity, activity.getString(Strings.imageSaved));
                        // The saved cut-out goes back to the screen that opened the editor on it (the collage's request 82).
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("CUTOUT_PATH", outPath));
                        // After the result is set, an event built by Instances.create is posted on
                        // the default EventBus for any subscribers.
                        EventBus.getDefault().post(Instances.create());
                    }
                });
            }
        });
    }

    // 显示或隐藏提示
    private void setHintVisible(boolean visible) {
        // Showing only happens while the setting still allows it. The flag is switched off right
        // after the hint appears, so it shows at most once until the setting is turned back on.
        if (visible) {
            if (SettingsManager.getInstance().isShowCutoutHint()) {
                hintLayout.setVisibility(View.VISIBLE);
                hintLayout.setBackground(new ArrowTabDrawable(activity));
                // Moves the hint between 0 and 10 pixels of vertical offset, reversing every 500
                // ms, repeated up to 10000 times.
                hintAnimator = ValueAnimator.ofInt(0, 10);
                hintAnimator.setRepeatCount(10000);
                hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
                hintAnimator.setDuration(500);
                hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        hintLayout.setTranslationY(value);
                    }
                });
                hintAnimator.start();
                SettingsManager.getInstance().setShowCutoutHint(false);
            }
        } else {
            // Hiding also clears the setting, so a hint dismissed by a tap or by saving never
            // returns on its own.
            SettingsManager.getInstance().setShowCutoutHint(false);
            hintLayout.setVisibility(View.GONE);
            if (hintAnimator != null) {
                hintAnimator.cancel();
                hintAnimator.removeAllListeners();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bars are told apart by view id; any bar other than the brush size bar is treated as
        // the opacity bar.
        if (seekBar.getId() == Ids.brushSizeSeekBar) {
            // The label is one more than the progress, so progress 0 reads "1" and progress 49
            // reads "50".
            progressText.setText(String.valueOf(progress + 1)); 
            // Only user drags write to the brush config. The setProgress calls made when switching
            // modes come through with fromUser false and just refresh the label.
            if (fromUser) {
                // The current mode is read back from modeText's text. Matching the erase-mode
                // string stores the erase size; anything else stores the restore size.
                if (modeText.getText().equals(activity.getString(Strings.eraseMode))) {
                    cutoutView.brushConfig.setEraseSize(progress);
                } else {
                    cutoutView.brushConfig.setRestoreSize(progress);
                }
                cutoutView.invalidate();
            }
        } else {
             sizeValueText.setText(String.valueOf(progress));
            if (fromUser) {
                cutoutView.brushConfig.setOpacity(progress);
                cutoutView.invalidate();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onHistoryStateChanged(int undoCount, int redoCount) {
        // Posted to the UI thread so the buttons are only touched there, whichever thread reports
        // the change.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                undoButton.setEnabled(undoCount > 0);
                undoButton.setAlpha(undoCount > 0 ? 1f : 0.4f);
                redoButton.setEnabled(redoCount > 0);
                redoButton.setAlpha(redoCount > 0 ? 1f : 0.4f);
                // Any history change counts as a new edit, so saving on tab 0 is allowed again.
                mainTabEnabled = true;
                saveButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onNavigationSelected(int index) {
        // Reselecting the current tab does nothing. Indexes other than 0 and 1 update only the
        // selection.
        if (navigationLayout.getSelectedIndex() == index) {
            return;
        }
        navigationLayout.setSelectedIndex(index);
        if (index == 0) {
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
            shapeList.setVisibility(View.INVISIBLE);
            cutoutView.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.VISIBLE);
            aiSegmentButton.setVisibility(FeatureFlags.aiSegmentEnabled ? View.VISIBLE : View.GONE);
            // The transparency background stays visible on the freehand tab and is hidden on the
            // shape tab below.
            alphaFrameLayout.setHideBackground(false);
            cutoutShapeView.setVisibility(View.GONE);
            // The save button takes the state remembered for the tab being entered. For example,
            // after saving on tab 0, switching to tab 1 can still allow saving there.
            saveButton.setEnabled(mainTabEnabled);
        } else if (index == 1) {
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            optionsLayout.setVisibility(View.INVISIBLE);
            shapeList.setVisibility(View.VISIBLE);
            cutoutView.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
            aiSegmentButton.setVisibility(View.GONE);
            alphaFrameLayout.setHideBackground(true);
            cutoutShapeView.setVisibility(View.VISIBLE);
            saveButton.setEnabled(cutoutTabEnabled);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 49 with RESULT_OK is handled. The chosen photo's path is passed on
        // only when the intent, the "key_selected_photo" extra and a history panel all exist.
        if (requestCode == 49 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                ImageEntity photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    if (historyManager != null) {
                        historyManager.setBackgroundImage(photo.getPath());
                    }
                }
            }
        }
    }

       @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.backButton) {
            close();
        } else if (id == Ids.applyButton) {
            // The bitmap is produced on the IO executor, and the panel is built back on the UI
            // thread. Each apply creates a new HistoryManager, replacing the one onBackPressed and
            // onActivityResult refer to.
            activity.showLoading(true);
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (cutoutView.getVisibility() == View.VISIBLE) {
                        Bitmap cutoutBitmap = cutoutView.getCurrentBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                historyManager = new HistoryManager(activity, CutoutFragment.this);
                                historyManager.show(cutoutBitmap);
                            }
                        });
                    } else {
                        Bitmap cutoutBitmap = cutoutShapeView.getResultBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                historyManager = new HistoryManager(activity, CutoutFragment.this);
                                historyManager.show(cutoutBitmap);
                            }
                        });
                    }
                }
            });
        } else if (id == Ids.undoButton) {
            // Undo and redo do not edit the bitmap directly. They hand cutoutView the cache file
            // path the manager returns for that step.
            cutoutView.setCacheFilePath(CutoutCacheManager.getInstance().getUndoPath());
        } else if (id == Ids.redoButton) {
            cutoutView.setCacheFilePath(CutoutCacheManager.getInstance().getRedoPath());
        } else if (id == Ids.saveButton) {
            saveImage();
        } else if (id == Ids.hintLayout) {
            setHintVisible(false);
        } else if (id == Ids.toggleButton) {
            // After toggling, the same alpha state is mirrored into the button's selected look and
            // into the brush config.
            alphaFrameLayout.toggleAlpha();
            toggleButton.setSelected(alphaFrameLayout.isAlphaEnabled());
            cutoutView.brushConfig.setAlphaEnabled(alphaFrameLayout.isAlphaEnabled());
        } else if (id == Ids.aiSegmentButton) {
            // Hands the fixed identifier string to AdPolicy.openApp instead of segmenting here.
            AdPolicy.openApp(activity, "photo.editor.background.eraser");
        } else if (id == Ids.eraseButton) {
            // Action 0 is erase and action 1 is restore on cutoutView; the selected background
            // follows the chosen button.
            cutoutView.setAction(0);
            eraseButton.setBackgroundResource(Drawables.selectedBackground);
            restoreButton.setBackground(null);
        } else if (id == Ids.restoreButton) {
            cutoutView.setAction(1);
            eraseButton.setBackground(null);
            restoreButton.setBackgroundResource(Drawables.selectedBackground);
        } else if (id == Ids.modeText) {
            // The popup is built once and reused. Choosing item 1 switches to erase mode, any
            // other item switches to restore mode, and the size bar is then reloaded with that
            // mode's stored size.
            if (popupMenu == null) {
                popupMenu = new PopupMenuView(activity, new PopupMenuView.OnMenuItemClickListener() {
                    @Override
                    public void onItemSelected(int item) {
                        if (item == 1) {
                            modeText.setText(activity.getString(Strings.eraseMode));
                            brushSizeSeekBar.setProgress(cutoutView.brushConfig.getEraseSize());
                        } else {
                            modeText.setText(activity.getString(Strings.restoreMode));
                            brushSizeSeekBar.setProgress(cutoutView.brushConfig.getRestoreSize());
                        }
                    }
                });
            }
            if (modeText.getText().equals(activity.getString(Strings.eraseMode))) {
                popupMenu.setSelectedItem(2);
            } else {
                popupMenu.setSelectedItem(1);
            }
            // show is skipped while the popup is already open, so repeated taps do not stack it.
            if (!popupMenu.isShowing()) {
                popupMenu.show(view);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the undo and redo cache state kept by the singleton when this view goes away, and
        // stops the hint animation if it was ever started.
        CutoutCacheManager.getInstance().clear();
        if (hintAnimator != null) {
            hintAnimator.cancel();
            hintAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a change to the ad-removal state made elsewhere shows when
        // the user returns.
        aiSegmentButton.setShowAd(!AdPolicy.isAdRemoved());
    }

    /**
     * Lists one extra item ahead of the provided shapes. Adapter position p above 0 maps to
     * shapes.get(p - 1), so position 3 shows the shape at index 2.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder> {
        private List<CutoutShape> shapes = CutoutShapeProvider.getShapes();
        private LayoutInflater inflater;

        /**
         * Creating the adapter also sets the default selection: shape mode (action 2) with the
         * first provided shape. This needs the provider to return at least one shape.
         */
        public ShapeAdapter(Activity context) {
            cutoutShapeView.setAction(2);
            cutoutShapeView.setShapeEntity(shapes.get(0));
            inflater = context.getLayoutInflater();
        }

        /**
         * The "check" payload makes each item only refresh its selection state, through the
         * three-argument onBindViewHolder, without a full rebind.
         */
        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        // 第一项为无形状选项
        @Override
        public int getItemCount() {
            return shapes.size() + 1;
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            if (position == 0) {
                holder.bind(null, position);
            } else {
                holder.bind(shapes.get(position - 1), position);
            }
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list goes to the default handling, which ends in the full
            // two-argument bind above.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // 刷新单个布局
                holder.updateSelection(position);
            }
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShapeViewHolder(inflater.inflate(Layouts.shapeItem, parent, false));
        }
    }

    /**
     * Each holder keeps the shape it was last bound to, so clicks and selection checks use that
     * instance.
     */
    private class ShapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CutoutShape shape;
        private ShapeView shapeView;
        private ImageView imageView;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(Ids.shapeView);
            imageView = itemView.findViewById(Ids.imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position 0 switches cutoutShapeView to action 1 only when it is not already there. A
            // positive position selects this holder's shape in action 2. NO_POSITION (-1) changes
            // nothing, though the list is still refreshed.
            int position = getAdapterPosition();
            if (position == 0 && cutoutShapeView.getAction() != 1) {
                cutoutShapeView.setAction(1);
                // Changing the shape setup re-enables saving on the shape tab.
                onHistoryReset();
            } else if (position > 0) {
                cutoutShapeView.setAction(2);
                cutoutShapeView.setShapeEntity(shape);
                onHistoryReset();
            }
            shapeAdapter.refreshItems();
        }

        public void bind(CutoutShape shape, int position) {
            this.shape = shape;
            // A null shape marks the leading "no shape" item, which shows a fixed icon in place of
            // a shape preview.
            if (shape == null) {
                shapeView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(Drawables.emptyShapeIcon);
            } else {
                shapeView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                shapeView.setShapeEntity(shape);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (position == 0) {
                // The first item is tinted with the accent color only while the shape view is in
                // action 1, and the tint is removed otherwise.
                imageView.setColorFilter(cutoutShapeView.getAction() ==
                        1 ? new LightingColorFilter(ContextCompat.getColor(activity, Colors.accentColor), 1) : null);
            } else {
                // Shape items compare by reference with the shape view's current shape, and only
                // count as selected in action 2.
                shapeView.setSelect(cutoutShapeView.getAction() == 2 && shape == cutoutShapeView.getShapeEntity());
            }
        }
    }

    /**
     * Builds a path named after the current time in milliseconds, with no extension, inside the
     * "CustomSticker" resource directory. It creates that directory when it is missing, but not
     * the file itself.
     */
    protected String makeOutputPath() {
        String itemName = String.valueOf(System.currentTimeMillis());
        File parent = new File(ResourcePaths.getDir("CustomSticker"), itemName);
        File parentFile = parent.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return parent.getPath();
    }
}
