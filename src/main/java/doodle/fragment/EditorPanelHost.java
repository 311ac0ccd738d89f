/*
 * A fragment that lays stickers over the host activity's current bitmap and writes the combined
 * result back to that activity. onAttach stores the PhotoEditorActivity, and initView then reads
 * the bitmap from it, sizes the sticker view to the bitmap's aspect ratio, and wires the seek
 * bars, buttons and four bottom tabs. Sticker events from the StickerView and clicks on the tabs
 * both go through selectTab and setPanelsVisible, which share the currentTab, previousTab and
 * panelsVisible state. Event bus subscribers load a chosen decoration into a new BitmapSticker.
 * Saving renders the sticker view at the source size on an IO thread, then hands the bitmap to the
 * activity on the UI thread and closes.
 */
package doodle.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.concurrent.ThreadPools;
import app.editor.panel.StickerStorePanel;
import com.bumptech.glide.request.transition.Transition;
import event.DecorateUpdateEvent;
import app.template.TextHolder;
import base.BaseFragment;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import sticker.Sticker;
import org.greenrobot.eventbus.Subscribe;
import listener.SeekBarListener;
import sticker.BitmapSticker;
import sticker.StickerOperationListener;
import com.bumptech.glide.request.target.CustomTarget;
import helper.AdPolicy;

/**
 * Acts as its own touch and click listener, so onTouch and onClick serve the root view, the
 * buttons and all four tabs.
 */
public class EditorPanelHost extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Taken from the activity in initView. Its width and height set both the on-screen aspect
     * fitting and the pixel size of the saved output.
     */
    private Bitmap sourceBitmap;
    private ImageView previewImage;
    private StickerView stickerView;
    private PhotoEditorActivity activity;
    /**
     * Starts true so that the setPanelsVisible(false) call at the end of initView passes the
     * change check and really disables the tabs.
     */
    private boolean panelsVisible = true;
    private StickerStorePanel stickerMenu;
    private String groupKey;
    private TextView cursorValueText;
    private TextView alphaValueText;
    private TextView widthValueText;
    private View maskPanel;
    private View stickerPanel;
    private View brushPanel;
    private View effectPanel;
    private CursorSeekBar cursorSeekBar;
    private CustomSeekBar alphaSeekBar;
    private CustomSeekBar widthSeekBar;
    private LinearLayout stickerTab;  // 贴纸模式选项卡
    private LinearLayout stretchTab; // 拉伸模式选项卡
    private LinearLayout maskTab; // 蒙版模式选项卡
    private LinearLayout eraserTab; // 橡皮擦模式选项卡
    /**
     * A null value means no tab is selected. previousTab keeps the last one so that
     * onStickerSelected can restore it.
     */
    private LinearLayout currentTab; // 当前选择的模式
    private LinearLayout previousTab; // 上一个选择的模式

    /**
     * The group is stored under "key_use_group" and read back in initView. onActivityResult reads
     * the same key from result extras.
     */
    public static EditorPanelHost newInstance(String group) {
        EditorPanelHost editorActivity = new EditorPanelHost();
        Bundle bundle = new Bundle();
        bundle.putString("key_use_group", group);
        editorActivity.setArguments(bundle);
        return editorActivity;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.editor_panel_host;
    }

    @Override
    public boolean isCloseBlocked() {
        // Always returns false, so closeFragment always reaches the superclass close.
        return false;
    }

    // 点击关闭图标时的处理逻辑
    @Override
    public void closeFragment() {
        if (!this.isCloseBlocked()) {
            super.closeFragment();
        }
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // onTouch returns true, so the root view consumes every touch that reaches it instead of
        // letting it fall through.
        rootView.setOnTouchListener(this);
        this.sourceBitmap = this.activity.getCurrentBitmap();
        // With no bitmap the fragment closes and nothing below is wired. stickerMenu then stays
        // null, which is why later callbacks check it.
        if (this.sourceBitmap == null) {
            this.closeFragment();
        } else {
            this.groupKey = this.getArguments().getString("key_use_group");
            rootView.findViewById(IdRes.btn_close).setOnClickListener(this);
            rootView.findViewById(IdRes.btn_save).setOnClickListener(this);
            stickerPanel = rootView.findViewById(IdRes.sticker_panel);
            rootView.findViewById(IdRes.btn_flip_horizontal).setOnClickListener(this);
            rootView.findViewById(IdRes.btn_flip_vertical).setOnClickListener(this);
            // 核心控件
            this.stickerView = rootView.findViewById(IdRes.sticker_view);

            this.previewImage = rootView.findViewById(IdRes.preview_image);
            final FrameLayout container = rootView.findViewById(IdRes.sticker_container);
            // 尺寸适配
            stickerView.post(new Runnable() {
                @Override
                public void run() {
                    float containerRatio = (float) container.getWidth() / (float) container.getHeight();
                    float bitmapRatio = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                    FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                    // If the container is relatively wider, the height fills and width = height ×
                    // bitmap ratio. Example: container 1000x500 (2.0) and bitmap 1000x1000 (1.0)
                    // give 500x500. Otherwise the width fills. Example: container 1080x1440 (0.75)
                    // and bitmap 2000x1000 (2.0) give width 1080 and height 1080 / 2.0 = 540.
                    if (containerRatio > bitmapRatio) {
                        layoutParam.height = container.getHeight();
                        layoutParam.width = (int) ((float) container.getHeight() * bitmapRatio);
                    } else {
                        layoutParam.width = container.getWidth();
                        layoutParam.height = (int) ((float) container.getWidth() / bitmapRatio);
                    }
                    stickerView.setLayoutParams(layoutParam);
                    previewImage.setImageBitmap(sourceBitmap);
                }
            });
            this.stickerView.setOnStickerOperationListener(new StickerOperationListener() {
                // A new sticker turns the eraser off, selects the sticker tab, enables the tabs
                // and resets the cursor to 0. Alpha 0..255 maps to a percentage: 255 gives 100,
                // and 128 gives 128 / 255 × 100 = 50.19, truncated to 50.
                public void onStickerAdded(Sticker stickerInfo) {
                    EditorPanelHost.this.stickerView.setEraser(false);
                    EditorPanelHost.this.selectTab(EditorPanelHost.this.stickerTab);
                    EditorPanelHost.this.setPanelsVisible(true);

                    cursorSeekBar.setProgress(0.0F, true);
                    alphaSeekBar.setProgress((int)(stickerInfo.getAlpha() / 255.0F * 100.0F));
                }

                public void onStickerRemoved(Sticker stickerInfo) {
                    // When getBitmapStickerCount reports 1, the fragment closes. Otherwise the
                    // tabs are deselected and disabled until a sticker is selected or added again.
                    if (EditorPanelHost.this.stickerView.getBitmapStickerCount() == 1) {
                        EditorPanelHost.this.closeFragment();
                    } else {
                        EditorPanelHost.this.selectTab(null);
                        EditorPanelHost.this.setPanelsVisible(false);
                    }

                }

                public void onStickerSelected(Sticker stickerInfo) {
                    // Restores the previous tab only when none is selected. The swap inside
                    // selectTab then leaves previousTab null and the restored tab current.
                    if (EditorPanelHost.this.currentTab == null) {
                        EditorPanelHost.this.selectTab(EditorPanelHost.this.previousTab);
                    }

                    EditorPanelHost.this.setPanelsVisible(true);
                    ((BitmapSticker)stickerInfo).onSelected();

                    cursorSeekBar.setProgress(0.0F, true);
                    alphaSeekBar.setProgress((int)(stickerInfo.getAlpha() / 255.0F * 100.0F));

                }

                // Touching an empty area clears the selection and disables the tabs, as a removal
                // does.
                public void onBlankTouched(MotionEvent motionEvent) {
                    EditorPanelHost.this.selectTab(null);
                    EditorPanelHost.this.setPanelsVisible(false);
                }
            });
            effectPanel = rootView.findViewById(IdRes.effect_panel);

            cursorSeekBar = rootView.findViewById(IdRes.cursor_seek_bar);

            cursorSeekBar.setListener(new CursorSeekBar.Listener() {
                public void onProgressChanged(CursorSeekBar seek, float progress, boolean fromUser) {
                    // The label updates on every change, including programmatic setProgress calls.
                    // The sticker changes only for user drags while a sticker is current.
                    cursorValueText.setText(String.valueOf((int)progress));
                    if (fromUser && stickerView.getCurrentBitmapSticker() != null) {
                        stickerView.getCurrentBitmapSticker().setCursorValue(progress);
                        stickerView.invalidate();
                    }
                }

                public void onStartTrackingTouch(CursorSeekBar seek) {
                }

                public void onStopTrackingTouch(CursorSeekBar seek) {
                }
            });
            // Assigned after the listener is set. That order works because the listener reads the
            // field only when a progress event fires.
            this.cursorValueText = rootView.findViewById(IdRes.cursor_value);
            maskPanel = rootView.findViewById(IdRes.mask_panel);
            alphaSeekBar = rootView.findViewById(IdRes.alpha_seek_bar);
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    alphaValueText.setText(String.valueOf(progress));
                    if (fromUser && stickerView.getCurrentBitmapSticker() != null) {
                        // Converts the percentage back to 0..255. Example: 50 × 255 / 100 = 127.5,
                        // truncated to 127. An alpha of 128 shown as 50 therefore comes back as
                        // 127 if the user drags to that value.
                        stickerView.getCurrentBitmapSticker().setAlpha((int)((float)(progress * 255) / 100.0F));
                        stickerView.invalidate();
                    }
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            });
            this.alphaValueText = rootView.findViewById(IdRes.alpha_value);
            brushPanel = rootView.findViewById(IdRes.brush_panel);
            widthSeekBar = rootView.findViewById(IdRes.width_seek_bar);
            widthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    widthValueText.setText(String.valueOf(progress));
                    // Unlike the other bars, the width goes to the sticker view on every change,
                    // whether or not the user made it and whether or not a sticker is current.
                    stickerView.setPaintWidthProgress(progress);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            });
            this.widthValueText = rootView.findViewById(IdRes.width_value);

            // 下方 贴纸 拉伸 蒙版 橡皮擦 按钮
            stickerTab = rootView.findViewById(IdRes.tab_sticker);
            stickerTab.setOnClickListener(this);
            AdPolicy.initTab(this.stickerTab, DrawableRes.ic_tab_sticker, StringRes.tab_sticker);
            stretchTab = rootView.findViewById(IdRes.tab_stretch);
            stretchTab.setOnClickListener(this);
            AdPolicy.initTab(this.stretchTab, DrawableRes.ic_tab_stretch, StringRes.tab_stretch);
            maskTab = rootView.findViewById(IdRes.tab_mask);
            maskTab.setOnClickListener(this);
            AdPolicy.initTab(this.maskTab, DrawableRes.ic_tab_mask, StringRes.tab_mask);
            eraserTab = rootView.findViewById(IdRes.tab_eraser);
            eraserTab.setOnClickListener(this);
            AdPolicy.initTab(this.eraserTab, DrawableRes.ic_tab_eraser, StringRes.tab_eraser);
            rootView.findViewById(IdRes.btn_add_sticker).setOnClickListener(this);

            // Tabs stay disabled until a sticker is added or selected.
            this.setPanelsVisible(false);

            // 底下操作界面
            stickerMenu = new StickerStorePanel(activity, this, stickerView);
            stickerMenu.setPanelShown(true);
            if (!TextUtils.isEmpty(this.groupKey)) {
                stickerMenu.selectGroupByName(this.groupKey);
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to PhotoEditorActivity, and initView depends on the field
        // set here.
        this.activity = (PhotoEditorActivity)context;
    }

    // 切换下方选项卡，并显示对应的操作面板
    private void selectTab(LinearLayout tab) {
        // Selecting the current tab again does nothing. A null tab deselects everything and hides
        // every panel.
        if (tab != currentTab) {
            this.previousTab = this.currentTab;
            this.currentTab = tab;
            if (this.previousTab != null) {
                AdPolicy.setTabSelected(this.activity, this.previousTab, false);
            }

            if (this.currentTab != null) {
                AdPolicy.setTabSelected(this.activity, this.currentTab, true);
            }

            // The sticker tab shows both the effect and sticker panels. The mask and eraser tabs
            // each show their own panel. The stretch tab shows none and only switches the sticker
            // view's stretch mode on.
            this.effectPanel.setVisibility(this.currentTab == this.stickerTab ? View.VISIBLE : View.GONE);
            this.maskPanel.setVisibility(this.currentTab == this.maskTab ? View.VISIBLE : View.GONE);
            this.brushPanel.setVisibility(this.currentTab == this.eraserTab ? View.VISIBLE : View.GONE);
            this.stickerPanel.setVisibility(this.currentTab == this.stickerTab ? View.VISIBLE : View.GONE);
            this.stickerView.setStretchPro(this.currentTab == this.stretchTab);
        }
    }

    // 设置下方选项卡是否可用
    private void setPanelsVisible(boolean visible) {
        // Repeated calls with the same value skip the per-tab updates.
        if (this.panelsVisible != visible) {
            this.panelsVisible = visible;
            AdPolicy.setTabEnabled(this.stickerTab, visible);
            AdPolicy.setTabEnabled(this.stretchTab, visible);
            AdPolicy.setTabEnabled(this.maskTab, visible);
            AdPolicy.setTabEnabled(this.eraserTab, visible);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 33 with RESULT_OK reloads the store data and selects the group named in the
        // result extras, if any. Request 38 reloads the data whatever the result code is.
        if (requestCode == 33 && Activity.RESULT_OK == resultCode) {
            if (this.stickerMenu != null) {
                this.stickerMenu.resetData();
                String group = data.getStringExtra("key_use_group");
                if (null != group) {
                    this.stickerMenu.selectGroupByName(group);
                }
            }
        } else if (requestCode == 38) {
            if (this.stickerMenu != null) {
                this.stickerMenu.resetData();
            }
        }

    }

    /**
     * Always consumes the event; the root view's only purpose for this listener.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.btn_close) {
            this.closeFragment();
        } else if (id == IdRes.btn_save) {
            // Clears the handling sticker before rendering and shows the loading state while the
            // IO work runs.
            this.stickerView.setHandlingSticker(null);
            this.activity.setLoading(true);
            ThreadPools.getIoExecutor().execute(new Runnable() {
                public void run() {
                    // Scale from view pixels to source pixels. Example: a source width of 2000 and
                    // a view width of 1000 give 2.0. createBitmap receives this factor and the
                    // source dimensions, so the output matches the original size.
                    float widthZoomOut = (float)sourceBitmap.getWidth() / (float)stickerView.getWidth();
                    final Bitmap bitmap = stickerView.createBitmap(widthZoomOut, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // Loading state, the bitmap hand-off and closing all touch the UI, so they run
                    // back on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.setLoading(false);
                            activity.setCurrentBitmap(bitmap);
                            EditorPanelHost.this.closeFragment();
                        }
                    });
                }
            });
        } else {
            BitmapSticker sticker;
            // Both flips act only on the current bitmap sticker and redraw. With no current
            // sticker, the click does nothing.
            if (id == IdRes.btn_flip_horizontal) {
                sticker = this.stickerView.getCurrentBitmapSticker();
                if (sticker != null) {
                    sticker.flipHorizontal();
                    this.stickerView.invalidate();
                }
            } else if (id == IdRes.btn_flip_vertical) {
                sticker = this.stickerView.getCurrentBitmapSticker();
                if (sticker != null) {
                    sticker.flipVertical();
                    this.stickerView.invalidate();
                }
            } else if (id == IdRes.tab_sticker) {
                // Every tab except the eraser tab turns the eraser off, so switching tabs always
                // leaves exactly the eraser tab in eraser mode.
                this.selectTab(this.stickerTab);
                this.stickerView.setEraser(false);
            } else if (id == IdRes.tab_stretch) {
                this.selectTab(this.stretchTab);
                this.stickerView.setEraser(false);
            } else if (id == IdRes.tab_mask) {
                this.selectTab(this.maskTab);
                this.stickerView.setEraser(false);
            } else if (id == IdRes.tab_eraser) {
                this.selectTab(this.eraserTab);
                this.stickerView.setEraser(true);
            } else if (id == IdRes.btn_add_sticker) {
                // Shows the store panel again so that more stickers can be picked.
                this.stickerMenu.setPanelShown(true);
            }

        }
    }

    @Subscribe
    public void onDecorateUpdate(DecorateUpdateEvent decorUpdate) {
        // A decoration update reloads the store data, but only once the panel exists.
        if (this.stickerMenu != null) {
            this.stickerMenu.resetData();
        }

    }

    // 选中装饰后加载图片并添加为贴纸
    @Subscribe
    public void onSelectedDecorate(final TextHolder text) {
        // Caps the canvas at 25 bitmap stickers. At or above that count, a tip is shown and
        // nothing loads.
        if (this.stickerView.getBitmapStickerCount() >= 25) {
            AdPolicy.showStickerLimitTip(this.activity);
        } else {
            // Loads text.getText() as a bitmap with the memory cache and disk cache both bypassed,
            // so each pick fetches afresh. The result is added as a BitmapSticker that also keeps
            // the same text and the value 1.
            Glide.with(this.activity).asBitmap().load(text.getText()).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    stickerView.addSticker(new BitmapSticker(activity, resource, text.getText(), 1));
                }

                // Does nothing here, since the loaded bitmap has already been handed to the
                // sticker.
                public void onLoadCleared(Drawable errorDrawable) {
                }
            });
        }

    }
}
