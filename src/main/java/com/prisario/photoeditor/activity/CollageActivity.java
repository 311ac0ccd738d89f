/*
 * Hosts the collage editor screen: it receives a CollageParams extra, builds CollagePhoto items
 * from the selected photos, lays them out in a template, and coordinates tool panels, stickers,
 * text input and saving. bindView wires every view and listener once. OperationManager keeps one
 * tool panel active at a time, and its callback slides the title bar in or out as panels open and
 * close. Results from other screens return through onActivityResult, keyed by request code, and
 * update the collage, stickers or background tool. EventBus events and download callbacks are
 * received while the activity lives, and onDestroy unregisters them.
 */
package com.prisario.photoeditor.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.collage.CollageFrameView;
import com.prisario.photoeditor.view.collage.CollageGuideLineView;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageSpaceView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.crop.CropConfig;
import com.lfj.draw.DrawView;

import downloader.DownloadListener;
import downloader.DownloadListeners;

import collage.CollageAction;
import collage.CollageItem;
import collage.CollageOperateListener;

import app.filetools.StorageUtils;
import common.ViewBitmaps;

import app.photoeditor.dialog.ConfirmCallback;

import doodle.DoodleManager;

import event.EventBusHolder;
import gallery.media.ImageSearch;
import gallery.media.ImageSelectListener;

import app.bridge.BitmapProvider;
import app.bridge.PhotoEditorLauncher;

import event.CreateNewEvent;
import app.template.LabeledIndexHolder;
import event.RefreshEvent;
import event.StickerUpdateEvent;

import font.FontDatabase;

import base.BaseFragment;

import frame.DoodleFragment;

import helper.AdPolicy;
import helper.CollageNavigator;
import helper.ImageEditor;
import loader.ImageLoader;
import helper.SettingsManager;

import app.resources2.SoftKeyboardWatcher;

import listener.CollagePanelListener;

import sticker.Sticker;

import base.BasePanel;
import operation.OperationCallback;
import operation.OperationManager;

import panel.GroupPanel;
import panel.SubPanel;
import panel.TextPanel;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import app.imagesave.BaseSaveTask;
import app.imagesave.BitmapSaveTask;
import app.imagesave.SaveTaskManager;

import org.greenrobot.eventbus.Subscribe;

import sticker.BitmapSticker;
import sticker.LocalStickerLoader;
import sticker.StickerOperationListener;
import sticker.TextSticker;

import app.concurrent.ThreadPools;

import app.collage.panel.CollageAdjustPanel;
import app.collage.panel.CollageToolPanel;
import tool.DoodleTool;
import tool.EffectTool;
import tool.FrameEditTool;
import app.collage.panel.ImagePickerPanel;
import tool.LayoutTool;
import tool.MenuDialog;
import tool.StickerEditor;

import util.ClickUtils;
import util.KeyboardUtils;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements several listener interfaces itself, so the same instance is passed as the click,
 * touch, navigation, color picker, animator update and download listener. Most tool panels are
 * created lazily on first use and then reused, so their fields may still be null when a callback
 * fires.
 */
public class CollageActivity extends BaseEditorActivity implements ImageSelectListener, View.OnTouchListener, View.OnClickListener, CollagePanelListener, ColorPickerView.ColorPickerListener, ValueAnimator.AnimatorUpdateListener, DownloadListener {
    private View rootView;
    private LinearLayout slidingPanel;
    /**
     * Layout params of slidingPanel; its topMargin is the value the show/hide animators move
     * between the negative panel height and 0.
     */
    private LinearLayout.LayoutParams slidingPanelParams;
    /**
     * Both animators are created with a placeholder range and receive their real start and end
     * values just before each start() call.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private View bottomBar;
    private View optionPanel;
    private HorizontalScrollView toolScroll;

    private NavigationLayout navigationLayout;
    private CollageSpaceView spaceView;
    private CollageParentView parentView;
    public CollageFrameView frameView;
    private DrawView drawView;
    private CollageView collageView;
    private CollageGuideLineView guideLineView;
    private StickerView stickerView;
    private ColorPickerView colorPickerView;
    private OperationManager operationManager;
    private LayoutTool layoutTool;
    private FrameEditTool backgroundTool;
    private EffectTool effectTool;
    private DoodleTool doodleTool;
    private ImagePickerPanel imagePickerPanel;
    private CollageToolPanel gridTool;
    private CollageAdjustPanel swapTool;
    /**
     * The sub panel most recently opened by toggleGroupPanel or toggleTextPanel; back presses and
     * touches check it to decide whether to consume the event.
     */
    private SubPanel currentPanel;
    private GroupPanel groupPanel;
    private TextPanel textPanel;
    private StickerEditor stickerEditor;

    private View inputOverlay;
    private ImageView clearTextButton;
    private AppCompatEditText textInput;

    /**
     * Paths of background images picked under request codes 51 and 52, newest first without
     * duplicates; getAllPhotoPaths lists them before the collage photos.
     */
    private ArrayList<String> addedPaths;
    private CollageParams params;
    private FontEntity initialFont;
    /**
     * Read from the launch params; 0 or 1, together with a non-empty group name, chooses which
     * tool bindView opens after startup.
     */
    private int openResourceType;
    private String openResourceGroupName;
    private FrameBean.Frame initialFrame;

    /**
     * Current aspect ratio of the collage area; bindView sets it with
     * RatioEntity.getRatioEntity(this, 6), and applyRatio replaces it.
     */
    private RatioEntity ratio;
    private MenuDialog menuDialog;

    /**
     * Starts this screen for a result with the params stored under CollageParams.TAG and no
     * transition animation; bindView finishes the activity when that extra is missing.
     */
    public static void launch(Activity activity, int requestCode, CollageParams params) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putExtra(CollageParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Puts the current collage photos, in collage order, under "key_selected_photo" as the OK
     * result; onBackPressed calls this just before finishing so the caller gets the photos back.
     */
    private void returnSelectedPhotos() {
        ArrayList<ImageEntity> photoEntities = getPhotoEntities();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", photoEntities);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Counterpart of hideOptionPanel: shows the option panel, lets the bottom bar follow it, and
     * clears the sticker being handled so no sticker stays selected.
     */
    public void showPanelAndDeselect() {
        optionPanel.setVisibility(View.VISIBLE);
        updateBottomBarVisibility();
        stickerView.setHandlingSticker(null);
    }

    /**
     * Opening the editor first clears the active operation panel so the two do not show together;
     * closing it leaves the operation panel untouched.
     */
    public void toggleStickerEditor(boolean show) {
        if (show) {
            clearOperation();
        }
        if (stickerEditor == null) {
            stickerEditor = new StickerEditor(this, stickerView);
        }
        stickerEditor.setActive(show);
    }

    /**
     * Reuses a single CollageAdjustPanel bound to collageView and makes it the active operation.
     */
    public void showSwapTool() {
        if (swapTool == null) {
            swapTool = new CollageAdjustPanel(this, collageView);
        }
        operationManager.switchTo(swapTool);
    }

    /**
     * When hiding, only acts if the group panel is the current sub panel, so hiding never closes a
     * text panel opened later. The first show creates the panel and calls init with true as the
     * second argument, and later shows call it with false.
     */
    public void toggleGroupPanel(boolean show) {
        if (!show) {
            if (groupPanel != null && currentPanel instanceof GroupPanel) {
                groupPanel.hide(true);
            }
            return;
        }

        if (groupPanel == null) {
            groupPanel = new GroupPanel(this);
            groupPanel.init(false, true);
        } else {
            groupPanel.init(false, false);
        }
        currentPanel = groupPanel;
    }

    /**
     * Showing clears the active operation first; a reused panel is also reset, so it does not keep
     * state from an earlier session. Hiding, like toggleGroupPanel, only acts when the text panel
     * is the current sub panel.
     */
    public void toggleTextPanel(boolean show) {
        if (!show) {
            if (textPanel != null && currentPanel instanceof TextPanel) {
                textPanel.hide(true);
            }
            return;
        }
        clearOperation();
        if (textPanel == null) {
            textPanel = new TextPanel(this, stickerView);
            textPanel.show(true, true);
        } else {
            textPanel.show(true, false);
            textPanel.reset();
        }
        currentPanel = textPanel;
    }

    /**
     * Dropping the captured bitmap when hiding releases the snapshot taken in showColorPicker.
     */
    @Override
    public void hideColorPicker() {
        colorPickerView.setVisibility(View.GONE);
        colorPickerView.setCurrentBitmap(null);
    }

    /**
     * A value of 0 is ignored. Otherwise the value goes to the first current one of the layout,
     * background and doodle tools, and to the text panel only when none of those is current and
     * the text panel is active.
     */
    @Override
    public void onPanelValueChanged(int value) {
        if (value == 0) {
            return;
        }
        if (operationManager.isCurrent(layoutTool)) {
            layoutTool.setValue(value);
        } else if (operationManager.isCurrent(backgroundTool)) {
            backgroundTool.setValue(value);
        } else if (operationManager.isCurrent(doodleTool)) {
            doodleTool.setValue(value);
        } else if (textPanel != null && textPanel.isActive()) {
            textPanel.setValue(value);
        }
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_collage;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Does all one-time setup. With no CollageParams extra it falls through to finish(); otherwise
     * it returns early after setup so finish() is never reached.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(CollageParams.TAG);
        if (params != null) {
            initialFont = params.getFontEntity();
            openResourceType = params.getOpenResourceType();
            openResourceGroupName = params.getOpenResourceGroupName();
            initialFrame = params.getFrame();
            // The root view forwards touches to onTouch, which dismisses pickers and selections on
            // a tap outside the content.
            view.setOnTouchListener(this);
            rootView = findViewById(IdRes.layout_root);
            slidingPanel = findViewById(IdRes.title_bar);
            findViewById(IdRes.btn_back).setOnClickListener(this);
            findViewById(IdRes.btn_menu).setOnClickListener(this);
            findViewById(IdRes.btn_save).setOnClickListener(this);

            // Caches the title bar layout params so onAnimationUpdate can change topMargin without
            // fetching them each frame.
            slidingPanelParams = (LinearLayout.LayoutParams) slidingPanel.getLayoutParams();
            showAnimator = ValueAnimator.ofInt(0, 0);
            hideAnimator = ValueAnimator.ofInt(0, 0);
            showAnimator.addUpdateListener(this);
            hideAnimator.addUpdateListener(this);

            bottomBar = findViewById(IdRes.bottom_bar);
            optionPanel = findViewById(IdRes.option_layout);
            toolScroll = findViewById(IdRes.navigation_scroll_view);

            navigationLayout = findViewById(IdRes.navigation_layout);
            navigationLayout.setOnNavigationClickListener(this);
            // Navigation item visibility depends on the launcher config's navigation flag and is
            // handled by AdPolicy.
            AdPolicy.attachNavigation(this, navigationLayout, PhotoEditorLauncher.getConfig().getFeatures().isNavigationEnabled());

            spaceView = findViewById(IdRes.collage_space_view);
            parentView = findViewById(IdRes.collage_parent_view);
            frameView = findViewById(IdRes.collage_frame_view);
            drawView = findViewById(IdRes.draw_view);
            // spaceView holds a reference to parentView; setCollageSize later reads spaceView's
            // height to scale parentView down.
            spaceView.setParentView(parentView);

            collageView = findViewById(IdRes.collage_view);
            collageView.setOperateListener(new CollageOperateListener() {
                @Override
                public void onOperationCancelled() {
                    // Both branches clear the operation, so a cancelled collage operation closes
                    // the effect tool or the grid tool, and leaves any other tool open.
                    if (operationManager.isCurrent(effectTool)) {
                        clearOperation();
                    } else if (operationManager.isCurrent(gridTool)) {
                        clearOperation();
                    }
                }

                @Override
                public void onTemplateReset() {
                    // Replaces the template with the default for the current photo count, so the
                    // layout matches the number of cells after photos are added or removed.
                    collageView.setTemplate(TemplateHelper.get().getDefaultTemplate(collageView.getCollagePhotos().size()));
                }

                @Override
                public void onTemplateRefresh() {
                    collageView.setTemplate(TemplateHelper.get().getDefaultTemplate(collageView.getCollagePhotos().size()));
                }

                @Override
                public void onLayoutTouched() {
                    if (layoutTool != null) {
                        layoutTool.refreshLayout();
                    }
                }

                @Override
                public void onItemSelected(CollageItem item) {
                    // A negative index opens the image picker panel with type 0 instead of a
                    // per-cell tool.
                    if (item.getIndex() < 0) {
                        showBorderTool(0);
                        return;
                    }
                    if (gridTool == null) {
                        gridTool = new CollageToolPanel(CollageActivity.this, collageView);
                    }
                    // If the swap or effect tool is already current it is switched to again so it
                    // refreshes for the new cell; otherwise the grid tool opens for the selected
                    // cell.
                    if (operationManager.isCurrent(swapTool)) {
                        operationManager.switchTo(swapTool);
                    } else if (operationManager.isCurrent(effectTool)) {
                        operationManager.switchTo(effectTool);
                    } else {
                        operationManager.switchTo(gridTool);
                    }
                }

                @Override
                public void onItemDeselected(CollageItem item) {
                    // Deselecting only refreshes the swap or effect tool; other tools stay as they
                    // are.
                    if (operationManager.isCurrent(swapTool)) {
                        operationManager.switchTo(swapTool);
                    } else if (operationManager.isCurrent(effectTool)) {
                        operationManager.switchTo(effectTool);
                    }
                }
            });
            guideLineView = findViewById(IdRes.guide_line_view);
            guideLineView.setCollageView(collageView);

            colorPickerView = findViewById(IdRes.color_picker_view);
            colorPickerView.setOnColorPickerChangeListener(this);

            stickerView = findViewById(IdRes.sticker_view);
            stickerView.setOnStickerOperationListener(new StickerOperationListener() {
                @Override
                public void onStickerAdded(Sticker sticker) {
                    // Text stickers open the text panel and bitmap stickers open the sticker
                    // editor; the two checks are separate, so a sticker matching neither opens
                    // nothing.
                    if (sticker instanceof TextSticker) {
                        toggleTextPanel(true);
                    }

                    if (sticker instanceof BitmapSticker) {
                        toggleStickerEditor(true);
                    }
                }

                @Override
                public void onStickerRemoved(Sticker sticker) {
                    // Hiding the text panel is harmless when it is not current, because
                    // toggleTextPanel(false) only acts then.
                    toggleTextPanel(false);
                    if (sticker instanceof BitmapSticker) {
                        toggleStickerEditor(false);
                    }
                }

                @Override
                public void onStickerDoubleTap(Sticker sticker) {
                    // A double tap on a text sticker opens the panel and the keyboard, with the
                    // input prefilled from the sticker text.
                    if (sticker instanceof TextSticker) {
                        toggleTextPanel(true);
                        setTextInputFromSticker();
                    }
                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                    // Selecting a non-text sticker while the text panel is active closes the panel
                    // and returns, so the sticker editor is not toggled on that selection.
                    if (sticker instanceof TextSticker) {
                        toggleTextPanel(true);
                    } else if (textPanel != null && textPanel.isActive()) {
                        toggleTextPanel(false);
                        return;
                    }
                    if (sticker instanceof BitmapSticker) {
                        toggleStickerEditor(true);
                    } else {
                        toggleStickerEditor(false);
                    }
                }

                @Override
                public void onStickerTouchUp(MotionEvent motionEvent) {
                    toggleGroupPanel(false);
                    toggleTextPanel(false);
                    toggleStickerEditor(false);
                }
            });

            inputOverlay = findViewById(IdRes.text_input_layout);
            // Consumes every touch so taps on the input overlay do not reach the sticker or
            // collage views underneath.
            inputOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            clearTextButton = findViewById(IdRes.text_input_confirm);
            findViewById(IdRes.text_input_cancel).setOnClickListener(this);
            findViewById(IdRes.text_input_confirm).setOnClickListener(this);
            textInput = findViewById(IdRes.text_input);
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The view stored as clearTextButton is the confirm button; it is only visible
                    // while the input holds text, so empty text cannot be confirmed with it.
                    if (s.length() == 0) {
                        clearTextButton.setVisibility(View.GONE);
                    } else {
                        clearTextButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Text is committed when the keyboard hides, not when a button is pressed; the confirm
            // button only hides the keyboard.
            SoftKeyboardWatcher.register(this, new SoftKeyboardWatcher.SoftKeyboardListener() {
                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    // Ignored while the layout tool is current or the window has lost focus, so
                    // keyboards opened by other tools or dialogs do not touch text stickers.
                    if (!hasWindowFocus() || operationManager.isCurrent(layoutTool)) {
                        return;
                    }
                    stickerView.setHideCurrentTextSticker(false);
                    inputOverlay.setVisibility(View.GONE);
                    slidingPanel.setVisibility(View.VISIBLE);
                    // Empty input commits nothing. If a text sticker is current its text is
                    // replaced, and only when it differs; if no text sticker is current a new one
                    // is created with the input and the text panel is told.
                    if (!TextUtils.isEmpty(textInput.getText())) {
                        Sticker sticker = stickerView.getCurrentSticker();
                        if (sticker instanceof TextSticker) {
                            String text = textInput.getText().toString();
                            TextSticker textSticker = (TextSticker) sticker;
                            if (!text.equals(textSticker.getText())) {
                                textSticker.setText(textInput.getText().toString()).update();
                                stickerView.invalidate();
                                return;
                            }
                            return;
                        }
                        stickerView.addSticker(createTextSticker(textInput.getText().toString()));
                        textPanel.onTextCommitted();
                    }
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (!hasWindowFocus() || operationManager.isCurrent(layoutTool)) {
                        return;
                    }
                    // The current text sticker is hidden while editing, and the overlay is padded
                    // by the keyboard height so the input sits just above the keyboard.
                    stickerView.setHideCurrentTextSticker(true);
                    inputOverlay.setPadding(0, 0, 0, keyboardHeight);
                    inputOverlay.setVisibility(View.VISIBLE);
                    slidingPanel.setVisibility(View.INVISIBLE);
                }
            });

            // Centralizes title bar handling: opening a panel that is already shown hides or shows
            // the title bar according to whether the panel is expanded, and any other open slides
            // the title bar back in.
            operationManager = new OperationManager(this, new OperationCallback() {
                @Override
                public void onPanelOpened(BasePanel basePanel) {
                    if (basePanel.isShown()) {
                        setSlidingPanelShown(basePanel.isExpanded());
                    } else {
                        showSlidingPanel();
                    }
                }

                @Override
                public void onPanelClosed(BasePanel basePanel) {
                    if (basePanel.isShown()) {
                        showSlidingPanel();
                    }
                    // Keeps the cell selection while a two-step swap is in progress, because the
                    // swap still needs its first cell when the panel closes.
                    if (collageView.getAction() != CollageAction.SWAP2) {
                        collageView.clearSelection();
                    }
                }
            });

            // Starts with a square collage as wide as the screen; passing true skips scaling
            // because spaceView may not be measured yet.
            int screenWidth = ScreenUtils.getScreenWidth(this);
            setCollageSize(screenWidth, screenWidth, true);
            ratio = RatioEntity.getRatioEntity(this, 6);
            List<ImageEntity> photoEntities = params.getPhotos();
            List<CollagePhoto> collagePhotos = new ArrayList<>();
            for (ImageEntity photoEntity : photoEntities) {
                collagePhotos.add(new CollagePhoto(this, photoEntity));
            }
            collageView.setCollagePhotos(collagePhotos);
            // A template from the params wins; otherwise the default for the photo count is used,
            // and it is applied in a post so collageView has been laid out first.
            Template template = params.getTemplate() == null ? TemplateHelper.get().getDefaultTemplate(photoEntities.size()) : params.getTemplate();
            collageView.post(new Runnable() {
                @Override
                public void run() {
                    collageView.setTemplate(template);
                }
            });

            // Exactly one startup action runs, 500 ms later, in this order of priority: a
            // background group (type 0), a sticker group (type 1), text input for a given font, a
            // given frame with the placeholder fragment, or else layout tool type 1.
            if (openResourceType == 0 && !TextUtils.isEmpty(openResourceGroupName)) {
                collageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backgroundTool = new FrameEditTool(CollageActivity.this, parentView);
                        backgroundTool.selectGroup(openResourceGroupName);
                        operationManager.switchTo(backgroundTool);
                    }
                }, 500L);
            } else if (openResourceType == 1 && !TextUtils.isEmpty(openResourceGroupName)) {
                collageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleGroupPanel(true);
                        groupPanel.selectGroup(openResourceGroupName);
                    }
                }, 500L);
            } else if (initialFont != null) {
                collageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTextInputFromSticker();
                    }
                }, 500L);
            } else if (initialFrame != null) {
                collageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameView.setFrame(initialFrame);
                        showPlaceholderPanel();
                    }
                }, 500L);
            } else {
                collageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLayoutTool(1);
                    }
                }, 500L);
            }
            addedPaths = new ArrayList<>();
            // Registering for EventBus enables the @Subscribe methods onCreateNew,
            // onSelectedSticker and onStickerUpdate; onDestroy unregisters both this and the
            // download listener.
            EventBusHolder.getInstance().register(this);
            DownloadListeners.register(this);
            return;
        }
        finish();
    }

    /**
     * The font comes from the launch params when one was given, and otherwise from the first entry
     * returned by FontDatabase. update() is called after setting text and font so the sticker is
     * sized for both before it is added.
     */
    public TextSticker createTextSticker(String label) {
        TextSticker textSticker = new TextSticker(this, 0);
        textSticker.setText(label);
        if (initialFont == null) {
            List<FontEntity> list = FontDatabase.getInstance().getAllFonts();
            textSticker.setFont(list.get(0));
        } else {
            textSticker.setFont(initialFont);
        }
        textSticker.update();
        return textSticker;
    }

    /**
     * The slide-in animation only runs when the title bar is not already at topMargin 0; for a 150
     * px bar it moves the margin from -150 to 0.
     */
    public void showSlidingPanel() {
        slidingPanel.setVisibility(View.VISIBLE);
        updateBottomBarVisibility();
        if (slidingPanelParams.topMargin != 0) {
            showAnimator.setIntValues(new int[]{-slidingPanel.getHeight(), 0});
            showAnimator.start();
        }
    }

    /**
     * Hides the title bar, keeping its space, and stacks a DoodleFragment; onBackPressed shows the
     * title bar again when it removes that fragment.
     */
    public void showPlaceholderPanel() {
        slidingPanel.setVisibility(View.INVISIBLE);
        addFragment(new DoodleFragment());
    }

    /**
     * When shown is true the margin snaps to 0 with no animation and the bar is made INVISIBLE, so
     * it keeps its space. When false it animates from 0 up to minus the bar height, unless the
     * margin is already there.
     */
    public void setSlidingPanelShown(boolean shown) {
        if (shown) {
            if (slidingPanelParams.topMargin != 0) {
                slidingPanelParams.topMargin = 0;
                slidingPanel.setLayoutParams(slidingPanelParams);
            }
            slidingPanel.setVisibility(View.INVISIBLE);
            updateBottomBarVisibility();
            return;
        }
        updateBottomBarVisibility();
        if (slidingPanelParams.topMargin != (-slidingPanel.getHeight())) {
            hideAnimator.setIntValues(new int[]{0, -slidingPanel.getHeight()});
            hideAnimator.start();
        }
    }

    /**
     * The bottom bar is VISIBLE exactly when the option panel is VISIBLE, and INVISIBLE in every
     * other case, including GONE.
     */
    public void updateBottomBarVisibility() {
        if (optionPanel.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The position becomes the picker panel type; collage cells with a negative index also route
     * here with type 0.
     */
    public void showBorderTool(int position) {
        if (imagePickerPanel == null) {
            imagePickerPanel = new ImagePickerPanel(this, collageView);
        }
        imagePickerPanel.setType(position);
        operationManager.switchTo(imagePickerPanel);
    }

    /**
     * Fits the ratio into the available area: if the ratio is wider than the area, width is the
     * screen width, otherwise height is the available height. With a 1080 px screen and 1500 px
     * available (0.72), 1:1 gives 1080x1080, while 9:16 (0.5625) gives height 1500 and width
     * (int)(843.75 + 0.5) = 844.
     */
    public void applyRatio(RatioEntity newRatio) {
        ratio = newRatio;
        float ratioValue = newRatio.getWidth() / newRatio.getHeight();
        int width;
        int height;
        if (ratioValue > ((float) ScreenUtils.getScreenWidth(this) / getAvailableHeight())) {
            width = ScreenUtils.getScreenWidth(this);
            height = (int) ((((float) ScreenUtils.getScreenWidth(this)) / ratioValue) + 0.5f);
        } else {
            height = getAvailableHeight();
            width = (int) ((((float) getAvailableHeight()) * ratioValue) + 0.5f);
        }
        // Passing false lets setCollageSize scale the result down when it is taller than
        // spaceView.
        setCollageSize(width, height, false);
    }

    public void showEffectTool(int type) {
        if (effectTool == null) {
            effectTool = new EffectTool(this, collageView);
        }
        effectTool.setType(type);
        operationManager.switchTo(effectTool);
    }

    public void showLayoutTool(int type) {
        if (layoutTool == null) {
            layoutTool = new LayoutTool(this, collageView, parentView);
        }
        layoutTool.setType(type);
        operationManager.switchTo(layoutTool);
    }

    /**
     * Releases collageView state and hides the image picker panel when the collage panel changes,
     * so the picker does not stay bound to the old state.
     */
    @Override
    public void onCollagePanelChanged() {
        collageView.release();
        if (imagePickerPanel != null) {
            imagePickerPanel.onHide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the activity is destroyed are ignored, because the views they
        // would update are gone.
        if (!isDestroyed()) {
            CollagePhoto currentPhoto;
            String path;
            CropConfig config;
            // Replaces the current cell's photo with the returned crop path and crop config;
            // nothing changes when no cell is current.
            if (requestCode == 65 && Activity.RESULT_OK == resultCode) {
                path = data.getStringExtra("key_crop_path");
                config = data.getParcelableExtra("key_crop_config");
                currentPhoto = collageView.getCurrentPhoto();
                if (currentPhoto != null) {
                    currentPhoto.setRealPath(path);
                    currentPhoto.setCropConfig(config);
                    collageView.refresh();
                }
            } else if (requestCode == 66 && Activity.RESULT_OK == resultCode) {
                path = data.getStringExtra("MOSAIC_PATH");
                currentPhoto = collageView.getCurrentPhoto();
                if (currentPhoto != null) {
                    currentPhoto.setRealPath(path);
                    collageView.refresh();
                }
            } else if (requestCode != 34 && requestCode != 39) {
                if (requestCode == 33 && Activity.RESULT_OK == resultCode) {
                    if (groupPanel != null) {
                        groupPanel.refreshData();
                        String groupName = data.getStringExtra("key_use_group");
                        if (groupName != null) {
                            groupPanel.selectGroup(groupName);
                        }
                    }
                } else if (requestCode == 38) {
                    if (groupPanel != null) {
                        groupPanel.refreshData();
                    }
                } else if (requestCode == 35) {
                    // The font is applied without checking the result code; a null data intent or
                    // a missing text panel is ignored.
                    if (!(textPanel == null || data == null)) {
                        FontEntity font = data.getParcelableExtra("key_use_font");
                        textPanel.setFont(font);
                    }
                } else if (requestCode == 81 && Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        ImageEntity entity = data.getParcelableExtra("key_selected_photo");
                        if (entity != null) {
                            // A photo picked under code 81 opens the editor with request code 82,
                            // and that result arrives in the next branch.
                            ImageEditor.openEditor(this, entity.getPath(), 1, 82);
                        }
                    }
                } else if (requestCode == 82 && Activity.RESULT_OK == resultCode) {
                    if (groupPanel != null) {
                        groupPanel.onCutoutResult();
                    }
                    // The returned cutout is added as a sticker only while fewer than 25 stickers
                    // exist; index 0 means onSelectedSticker does not record it as recent.
                    if (stickerView.getStickerCount() < 25) {
                        path = data.getStringExtra("CUTOUT_PATH");
                        onSelectedSticker(new LabeledIndexHolder(0, path));
                    }
                } else if (requestCode == 51 && Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        ImageEntity entity = data.getParcelableExtra("key_selected_photo");
                        if (entity != null) {
                            // The picked path goes to the front of addedPaths unless it is already
                            // there; codes 51 and 52 differ only in the boolean passed to
                            // setBackgroundImage.
                            if (!addedPaths.contains(entity.getPath())) {
                                addedPaths.add(0, entity.getPath());
                            }
                            backgroundTool.setBackgroundImage(entity.getPath(), false);
                        }
                    }
                } else if (requestCode == 52 && Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        ImageEntity entity = data.getParcelableExtra("key_selected_photo");
                        if (entity != null) {
                            if (!addedPaths.contains(entity.getPath())) {
                                addedPaths.add(0, entity.getPath());
                            }
                            backgroundTool.setBackgroundImage(entity.getPath(), true);
                        }
                    }
                } else if (requestCode == 49 && Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        final ImageEntity entity = data.getParcelableExtra("key_selected_photo");
                        if (entity != null) {
                            // The picked photo is decoded at no more than 640x640 with no disk
                            // cache, and the sticker is added only when the bitmap is ready, so a
                            // failed load adds nothing.
                            Glide.with(this).asBitmap().load(entity.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(640, 640).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    stickerView.addSticker(new BitmapSticker(CollageActivity.this, resource, entity.getPath(), 0));
                                }
                            });
                        }
                    }
                } else if (requestCode == 97 && Activity.RESULT_OK == resultCode) {
                    // Applies a crop to the bitmap sticker that is current when the result
                    // arrives, then reloads it so the cropped image is drawn.
                    if (!(data == null || stickerView.getCurrentBitmapSticker() == null)) {
                        path = data.getStringExtra("key_crop_path");
                        config = data.getParcelableExtra("key_crop_config");
                        BitmapSticker bitmapSticker = stickerView.getCurrentBitmapSticker();
                        bitmapSticker.setCropPath(path);
                        bitmapSticker.setCropConfig(config);
                        stickerView.reloadSticker(this, bitmapSticker);
                    }
                } else if (requestCode == CollageNavigator.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && imagePickerPanel != null) {
                    // With multiple selection, ClipData is used and only its first item counts;
                    // the single data Uri is read only when there is no ClipData.
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        path = ImageSearch.getRealPathFromUri(this, clipData.getItemAt(0).getUri());
                        imagePickerPanel.setImagePath(path);
                    } else if (data.getData() != null) {
                        path = ImageSearch.getRealPathFromUri(this, data.getData());
                        imagePickerPanel.setImagePath(path);
                    }
                }
            } else if (backgroundTool != null) {
                backgroundTool.refreshData();
                if (data != null) {
                    String groupName = data.getStringExtra("key_use_group");
                    if (groupName != null) {
                        backgroundTool.selectGroup(groupName);
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animation frame writes the animated margin back through setLayoutParams so the
        // title bar moves.
        this.slidingPanelParams.topMargin = ((Integer) animation.getAnimatedValue()).intValue();
        this.slidingPanel.setLayoutParams(this.slidingPanelParams);
    }

    @Override
    public void onBackPressed() {
        // A fragment in the container takes priority: back removes it unless it reports finished,
        // and otherwise does nothing.
        BaseFragment resourceFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
        if (resourceFragment != null) {
            if (!resourceFragment.isFinished()) {
                removeFragment(resourceFragment);
                this.slidingPanel.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a fragment, these checks run in order: the open menu dialog is dismissed and
            // nothing else happens; the color picker is hidden but checking continues; a showing
            // sub panel, an active sticker editor or a busy operation manager make back do
            // nothing; only then is the exit confirmation shown.
            if (this.menuDialog != null && this.menuDialog.isShowing()) {
                this.menuDialog.dismiss();
                return;
            }
            if (this.colorPickerView.isShown()) {
                hideColorPicker();
            }
            if (this.currentPanel != null && this.currentPanel.isShowing()) {
                return;
            }
            if (this.stickerEditor == null || !this.stickerEditor.isActive()) {
                if (this.operationManager.isBusy()) {
                    return;
                }
                showOptionDialog(true, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Sets the selected photos as the result before the real back press
                        // finishes the activity.
                        returnSelectedPhotos();
                        CollageActivity.super.onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A pending swap is cancelled on every click, before the fast-click check.
        if (this.collageView.getAction() == CollageAction.SWAP2) {
            this.collageView.cancelSwap();
        }
        if (ClickUtils.isFastClick()) {
            int id = view.getId();
            if (id == IdRes.btn_back) {
                onBackPressed();
            } else if (id == IdRes.btn_menu) {
                if (this.menuDialog == null) {
                    this.menuDialog = new MenuDialog(this);
                }
                this.menuDialog.show();
            } else if (id == IdRes.btn_save) {
                // An active sub panel and the sticker editor are closed before saving, so their
                // selection state is not rendered into the output.
                if (this.currentPanel != null && this.currentPanel.isActive()) {
                    this.currentPanel.hide(false);
                }
                toggleStickerEditor(false);
                saveCollage();
            } else if (id == IdRes.text_input_cancel) {
                // Cancel does not close input: it restores the current text sticker's text, or
                // empties the input when no text sticker is current, and keeps the keyboard open.
                Sticker sticker = this.stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    String text = ((TextSticker) sticker).getText();
                    if (!TextUtils.isEmpty(text)) {
                        this.textInput.setText(text);
                        this.textInput.setSelection(text.length());
                    }
                } else {
                    this.textInput.setText("");
                }
                KeyboardUtils.showKeyboard(this.textInput, this);
            } else if (id == IdRes.text_input_confirm) {
                KeyboardUtils.hideKeyboard(this.textInput, this);
            }
        }
    }

    /**
     * Builds a list without duplicates: addedPaths entries first, newest first, then each collage
     * photo's real path. If addedPaths holds [b, a] and the photos are a and c, the result is [b,
     * a, c].
     */
    public ArrayList<String> getAllPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (String path : this.addedPaths) {
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        for (CollagePhoto collagePhoto : this.collageView.getCollagePhotos()) {
            if (!paths.contains(collagePhoto.getRealPath())) {
                paths.add(collagePhoto.getRealPath());
            }
        }
        return paths;
    }

    /**
     * A CreateNewEvent from elsewhere closes this editor.
     */
    @Subscribe
    public void onCreateNew(CreateNewEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBusHolder.getInstance().unregister(this);
        DownloadListeners.unregister(this);
        // Besides unregistering this listener, all download listeners are cleared, and the doodle
        // manager is emptied as this screen goes away.
        DownloadListeners.clearAll();
        SoftKeyboardWatcher.unregister(this);
        DoodleManager.getInstance().clear();
        // AdPolicy.release() runs on the IO executor so it does not block onDestroy on the main
        // thread.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdPolicy.release();
            }
        });
        super.onDestroy();
    }

    @Override
    public void onNavigationClick(int index) {
        if (ClickUtils.isFastClick()) {
            // Each navigation item carries its tool type as tag
            switch (((Integer) navigationLayout.getChildAt(index).getTag()).intValue()) {
                // Tags 0 to 3 open the layout tool with that type; the tag, not the child index,
                // chooses the action.
                case 0:
                    showLayoutTool(0);
                    return;
                case 1:
                    showLayoutTool(1);
                    return;
                case 2:
                    showLayoutTool(2);
                    return;
                case 3:
                    showLayoutTool(3);
                    return;
                case 4:
                    if (backgroundTool == null) {
                        backgroundTool = new FrameEditTool(this, parentView);
                    }
                    operationManager.switchTo(backgroundTool);
                    return;
                case 5:
                    toggleGroupPanel(true);
                    return;
                case 6:
                    if (doodleTool == null) {
                        doodleTool = new DoodleTool(this, drawView);
                    }
                    operationManager.switchTo(doodleTool);
                    return;
                case 7:
                    // Text and image stickers share a limit of 25 stickers in total; at the limit
                    // only a tip is shown.
                    if (stickerView.getStickerCount() >= 25) {
                        AdPolicy.showStickerLimitTip(this);
                        return;
                    } else {
                        setTextInputFromSticker();
                        return;
                    }
                case 8:
                    showPlaceholderPanel();
                    return;
                case 9:
                    showBorderTool(0);
                    return;
                case 10:
                    // Photo stickers have their own limit of 4 bitmap stickers; the pick uses
                    // request code 49, handled in onActivityResult.
                    if (stickerView.getBitmapStickerCount() >= 4) {
                        ToastUtils.showText(this, String.format(getString(StringIds2.sticker_photo_limit), new Object[]{Integer.valueOf(4)}));
                        return;
                    } else {
                        PhotoSelectActivity.launch(this, 49, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                        return;
                    }
                case 11:
                    AdPolicy.openApp(this, "photo.editor.photofilter.photocollage");
                    return;
                // Tags 100 to 105 open the effect tool and pass the tag itself as the effect type.
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                    showEffectTool(((Integer) navigationLayout.getChildAt(index).getTag()).intValue());
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns output mode back off when returning, for example from the share screen after
        // saveCollage turned it on for rendering.
        if (this.collageView != null) {
            this.collageView.setOutput(false);
        }
    }

    /**
     * Also reached directly from onActivityResult for cutouts. The 25 sticker limit is checked
     * before loading; only index 1 adds the label to the recent list and refreshes the group
     * panel's recent entries.
     */
    @Subscribe
    public void onSelectedSticker(LabeledIndexHolder info) {
        if (this.stickerView.getStickerCount() >= 25) {
            AdPolicy.showStickerLimitTip(this);
            return;
        }
        ImageLoader.loadSticker(this, this.stickerView, info.getLabel());
        if (info.getIndex() == 1) {
            LocalStickerLoader.addRecent(info.getLabel());
            if (this.groupPanel != null) {
                this.groupPanel.refreshRecent();
            }
        }
    }

    /**
     * Sets parentView to the exact pixel size. When setOutOfScreen is false and the height exceeds
     * spaceView's, both axes are scaled by spaceView height / height; for a height of 1500 in a
     * 1200 px space the scale is 0.8. Scaling does not change the layout size.
     */
    public void setCollageSize(int width, int height, boolean setOutOfScreen) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.parentView.getLayoutParams();
        params.width = width;
        params.height = height;
        this.parentView.setLayoutParams(params);
        if (!setOutOfScreen) {
            float scale = 1.0f;
            if (height > this.spaceView.getHeight()) {
                scale = ((float) this.spaceView.getHeight()) / ((float) height);
            }
            this.parentView.setScaleX(scale);
            this.parentView.setScaleY(scale);
        }
    }

    @Subscribe
    public void onStickerUpdate(StickerUpdateEvent event) {
        if (this.groupPanel != null) {
            this.groupPanel.refreshData();
        }
    }

    /**
     * Only ACTION_DOWN is handled: it closes the color picker, cancels a swap and clears any cell
     * selection, then consumes the touch while an operation is busy, a sub panel is showing or the
     * sticker editor is active. Otherwise it returns false so the touch goes on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.colorPickerView.isShown()) {
                hideColorPicker();
            }
            if (this.collageView.getAction() == CollageAction.SWAP2) {
                this.collageView.cancelSwap();
            }
            if (this.collageView.getCurrentLayout() != null) {
                this.collageView.clearSelection();
            }
            if (this.operationManager.isBusy()) {
                return true;
            }
            if (this.currentPanel != null && this.currentPanel.isShowing()) {
                return true;
            }
            if (this.stickerEditor != null && this.stickerEditor.isActive()) {
                return true;
            }
        }
        return false;
    }

    public void saveCollage() {
        // Saving needs at least about 50 MB of free storage
        if (StorageUtils.getAvailableBytes() <= 50000000L) {
            ToastUtils.showResource(this, StringIds2.storage_space_low);
            return;
        }
        // Selection and sticker handles are cleared and output mode is set before rendering; the
        // save work is posted so collageView redraws in that state first.
        this.stickerView.setHandlingSticker(null);
        this.collageView.clearSelection();
        this.collageView.setOutput(true);
        this.collageView.post(new Runnable() {
            @Override
            public void run() {
                BaseSaveTask saveTask = new BitmapSaveTask(new BitmapProvider() {
                    @Override
                    public Bitmap getBitmap() {
                        // Renders parentView at the configured output width, keeping its aspect
                        // ratio, on a white background. For an output width of 2160 and a
                        // 1080x1350 view the scale is 2.0 and the bitmap is 2160x2700.
                        int width = SettingsManager.get().getOutputWidth();
                        Bitmap bitmap;
                        float scaleRatio = ((float) width) / ((float) parentView.getWidth());
                        bitmap = Bitmap.createBitmap(width, (int) (((float) parentView.getHeight()) * scaleRatio), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.scale(scaleRatio, scaleRatio);
                        parentView.draw(canvas);
                        return bitmap;
                    }
                }, params.getOutputDir(), ImageSearch.formats[0]);
                // The save task is submitted to SaveTaskManager, and the share screen opens
                // without waiting for it; a share delegate from the params can run before the
                // share screen or replace that step.
                saveTask.setSaveListener(params.getPhotoSaveListener());
                SaveTaskManager.getInstance().submit(saveTask);
                IGoShareDelegate goShareDelegate = params.getGoShareDelegate();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ShareActivity.launch(CollageActivity.this, new ShareParams().setGoHomeDelegate(params.getGoHomeDelegate()));
                    }
                };
                if (goShareDelegate != null) {
                    goShareDelegate.goShare(CollageActivity.this, runnable);
                } else {
                    runnable.run();
                }
            }
        });
    }

    public FrameBean.Frame getCurrentFrame() {
        return this.frameView.getFrame();
    }

    public void setCollageFrame(FrameBean.Frame frame) {
        this.frameView.setFrame(frame);
    }

    public RatioEntity getRatio() {
        return this.ratio;
    }

    /**
     * The collage area is what remains of the root height after the title bar, bottom bar and tool
     * scroll; for example 2000 - 150 - 120 - 200 = 1530. It is only meaningful after layout.
     */
    public int getAvailableHeight() {
        return ((this.rootView.getHeight() - this.slidingPanel.getHeight()) - this.bottomBar.getHeight()) - this.toolScroll.getHeight();
    }

    public void showColorPicker() {
        this.colorPickerView.setVisibility(View.VISIBLE);
        // The picker samples colors from a snapshot of parentView taken now, so later edits do not
        // appear until the picker is opened again.
        this.colorPickerView.setCurrentBitmap(ViewBitmaps.capture(this.parentView));
        this.colorPickerView.startPicking();
    }

    public void clearOperation() {
        this.operationManager.clear();
    }

    public int getPhotoCount() {
        return this.collageView.getCollagePhotos().size();
    }

    public void hideOptionPanel() {
        this.optionPanel.setVisibility(View.INVISIBLE);
        updateBottomBarVisibility();
    }

    @Override
    public void onImageSelected(ImageEntity info) {
        if (this.imagePickerPanel != null) {
            this.imagePickerPanel.setImage(info);
        }
    }

    public void showTextInput() {
        setTextInputFromSticker();
    }

    /**
     * Prefills the input from the current text sticker so confirming edits that sticker; with no
     * text sticker the input is cleared and confirming adds a new one. The keyboard request then
     * triggers SoftKeyboardWatcher's onKeyboardShown.
     */
    public void setTextInputFromSticker() {
        Sticker sticker = this.stickerView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            String text = ((TextSticker) sticker).getText();
            if (!TextUtils.isEmpty(text)) {
                this.textInput.setText(text);
                this.textInput.setSelection(text.length());
            }
        } else {
            this.textInput.setText("");
        }
        this.textInput.requestFocus();
        KeyboardUtils.requestKeyboard(this.textInput, this);
    }

    @Override
    public void onDownloadStart(String path) {
    }

    @Override
    public void onDownloadProgress(String path, long current, long total) {
    }

    @Override
    public void onDownloadFinish(final String path, int status) {
        // Only status 0 is handled; any other status is ignored.
        if (status != 0) {
            return;
        }
        // A path the group panel knows refreshes and selects that group. Otherwise a path
        // containing "font" is inserted into the font database on the IO thread, and a
        // RefreshEvent is posted after the insert so readers see the new font.
        if (this.groupPanel == null || !this.groupPanel.hasGroup(path)) {
            if (path.contains("font")) {
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        FontDatabase.getInstance().insertFont(path);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
                    }
                });
                return;
            }
            return;
        }
        this.groupPanel.refreshData();
        this.groupPanel.selectGroup(path);
    }

    /**
     * Returns the source ImageEntity of each collage photo in collage order; returnSelectedPhotos
     * sends this list back to the caller.
     */
    public ArrayList<ImageEntity> getPhotoEntities() {
        ArrayList<ImageEntity> photos = new ArrayList<>();
        for (CollagePhoto collagePhoto : this.collageView.getCollagePhotos()) {
            photos.add(collagePhoto.getPhoto());
        }
        return photos;
    }
}
