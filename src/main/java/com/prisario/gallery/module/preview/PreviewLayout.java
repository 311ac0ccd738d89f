/*
 * Shows a list of photos and videos as a full-screen overlay on a host BaseActivity, one page per
 * item in a ViewPager2, with top and bottom toolbars, menus and a slideshow. The three public
 * entry points and their aliases all go through openPreview, which copies the list into images,
 * binds the child views once in initViews, builds the adapter and page callback in setupPager,
 * then makes the overlay visible and registers it on EventBus in showPreview. The images list and
 * currentIndex are shared state: page swipes, toolbar actions and the EventBus handlers for
 * inserts, deletes and moves all change them, and then notify the adapter and re-select a page. A
 * main-thread handler runs autoHideRunnable after a period without touches, switching into the
 * slideshow, and every touch reschedules it. hidePreview undoes what showPreview set up: it
 * unregisters from EventBus, stops the slideshow, clears keep-screen-on and restores brightness
 * and the system bars.
 */
package com.prisario.gallery.module.preview;

import actionmenu.ActionMenu;
import actionmenu.DismissListener;
import actionmenu.GridMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.ListMenu;
import actionmenu.MenuItem2;
import actionmenu.MenuProvider;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.adapter.PreviewAdapter;
import app.gallery.album.FeatureFlags;
import app.gallery.album.SelectionManager;
import events.SubtitleDownloadEvent;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.util.BrightnessUtil;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.ImageOperations;

import app.gallery.ui.ViewUtils;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.storage.StoragePermission;

import com.prisario.gallery.activity.DetailLabelActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.dragview.SlideUpLayout;

import dialogs.ConfirmDialog;
import dialogs.DetailDialog;
import dialogs.InputDialog;

import permission.PermissionChecker;

import slideshow.SlideshowController;

import app.animation.ElasticScaleAnimator;

import app.theme.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import transition.ShowTransition;
import transition.ViewTransition;

import videoplayer.SystemUiHelper;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;

import events.SubtitleChangeEvent;

import org.greenrobot.eventbus.Subscribe;

import theme.ThemeManager;

import path.PathStore;

import event.AlbumMovedEvent;
import event.CancelLockEvent;
import event.SelectedImagesHolder;
import event.DataEvent;
import event.ImageBatch;
import event.EditDataInSyncEvent;
import event.ImageSelection;
import event.EntityEventFactory;
import org.greenrobot.eventbus.EventBus;
import event.ImageInfoEvent;
import event.LockPrivateEvent;
import event.PermissionEvent;
import event.PreviewRefreshEvent;
import event.RefreshEvent;
import event.PositionHolder;

import util.FileUtils;
import util.KeyboardUtils;
import util.ListUtils;
import app.util.StatusBarUtils;
import util.ToastUtils;

/**
 * 沉浸式图片/视频预览覆盖层视图。
 * <p>
 * 作为全屏叠加层显示在宿主 Activity 中，
 * 通过 {@link ViewPager2} 展示当前列表内的所有图片或视频。
 * 注意：本类<strong>不是</strong> {@link android.app.Activity}。
 */
public class PreviewLayout extends FrameLayout implements View.OnClickListener, ActionMenu.ActionListener {

    // --- 视图引用 ---
    private ViewPager2 viewPager;        // 水平滑动的 ViewPager2，展示当前列表的全部媒体
    private PreviewAdapter pagerAdapter; // ViewPager2 的适配器
    private TextView nameText;           // 预览标题中的文件名显示
    private TextView dateText;           // 预览标题中的拍摄日期/时间
    private TextView addressText;        // 预览标题中的地理位置信息
    private ImageView rotateButton;      // 旋转当前项按钮（仅视频）
    private ImageView starButton;        // "标记收藏" / 星标按钮
    private ImageView infoButton;        // "图片详情"按钮

    private ViewGroup controlBar;  // 顶部工具栏容器
    private ViewGroup bottomBar;   // 底部工具栏容器
    private View navBar;           // 底层导航栏（横屏模式下隐藏）
    private View maskView;         // 蒙版视图，部分对话框弹出时隐藏
    private View maskShadow;       // 蒙版阴影叠加层
    private SlideshowController slideController; // 管理自动播放幻灯片生命周期
    private GridMenu moreMenu;         // "..."溢出菜单
    private ActionMenu menuPopup;       // 当前弹出菜单引用，用于 onDismiss 回调
    private ColorImageView favoriteButton; // 多选模式下的选中按钮
    /**
     * Kept so that setupPager can unregister the previous callback before it registers a new one;
     * without this, reopening the overlay would stack callbacks and each page change would run
     * several times.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Bound to the main looper and used only to post and cancel autoHideRunnable, so the delayed
     * slideshow start runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The pager's backing list. openPreview clears and refills it on every open, the same instance
     * goes to PreviewAdapter and is returned by getImageList, and the event handlers change it in
     * place before notifying the adapter.
     */
    private final ArrayList<ImageEntity> images = new ArrayList<>();

    private boolean autoHideBlocked; // 为 true 时不再自动进入幻灯片模式
    private boolean useGroupMode;  // 以幻灯片模式进入时为 true
    private boolean autoPlayVideo; // 预览时自动播放视频
    private boolean privacyMode;   // 预览私密文件夹图片时为 true
    /**
     * Index of the shown page. The page callback, getCurrentEntity (which re-reads it from the
     * pager and clamps it) and the event handlers all write it, so it can briefly differ from
     * viewPager.getCurrentItem().
     */
    private int currentIndex;

    /**
     * Null when the overlay is opened from multi-select. Several event handlers act differently
     * depending on whether it is null and on its album id.
     */
    private GroupEntity group;
    private int screenTimeout = 15; // 系统屏幕超时时间，用于限制自动幻灯片的延迟
    /**
     * Both start at 0. applyWindowInsets compares new insets against them, so the control bar
     * padding is only reset when a side inset actually changes.
     */
    private int paddingLeft, paddingRight = 0; // 刘海屏安全区域内边距缓存
    private boolean landscape = false; // 当前屏幕方向状态，方向切换时检查

    private BaseActivity activity;

    private SelectionManager selectionCallback; // 多选模式的选择管理器；其他入口为 null

    /**
     * Enters the slideshow once per showing: it sets autoHideBlocked afterwards, and only
     * showPreview clears that flag again. It does nothing while a slideshow is already playing.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoHideBlocked && (slideController == null || !slideController.isPlaying())) {
                enterSlideMode();
                autoHideBlocked = true;
            }
        }
    };

    /**
     * One-shot flag, set just before a dialog or screen takes focus. The next focus loss in
     * onWindowFocusChanged consumes it and uses it to decide whether the mask stays visible.
     */
    private boolean ignoreFocusLoss = false;
    /**
     * Looked up once in the constructor, unlike the other views. updateHintVisibility still checks
     * it for null before use.
     */
    private final View hintView;

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the preview layout into this view. Every later findViewById call depends on
        // these children being present.
        inflate(getContext(), LayoutRes.preview, this);
        hintView = findViewById(IdRes.previewHint);
        // Pads the hint view by the status bar height so it is not drawn under the status bar.
        StatusBarUtils.applyStatusBarHeight(hintView);
    }

    // --- 公共 API ---

    /**
     * 从缩略图点击进入预览，包含分组信息。
     */
    public void openWithGroup(BaseActivity activity, List<ImageEntity> list, int position, GroupEntity group) {
        // A null selection manager means normal mode, so setupPager shows the bottom bar and the
        // info button.
        openPreview(activity, list, position, null, group, false);
    }

    /**
     * 从多选模式进入预览。底部栏和星标按钮均隐藏。
     */
    public void openWithSelection(BaseActivity activity, List<ImageEntity> list, int position, SelectionManager manager) {
        // A null group means the album-based filtering and removal rules in the event handlers
        // treat this list as having no album.
        openPreview(activity, list, position, manager, null, false);
    }

    /**
     * 以幻灯片模式进入预览。
     */
    public void openInGroupMode(BaseActivity activity, List<ImageEntity> list, GroupEntity group) {
        // With slide mode 3 the slideshow starts from the last item, for example position 9 for a
        // list of 10; any other mode starts at 0. For an empty list the position is -1: the
        // onImageClicked call in openPreview then throws inside its try, and setupPager closes the
        // overlay.
        int position = AppPreferences.getInstance().getSlideMode() == 3
                ? ListUtils.size(list) - 1
                : 0;
        // Passing true makes openPreview call enterSlideMode after showing. It also stops
        // showPreview from scheduling auto-hide and tryAutoPlayVideo from starting a video.
        openPreview(activity, list, position, null, group, true);
    }

    // 数量超过 50 时关闭预览并返回 true
    private boolean checkBatchLimit(int batchSize) {
        // A batch of 51 or more items closes the preview, and a batch of exactly 50 is still
        // patched into the list. Callers skip their own list update whenever this returns true.
        if (batchSize > 50) {
            hidePreview();
            return true;
        }
        return false;
    }

    // --- 内部辅助方法 ---

    private void hideBars() {
        // In selection mode setupPager has already set the bottom bar to GONE, so it is left alone
        // here.
        if (selectionCallback == null) {
            bottomBar.setVisibility(View.INVISIBLE);
        }

        controlBar.setVisibility(View.GONE);

        // Both orientations call enableFullscreen when the bars are hidden, unlike showControls,
        // which tells them apart.
        if (landscape) {
            activity.enableFullscreen();
        } else {
            activity.enableFullscreen();
        }
    }

    private void setupPager() {
        // images is final and never null, so the check that matters is whether it is empty. An
        // empty list closes the overlay before any adapter or callback is created.
        if (images == null || images.isEmpty()) {
            hidePreview();
            return;
        }
        // Read once per open. tryAutoPlayVideo relies on this cached value for every later page
        // change.
        autoPlayVideo = AppPreferences.getInstance().isAutoPlayVideo();

        // 仅在幻灯片模式或开启自动幻灯片时保持屏幕常亮
        keepScreenOn();
        pagerAdapter = new PreviewAdapter(activity, images);
        viewPager.setAdapter(pagerAdapter);
        // Jumps without animation so the pager opens directly on the tapped item instead of
        // scrolling through the ones before it.
        viewPager.setCurrentItem(currentIndex, false);

        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                // Saves the index being left before currentIndex is overwritten. The posted
                // resetItem then runs after the page change has been handled and resets the page
                // that was left.
                final int oldIndex = currentIndex;
                viewPager.post(() -> updateAdapterAt(oldIndex));
                currentIndex = position;
                // The host activity is told about every newly selected item, then the title and
                // buttons are refreshed for it.
                activity.onImageClicked(images.get(position));
                refreshInfo();
                tryAutoPlayVideo();
            }

            private void updateAdapterAt(int oldIndex) {
                pagerAdapter.resetItem(oldIndex);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // Privacy mode is decided only from the first item. In a mixed list, every page therefore
        // uses the private or public toolbar that matches the first item.
        if (!images.isEmpty()) {
            if (images.get(0).isPrivate()) {
                findViewById(IdRes.previewPrivacy).setVisibility(View.GONE);
                findViewById(IdRes.previewPrivateAction).setVisibility(View.VISIBLE);
                starButton.setVisibility(View.GONE);
                privacyMode = true;
            } else {
                findViewById(IdRes.previewPrivacy).setVisibility(View.VISIBLE);
                findViewById(IdRes.previewPrivateAction).setVisibility(View.GONE);
                starButton.setVisibility(View.VISIBLE);
                privacyMode = false;
            }
        }
        // Selection mode swaps the star and info buttons for the select button, and it does not
        // try to auto-play a video.
        if (selectionCallback != null) {
            // 选择模式；隐藏底部栏，保留控制栏
            controlBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            starButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.VISIBLE);
        } else {
            controlBar.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);

            // 如果配置了，自动播放
            tryAutoPlayVideo();
        }
        // Shows the app toolbars first, then asks the activity to hide the system bars.
        showControls();
        activity.hideSystemBars();
        refreshInfo();

        // Android 14+ 选定照片访问：检查文件是否可读
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PermissionChecker.check(activity, BaseActivity.visualUserSelectedPermissions)) {
            // Only when the app has the partial user-selected media permission on Android 14 and
            // later. The 300 ms delay lets the pager settle on the current item before its file is
            // checked.
            viewPager.postDelayed(() -> checkFileReadable(), 300);
        }
    }

    /**
     * Created lazily and reused until hidePreview sets it to null, so the next slideshow gets a
     * fresh controller bound to the current activity.
     */
    private void initSlideController() {
        if (slideController == null) {
            SlideTouchLayout slideTouchLayout = findViewById(IdRes.slideTouchLayout);
            slideTouchLayout.setOnStopSlideListener(this::exitSlideMode);
            // The callback scrolls the pager to whatever the slideshow is showing, so the pager is
            // on that item when the slideshow stops.
            slideController = new SlideshowController(activity, slideTouchLayout, entity -> scrollToEntity(entity));
        }
    }

    private void initViews() {
        // viewPager being null marks the first open. Lookups and listeners are wired only once,
        // while the per-open visibility settings below run on every call.
        if (viewPager == null) {
            viewPager = findViewById(IdRes.previewPager);
            SlideUpLayout slideUpLayout = findViewById(IdRes.slideUpLayout);
            slideUpLayout.setSlideUpListener(new SlideUpLayout.SlideUpListener() {
                @Override
                public void onClose() {
                    hidePreview();
                }

                @Override
                public void onDetail() {
                    // Private items open the privacy detail screen, and all others open the label
                    // detail screen.
                    if (privacyMode) {
                        DetailPrivacyActivity.start(activity, getCurrentEntity());
                    } else {
                        DetailLabelActivity.start(activity, getCurrentEntity());
                    }
                }
            });
            // Links the content container and the pager to the slide-up gesture handling.
            slideUpLayout.bindContent(findViewById(IdRes.previewContent), viewPager);
            controlBar = findViewById(IdRes.previewControlBar);
            controlBar.setOnClickListener(this);
            bottomBar = findViewById(IdRes.previewBottomBar);
            navBar = findViewById(IdRes.previewNavBar);
            maskView = findViewById(IdRes.previewMask);
            maskShadow = findViewById(IdRes.previewMaskShadow);
            // Touches on the toolbars are excluded from the slide gesture, so tapping a toolbar
            // button does not start a drag.
            slideUpLayout.addIgnoredView(controlBar);
            slideUpLayout.addIgnoredView(bottomBar);
            favoriteButton = findViewById(IdRes.previewSelect);
            favoriteButton.setOnClickListener(this);
            favoriteButton.setBackgroundView(findViewById(IdRes.previewSelectBackground));
            nameText = findViewById(IdRes.previewName);
            dateText = findViewById(IdRes.previewDate);
            addressText = findViewById(IdRes.previewAddress);

            findViewById(IdRes.previewBack).setOnClickListener(this);
            rotateButton = findViewById(IdRes.previewRotate);
            rotateButton.setOnClickListener(this);
            starButton = findViewById(IdRes.previewFavorite);
            starButton.setOnClickListener(this);
            infoButton = findViewById(IdRes.previewInfo);
            infoButton.setOnClickListener(this);
            findViewById(IdRes.previewPopupMenu).setOnClickListener(this);

            findViewById(IdRes.previewPrivacy).setOnClickListener(this);
            findViewById(IdRes.previewPrivateAction).setOnClickListener(this);
            findViewById(IdRes.previewEdit).setOnClickListener(this);
            findViewById(IdRes.previewVideoEdit).setOnClickListener(this);
            findViewById(IdRes.previewCollage).setOnClickListener(this);
            findViewById(IdRes.previewDelete).setOnClickListener(this);
            findViewById(IdRes.previewMore).setOnClickListener(this);
            findViewById(IdRes.previewShare).setOnClickListener(this);
            findViewById(IdRes.previewMove).setOnClickListener(this);
        }
        // Resets the mask on each open, because focus handling may have made it INVISIBLE during
        // the previous showing.
        maskView.setVisibility(View.VISIBLE);
        maskShadow.setVisibility(View.VISIBLE);
        // Orientation is read from the activity's configuration here, and onConfigurationChanged
        // updates it later.
        landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        navBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
        updateHintVisibility();
        updateTitleVisibility();
        // The date and address rows are shown or removed according to the user's display
        // preferences.
        dateText.setVisibility(AppPreferences.getInstance().isShowPicTime() ? VISIBLE : View.GONE);
        addressText.setVisibility(AppPreferences.getInstance().isShowPicAddr() ? VISIBLE : View.GONE);

        findViewById(IdRes.previewHeader).setVisibility(View.VISIBLE);
    }

    /**
     * 在预览保持打开时检查当前文件是否仍可读。
     * 适用于 Android 14+ 的选定照片访问。
     * 如果文件不可读，显示 DetailDialog 提示。
     */
    private void checkFileReadable() {
        // This runs 300 ms after setup, so the overlay may already be closed; in that case
        // hidePreview runs again and nothing is checked.
        if (getVisibility() == View.GONE) {
            hidePreview();
            return;
        }
        ImageEntity entity = getCurrentEntity();
        try {
            // If the current file cannot be read, ignoreFocusLoss is set before the dialog opens
            // so that the coming focus loss hides the mask. Any exception, such as a null path, is
            // silently ignored.
            if (!new File(entity.getPath()).canRead()) {
                ignoreFocusLoss = true;
                DetailDialog.showOptionsDialog(activity);
            }
        } catch (Exception e) {
        }
    }

    private void scrollToEntity(ImageEntity entity) {
        // Set so that once the slideshow stops, autoHideRunnable does not start it again by
        // itself.
        autoHideBlocked = true;
        // Looks the entity up by equals in the overlay's own list. The pager is then moved there
        // and the toolbars are shown.
        int position = images.indexOf(entity);
        currentIndex = position;
        viewPager.setCurrentItem(currentIndex, false);
        showControls();
    }

    private void updateActivityEntity(ImageEntity entity) {
        activity.onImageClicked(entity);
    }

    private void updateEntityAndRefresh(ImageEntity entity) {
        activity.onImageClicked(entity);
        refreshInfo();
    }

    /**
     * The success flag is ignored, so the title is refreshed whether or not the rename succeeded.
     */
    private void refreshAfterCallback(boolean success) {
        refreshInfo();
    }

    /**
     * Only the left and right system-window insets are applied, as horizontal padding on the
     * control bar. The insets are returned unchanged so the child views still receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        if (controlBar != null) {
            int newLeft = insets.getSystemWindowInsetLeft();
            int newRight = insets.getSystemWindowInsetRight();
            // Padding is reset only when a side inset changes, which avoids a re-layout on each
            // inset pass.
            if (newLeft != paddingLeft || newRight != paddingRight) {
                paddingLeft = newLeft;
                paddingRight = newRight;
                controlBar.setPadding(paddingLeft, 0, paddingRight, 0);
            }
        }
        return insets;
    }

    private void moveToAlbum() {
        ImageEntity current = getCurrentEntity();
        // The move screens take a list, so the current item is wrapped in a one-element list. A
        // private item goes to the privacy album picker.
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(current);
        if (current.isPrivate()) {
            MoveToPrivacyAlbumActivity.start(activity, list);
        } else {
            MoveToAlbumActivity.start(activity, list, false);
        }
    }

    /**
     * Returns a new empty ImageEntity instead of null when the list is empty, so callers can
     * always call methods on the result. Otherwise it re-syncs currentIndex from the pager and
     * clamps it; for example, a size of 3 and a pager index of 5 gives index 2.
     */
    private ImageEntity getCurrentEntity() {
        if (images == null || images.isEmpty()) {
            return new ImageEntity();
        }
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= images.size()) {
            currentIndex = images.size() - 1;
        }
        return images.get(currentIndex);
    }

    private void tryAutoPlayVideo() {
        // Auto-play is skipped while the overlay was opened in slideshow mode.
        if (autoPlayVideo && !useGroupMode) {
            try {
                // If currentIndex is out of range, get throws; that exception is caught below
                // together with any from the player and only printed.
                ImageEntity entity = images.get(currentIndex);
                if ((slideController == null || !slideController.isPlaying())) {
                    // Only video items start playback, only when no slideshow is running, and only
                    // when background play is off.
                    if (!entity.isPicture() && !VideoSettings.getInstance().isBackgroundPlay()) {
                        // Hands the adapter's video list and the current entity to the player
                        // starting at 0, then opens the player screen in auto-play mode.
                        PlayerManager.getInstance().play(pagerAdapter.getVideoList(), entity, 0);
                        VideoPlayActivity.launchAutoPlay(activity, true);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void keepScreenOn() {
        // Keep-screen-on is set, and the system timeout is read, only for slideshow openings or
        // when the auto-slide preference is on. Otherwise screenTimeout keeps its initial value.
        if (useGroupMode || AppPreferences.getInstance().isAutoPlaySlide()) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                // SCREEN_OFF_TIMEOUT is in milliseconds, the same unit as the delay computed in
                // scheduleAutoHide. A missing setting leaves the old value in place.
                screenTimeout = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void openPreview(BaseActivity activity, List<ImageEntity> items, int startPosition,
            SelectionManager selectionManager, GroupEntity groupInfo, boolean inGroupMode) {
        // The activity must be stored first, because every helper called below uses it.
        this.activity = activity;
        // The caller's items are copied into this overlay's own list, so later event handling
        // changes that list and not the one that was passed in.
        images.clear();
        images.addAll(items);
        currentIndex = startPosition;
        // startPosition may be out of range; the exception is swallowed and setupPager handles the
        // empty case.
        try {
            activity.onImageClicked(images.get(startPosition));
        } catch (Exception ignored) {
        }
        selectionCallback = selectionManager;
        group = groupInfo;
        useGroupMode = inGroupMode;
        // initViews must run before setupPager, which uses the view fields that initViews fills on
        // the first open.
        initViews();
        setupPager();
        // setupPager has already closed the overlay for an empty list, so showing it now must be
        // skipped.
        if (images.isEmpty()) {
            return;
        }
        showPreview();

        // The slideshow starts only after showPreview has made the overlay visible and reset
        // autoHideBlocked.
        if (useGroupMode) {
            enterSlideMode();
        }

        // When this flag is on, the static full-screen state of BasePreviewActivity is set too;
        // hidePreview clears it again.
        if (FeatureFlags.enabled) {
            BasePreviewActivity.setFullScreen(true);
        }

        // 为此预览实例注册 WindowInsets 监听器
        ViewCompat.setOnApplyWindowInsetsListener(this, this::applyWindowInsets);
    }

    /**
     * Reverses hideBars. In landscape the activity stays full screen while the toolbars show, and
     * in portrait full screen is turned off.
     */
    private void showControls() {
        if (selectionCallback == null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        controlBar.setVisibility(View.VISIBLE);
        if (landscape) {
            activity.enableFullscreen();
        } else {
            activity.disableFullscreen();
        }
    }

    /**
     * Loads the whole list into the slideshow starting at the current entity and hides both
     * toolbars. It then cancels any pending auto-hide so the runnable cannot enter the slideshow a
     * second time.
     */
    private void enterSlideMode() {
        initSlideController();
        activity.enableFullscreen();
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.load(images, getCurrentEntity());
        slideController.show();
        controlBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        handler.removeCallbacks(autoHideRunnable);
    }

    private void scheduleAutoHide() {
        // Auto-hide is never scheduled while the overlay is hidden, in selection mode, or when the
        // auto-slide preference is off.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // 选择模式不自动隐藏
        if (selectionCallback != null) {
            return;
        }
        if (!AppPreferences.getInstance().isAutoPlaySlide()) {
            return;
        }
        handler.removeCallbacks(autoHideRunnable);
        // For example, a value of 3 gives 3000 ms; with a screen timeout of 60000 it stays 3000,
        // and with a timeout of 2000 it is cut to 2000. If keepScreenOn never read the setting,
        // the initial 15 applies.
        int delay = AppFlags.thumbnailSize * 1000;
        if (screenTimeout < delay) {
            delay = screenTimeout;
        }
        handler.postDelayed(autoHideRunnable, delay);
    }

    /**
     * Fills the title and sets each toolbar button's visibility for the current entity. It is
     * called after every page change and every list change.
     */
    private void refreshInfo() {
        if (images.isEmpty()) {
            return;
        }
        ImageEntity entity = getCurrentEntity();
        nameText.setText(FileUtils.getFileName(entity.getPath()));
        // A dateTaken of 0 is shown as an empty date.
        if (entity.getDateTaken() != 0) {
            dateText.setText(DateTimeUtils.formatTime(entity.getDateTaken()));
        } else {
            dateText.setText("");
        }
        // A null address and the literal "unknow_address" are both shown as empty text.
        if (entity.getAddress() != null && !entity.getAddress().equals("unknow_address")) {
            addressText.setText(entity.getAddress());
        } else {
            addressText.setText("");
        }
        // The star's selected state is set to the opposite of isFavorite.
        starButton.setSelected(!entity.isFavorite());
        if (selectionCallback != null) {
            boolean selected = selectionCallback.isSelected(entity);
            favoriteButton.setSelected(selected);
        }
        // 视频旋转按钮仅在非选择模式显示
        rotateButton.setVisibility(!entity.isPicture() || app.gallery.ui.FileUtils.isSvgEntity(entity) || selectionCallback != null ? View.GONE
                : View.VISIBLE);
        // 编辑按钮在视频和私密项目时隐藏
        bottomBar.findViewById(IdRes.previewEdit).setVisibility(
                entity.isPicture() || entity.isPrivate() ? View.GONE : View.VISIBLE);
        // This button is shown only for pictures that are not SVG. previewEdit, set just above, is
        // shown only for public non-picture items.
        bottomBar.findViewById(IdRes.previewVideoEdit).setVisibility(
                entity.isPicture() && !app.gallery.ui.FileUtils.isSvgEntity(entity) ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the name's space in the title, so the date and address rows
     * do not shift when the name is hidden.
     */
    private void updateTitleVisibility() {
        if (AppPreferences.getInstance().isDisplayFileName()) {
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The hint is hidden in landscape and shown in portrait; it is re-checked on configuration
     * changes.
     */
    private void updateHintVisibility() {
        if (hintView != null) {
            if (landscape) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 非私密模式下隐藏蒙版视图，并忽略下一次失去焦点时的处理。
     */
    public void hideMask() {
        // In privacy mode the mask stays visible and ignoreFocusLoss is left unchanged.
        if (!privacyMode) {
            maskView.setVisibility(View.INVISIBLE);
            maskShadow.setVisibility(View.INVISIBLE);
            ignoreFocusLoss = true;
        }
    }

    /**
     * 由存储权限请求结果调用，执行对应的待处理操作。
     */
    public void onStorageResult(int requestCode) {
        // These codes match the ones onClick passes to StoragePermission.request: 2006 comes from
        // previewEdit and runs cutVideo, and 2007 comes from previewVideoEdit and runs editPhoto.
        if (requestCode == 2006) {
            ImageOperations.cutVideo(activity, images.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ImageOperations.editPhoto(activity, getCurrentEntity());
        }
    }

    /**
     * 当预览打开时消费返回按键。
     * 如果处理了返回，返回 true；否则返回 false。
     */
    public boolean handleBackPressed() {
        // A running slideshow takes the first back press, and the overlay closes only on the next
        // one.
        if (slideController != null && slideController.isPlaying()) {
            exitSlideMode();
            return true;
        }
        if (getVisibility() == View.VISIBLE) {
            hidePreview();
            return true;
        }
        return false;
    }

    /**
     * 隐藏预览覆盖层并恢复状态栏和系统 UI。
     */
    public void hidePreview() {
        // Visibility is set to GONE first, so the getVisibility checks in other methods see the
        // overlay as closed from here on.
        setVisibility(View.GONE);
        if (AppPreferences.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setWindowBrightness(activity, android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
        // Everything below needs the activity, so it is skipped if the overlay was never opened.
        if (activity != null) {
            handler.removeCallbacks(autoHideRunnable);
            if (slideController != null && slideController.isPlaying()) {
                slideController.stop();
            }
            if (menuPopup != null) {
                // Dismisses the last popup that was stored in menuPopup.
                menuPopup.onDismiss();
            }
            try {
                // Unregistering is wrapped in a try because the view may not be registered, and
                // any error is only printed.
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.disableFullscreen();
            activity.showSystemBars();
            BasePreviewActivity.setFullScreen(false);
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The status bar and navigation bar colours are restored only for light themes.
            ThemeColors colors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
            if (colors.isLight()) {
                StatusBarUtils.setLightStatusBar(activity, colors.isLightStatusBar());
                SystemUiHelper.setFullscreen(activity, false);
                activity.setNavigationBar(colors.getBackgroundColor(), colors.isLight());
            }
            // Dropping the controller makes the next enterSlideMode build a new one.
            slideController = null;
            activity.dismissAllPopups();
        }
    }

    /**
     * Resets window brightness to the system default while the overlay is visible and the
     * max-brightness preference is on; restoreStatusBar sets it back to full.
     */
    public void dimStatusBar() {
        if (getVisibility() == View.VISIBLE && AppPreferences.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setWindowBrightness(activity, android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    }

    /**
     * Clearing autoHideBlocked lets autoHideRunnable enter the slideshow again during this
     * showing.
     */
    protected void showPreview() {
        setVisibility(View.VISIBLE);
        autoHideBlocked = false;
        StatusBarUtils.setLightStatusBar(activity, false);
        SystemUiHelper.setFullscreen(activity, true);
        if (AppPreferences.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setWindowBrightness(activity, 255f);
        }
        // Gives the navigation bar the preview background colour with dark icons off, and
        // hidePreview later restores the theme colour.
        activity.setNavigationBar(activity.getResources().getColor(ColorRes.previewBackground), false);
        if (!useGroupMode) {
            scheduleAutoHide();
        }
        // On the search screen the overlay takes focus and the keyboard is shown for it.
        if (activity instanceof SearchActivity) {
            requestFocus();
            KeyboardUtils.showKeyboard(this, activity);
        }
        try {
            // EventBus throws when the same subscriber registers twice; that exception is
            // swallowed here, so reopening an overlay that is still registered is harmless.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * 预览可见且开启最大亮度时，恢复为最大亮度。
     */
    public void restoreStatusBar() {
        if (getVisibility() == View.VISIBLE && AppPreferences.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setWindowBrightness(activity, 255f);
        }
    }

    /**
     * Requires slideController to be non-null. handleBackPressed, pause and the touch-layout
     * listener only call this once a controller exists.
     */
    public void exitSlideMode() {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.stop();
        autoHideBlocked = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the overlay pushes back the auto-hide timer before the event is
        // passed on. Exceptions from child dispatch are swallowed, and the touch is then reported
        // as not handled.
        scheduleAutoHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    public int getCurrentPosition() {
        return currentIndex;
    }

    public GroupEntity getGroupEntity() {
        return group;
    }

    /**
     * Returns the live list, so a caller that changes it also changes what the pager shows.
     */
    public ArrayList<ImageEntity> getImageList() {
        return images;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // The private preview closes when a lock is cancelled; a normal preview ignores the event.
        if (privacyMode) {
            hidePreview();
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps are dropped, and an empty list closes the overlay instead of running
        // an action.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (images.isEmpty()) {
            ToastUtils.showToastRes(activity, StringRes.operationFailed);
            hidePreview();
            return;
        }
        // Uses the pager's own index rather than currentIndex and rejects it if it lies outside
        // the list.
        final int currentPosition = viewPager.getCurrentItem();
        if (currentPosition >= images.size() || currentPosition < 0) {
            ToastUtils.showToastRes(activity, StringRes.operationFailed);
            return;
        }

        int id = view.getId();
        if (id == IdRes.previewBack) {
            hidePreview();
        } else if (id == IdRes.previewRotate) {
            // The rotate button turns the current item by 90.
            ImageOperations.rotateImage(getCurrentEntity(), 90);
        } else if (id == IdRes.previewFavorite) {
            ElasticScaleAnimator.getInstance().animate(view);
            List<ImageEntity> list = new ArrayList<>(1);
            ImageEntity entity = images.get(currentPosition);
            list.add(entity);
            // The star is set to the current favorite state, and then setRecycleState is called
            // with the opposite value for this single item.
            starButton.setSelected(entity.isFavorite());
            ImageOperations.setRecycleState(activity, list, !entity.isFavorite());
        } else if (id == IdRes.previewInfo) {
            if (privacyMode) {
                DetailPrivacyActivity.start(activity, getCurrentEntity());
            } else {
                DetailLabelActivity.start(activity, getCurrentEntity());
            }
        } else if (id == IdRes.previewPopupMenu) {
            // The popup menu opens only while the control bar is visible; the new popup is kept so
            // hidePreview can dismiss it.
            if (controlBar.getVisibility() == View.VISIBLE) {
                menuPopup = new ImagePopupMenu(activity, menuProvider, this);
                menuPopup.show(view);
            }
        } else if (id == IdRes.previewPrivacy) {
            List<ImageEntity> lockList = new ArrayList<>(1);
            lockList.add(images.get(currentPosition));
            // When the last item is being locked, the activity is set inactive first.
            if (images.size() == 1) {
                activity.setActive(false);
            }
            // The cancel transition is disabled, so cancelling the privacy check leaves the mask
            // alone. The other three transitions show or hide the mask.
            ViewTransition maskCancel = new ViewTransition(maskView, maskShadow, false);
            maskCancel.setEnabled(false);
            ignoreFocusLoss = true;
            activity.checkPrivacy(lockList, maskCancel,
                    new ShowTransition(maskView, maskShadow, true),
                    new ViewTransition(maskView, maskShadow, false),
                    new ViewTransition(maskView, maskShadow, false));
        } else if (id == IdRes.previewPrivateAction) {
            List<ImageEntity> lockList = new ArrayList<>(1);
            lockList.add(images.get(currentPosition));
            // A private item is unhidden directly with a null callback.
            ImageOperations.unhideImages(activity, lockList, null);
        } else if (id == IdRes.previewEdit) {
            // On Android R and later without all-files access, storage permission is requested
            // with code 2006, and onStorageResult runs the action once the result arrives.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                    && !Environment.isExternalStorageManager()) {
                StoragePermission.request(activity, 2006,
                        FeatureFlags.enabled);
            } else {
                ImageOperations.cutVideo(activity, images.get(currentPosition));
            }
        } else if (id == IdRes.previewCollage) {
            ArrayList<ImageEntity> pickedList = new ArrayList<>();
            ignoreFocusLoss = true;
            pickedList.add(images.get(viewPager.getCurrentItem()));
            // ignoreFocusLoss is set before the collage picker opens, so its focus loss hides the
            // mask.
            ImageOperations.pickForCollageWithListener(activity,
                    pickedList, new ViewTransition(maskView, maskShadow, false));
        } else if (id == IdRes.previewVideoEdit) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                    && !Environment.isExternalStorageManager()) {
                StoragePermission.request(activity, 2007,
                        FeatureFlags.enabled);
            } else {
                ImageOperations.editPhoto(activity, getCurrentEntity());
            }
        } else if (id == IdRes.previewShare) {
            // The whole list is passed to the share screen together with the current entity.
            ShareActivity.start(activity, images, null, getCurrentEntity());
        } else if (id == IdRes.previewMove) {
            moveToAlbum();
        } else if (id == IdRes.previewDelete) {
            ImageEntity entity = images.get(currentPosition);
            List<ImageEntity> deleteList = new ArrayList<>(1);
            deleteList.add(entity);
            // The focus-loss flag is set only below Android R or when manage-storage access is
            // already granted.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R || StoragePermission.hasManageStorage()) {
                ignoreFocusLoss = true;
            }
            ViewTransition dcancel = new ViewTransition(maskView, maskShadow, false);
            dcancel.setEnabled(false);
            ImageOperations.deleteImagesWithPrompt(activity, deleteList, null, dcancel);
        } else if (id == IdRes.previewMore) {
            // Auto-hide is cancelled while the grid menu is open and rescheduled when it is
            // dismissed, so the slideshow cannot start behind an open menu.
            moreMenu = new GridMenu(activity, menuProvider, this);
            moreMenu.show(view);
            moreMenu.setOnDismiss(new DismissListener.OnDismissCallback() {
                @Override
                public void onDismiss() {
                    scheduleAutoHide();
                }
            });
            handler.removeCallbacks(autoHideRunnable);
        } else if (id == IdRes.previewSelect) {
            // The new state is taken from the button, passed to the selection manager if there is
            // one, and then shown on the button.
            boolean selected = !favoriteButton.isSelected();
            if (selectionCallback != null) {
                selectionCallback.setSelected(getCurrentEntity(), selected);
            }
            favoriteButton.setSelected(selected);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the overlay is closed or was never opened, only the slideshow check below runs.
        if (activity == null || getVisibility() != View.VISIBLE) {
        } else {
            landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            navBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
            if (controlBar.getVisibility() == View.VISIBLE) {
                if (landscape) {
                    activity.enableFullscreen();
                } else {
                    activity.disableFullscreen();
                }
            }
            updateHintVisibility();
        }
        // A slideshow that is playing is restarted after the configuration change.
        if (slideController != null && slideController.isPlaying()) {
            slideController.start();
        }
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        // The event's index field selects the action: type 3 only notifies the adapter, and type
        // 100 only refreshes the title, unless the removal condition below also matches.
        int eventType = event.index;
        if (eventType == 3) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (eventType == 100) {
            refreshInfo();
        }

        // In Java, && binds tighter than ||. Types 8, 10, 7 and 6 therefore always match, type 4
        // only with a group, and type 100 only with a group whose album is FAVORITE_ID.
        if (eventType == 8
                || eventType == 10
                || eventType == 7
                || eventType == 6
                || eventType == 4 && group != null
                || eventType == 100 && group != null
                && group.getAlbumId() == GroupEntity.FAVORITE_ID) {

            // Removal is skipped only for type 4 in the favorite, location, video or time groups.
            // For example, type 4 in any other album removes the pager's current item, and type 8
            // always does.
            if (eventType != 4 || group.getAlbumId() != GroupEntity.FAVORITE_ID
                    && group.getAlbumId() != GroupEntity.LOCATION_ID
                    && group.getAlbumId() != GroupEntity.VIDEO_ID
                    && group.getAlbumId() != GroupEntity.TIME_ID) {
                images.remove(viewPager.getCurrentItem());
            }

            if (images.isEmpty()) {
                // With no group, a RefreshEvent is posted before the empty overlay closes.
                if (group == null) {
                    EventBus.getDefault().post(new RefreshEvent());
                }
                hidePreview();
            } else {
                // currentIndex is not moved after the removal, so the pager stays at that index
                // and shows the item that followed the removed one.
                if (currentIndex > 0) {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                pagerAdapter.notifyDataSetChanged();
                refreshInfo();
            }
        }
        ImageEntity entity = event.getImage();
        // Type 5 inserts the event's entity only when there is no group. currentIndex is clamped
        // to the range 0 to size, the entity goes in at that index, and the index is then
        // increased so the pager stays on the item that was there: inserting at 2 moves the old
        // item to 3, and currentIndex becomes 3.
        if (eventType == 5 && group == null && entity != null) {
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex > images.size()) {
                currentIndex = images.size();
            }
            images.add(currentIndex, entity);
            currentIndex++;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onDataDelete(SelectedImagesHolder event) {
        List<ImageEntity> list = event.getImages();
        // A batch of more than 50 closes the overlay instead of patching the list.
        if (images != null && !checkBatchLimit(list.size())) {
            // The current entity is saved before removal so its new index can be found. For
            // example, in [a,b,c,d] showing c at 2, deleting a and b leaves [c,d] and currentIndex
            // becomes 0.
            ImageEntity entity = images.get(currentIndex);
            images.removeAll(list);
            if (images.isEmpty()) {
                hidePreview();
            } else {
                int indexOfCurrent = images.indexOf(entity);
                if (indexOfCurrent >= 0) {
                    currentIndex = indexOfCurrent;
                }
                // setCurrentItem is skipped at index 0, and the adapter notification follows.
                if (currentIndex > 0) {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                pagerAdapter.notifyDataSetChanged();
                refreshInfo();
            }
        }
    }

    @Subscribe
    public void onDataInsert(ImageBatch event) {
        List<ImageEntity> list = event.getImages();
        ImageEntity scrollToEntity = null;

        // The batch counts as belonging to this album only when its first item has the group's
        // bucket id; there is no group in selection mode.
        boolean groupChanged = group != null && !list.isEmpty()
                && list.get(0).getBucketId() == group.getBucketId();
        if (groupChanged && images != null) {
            // An item whose path equals the last stored path becomes the scroll target; if several
            // match, the last one wins.
            String filePath = PathStore.getInstance().getLastPath();
            for (ImageEntity entity : list) {
                if (entity.getPath().equals(filePath)) {
                    scrollToEntity = entity;
                }
            }

            if (!checkBatchLimit(list.size())) {
                // When a target was found, the whole batch moves to the front and the pager jumps
                // to index 0.
                if (scrollToEntity != null) {
                    images.removeAll(event.getImages());
                    images.addAll(0, event.getImages());
                    currentIndex = 0;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);
                } else {
                    // With showHidden the batch is appended and currentIndex is unchanged.
                    // Otherwise the batch moves to the front and currentIndex follows the
                    // previously shown item to its new position.
                    if (AppFlags.showHidden) {
                        images.addAll(event.getImages());
                    } else {
                        ImageEntity currentEntity = images.get(currentIndex);
                        images.removeAll(event.getImages());
                        images.addAll(0, event.getImages());
                        int indexOfCurrent = images.indexOf(currentEntity);
                        if (indexOfCurrent >= 0) {
                            currentIndex = indexOfCurrent;
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);
                }
            }
        }

        // The delayed activity update runs whenever a target was found, even if the batch limit
        // has already closed the overlay.
        if (scrollToEntity != null) {
            ImageEntity finalEntity = scrollToEntity;
            viewPager.postDelayed(() -> updateActivityEntity(finalEntity), 500);
        }
    }

    @Subscribe
    public void onEditDataInSync(EditDataInSyncEvent event) {
    }

    @Subscribe
    public void onEditInsert(ImageSelection event) {
        ImageEntity entity = event.getImage();
        // && binds tighter than ||, so with a group two cases are skipped. In the screenshot
        // album, items from neither snapshot bucket are skipped. In any other album except video,
        // items from a different bucket are skipped. With no group, nothing is filtered here.
        if (group != null && group.getAlbumId() == GroupEntity.SCREENSHOT_ID
                && (entity.getBucketId() != ImageDatabase.primarySnapshotBucketId
                && entity.getBucketId() != ImageDatabase.secondarySnapshotBucketId)
                || group != null && group.getAlbumId() != GroupEntity.SCREENSHOT_ID
                && entity.getBucketId() != group.getBucketId()
                && group.getAlbumId() != GroupEntity.VIDEO_ID) {
            // 过滤：不属于当前相册的项 — 跳过
        } else if (privacyMode && !entity.isPrivate()) {
            // 过滤：私有模式预览中不属于此的项 — 跳过
        } else {
            // For a selected event, an entity already in the list is removed and put back at its
            // last index, which becomes current. A new entity is appended or put at the front
            // depending on showHidden.
            if (event.isSelected()) {
                int indexOfEntity = images.lastIndexOf(entity);
                images.remove(entity);
                if (indexOfEntity >= 0) {
                    images.add(indexOfEntity, entity);
                    currentIndex = indexOfEntity;
                } else {
                    if (AppFlags.showHidden) {
                        images.add(entity);
                        // After the append, currentIndex points at the appended entity, the last
                        // index.
                        currentIndex = images.size() - 1;
                    } else {
                        images.add(0, entity);
                        currentIndex = 0;
                    }
                }
            } else {
                // Otherwise the entity is moved to currentIndex, so it becomes the shown page
                // without the index changing.
                images.remove(entity);
                images.add(currentIndex, entity);
            }

            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
            // The activity update and the title refresh are posted 500 ms later, after the pager
            // has moved.
            viewPager.postDelayed(() -> updateEntityAndRefresh(entity), 500);
        }
    }

    @Subscribe
    public void onImageInfoChange(ImageInfoEvent event) {
        ImageEntity entity = getCurrentEntity();
        ImageEntity updated = event.getEntity();
        // Items are matched by id, and only orientation and path are copied into the entity held
        // in the list.
        if (entity.getId() == updated.getId()) {
            entity.setOrientation(updated.getOrientation());
            entity.setPath(updated.getPath());
            refreshInfo();
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // Only a visible private preview asks the activity to show the lock screen.
        if (privacyMode && getVisibility() == View.VISIBLE) {
            activity.showLockIfNeeded();
        }
    }

    @Subscribe
    public void onPreviewRefresh(PreviewRefreshEvent event) {
        // The adapter is null until setupPager runs, so events that arrive earlier are ignored.
        if (pagerAdapter != null) {
            activity.dismissAllPopups();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPreviewRefresh(PermissionEvent event) {
        // Handles a permission change the same way as a preview refresh: it closes popups and
        // redraws the pages.
        if (pagerAdapter != null) {
            activity.dismissAllPopups();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPrivacyChange(AlbumMovedEvent event) {
        if (!images.isEmpty()) {
            images.remove(viewPager.getCurrentItem());
        }
        if (images.isEmpty()) {
            hidePreview();
        } else {
            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            pagerAdapter.notifyDataSetChanged();
            refreshInfo();
        }
    }

    @Subscribe
    public void onRotateImage(PositionHolder event) {
        // The event's index is passed as the rotation amount for the current item.
        ImageOperations.rotateImage(getCurrentEntity(), event.index);
    }

    @Subscribe
    public void onSearchInsert(EntityEventFactory event) {
        // With showHidden the items are appended. Otherwise they are put at the front and
        // currentIndex is shifted by the batch size, for example from 4 to 7 for 3 items, so the
        // same item stays shown.
        if (images != null && event.getImages() != null && !event.getImages().isEmpty()) {
            if (AppFlags.showHidden) {
                images.addAll(event.getImages());
            } else {
                images.addAll(0, event.getImages());
                currentIndex += event.getImages().size();
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // The player's current entity is found by equals, and its path is also compared ignoring
        // case before the subtitle is copied into the list's entity.
        ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
        int indexOfCurrent = images.indexOf(entity);
        if (indexOfCurrent > -1 && images.get(indexOfCurrent).getPath().equalsIgnoreCase(entity.getPath())) {
            images.get(indexOfCurrent).setSubtitle(entity.getSubtitle());
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent event) {
        // Same lookup as onSubtitleDownloadResult, so a subtitle change in the player is reflected
        // in the pager's entity.
        ImageEntity entity = PlayerManager.getInstance().getCurrentEntity();
        int indexOfCurrent = images.indexOf(entity);
        if (indexOfCurrent > -1 && images.get(indexOfCurrent).getPath().equalsIgnoreCase(entity.getPath())) {
            images.get(indexOfCurrent).setSubtitle(entity.getSubtitle());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus hides the system bars again when the flag is on, restarts the auto-hide
        // timer and makes the mask visible again.
        if (hasWindowFocus) {
            if (getVisibility() == View.VISIBLE && FeatureFlags.enabled) {
                activity.hideSystemBars();
            }
            scheduleAutoHide();
            if (maskView != null && (maskView.getVisibility() != View.VISIBLE
                    || maskShadow.getVisibility() != View.VISIBLE)) {
                maskView.setVisibility(View.VISIBLE);
                maskShadow.setVisibility(View.VISIBLE);
            }
        } else {
            // Losing focus to an InputDialog hides the mask, and shows the system bars when the
            // flag is on.
            if (maskView != null && activity.getTopDialog() instanceof InputDialog) {
                if (FeatureFlags.enabled) {
                    activity.showSystemBars();
                }
                maskView.setVisibility(View.INVISIBLE);
                maskShadow.setVisibility(View.INVISIBLE);
            }
            // The flag is consumed once. A ConfirmDialog keeps the mask visible, and any other
            // focus loss hides it.
            if (maskView != null && ignoreFocusLoss) {
                ignoreFocusLoss = false;
                if (activity.getTopDialog() instanceof ConfirmDialog) {
                    maskView.setVisibility(View.VISIBLE);
                    maskShadow.setVisibility(View.VISIBLE);
                } else {
                    if (FeatureFlags.enabled) {
                        activity.showSystemBars();
                    }
                    maskView.setVisibility(View.INVISIBLE);
                    maskShadow.setVisibility(View.INVISIBLE);
                }
            }
            // Auto-hide is cancelled while the window has no focus, so the slideshow cannot start
            // behind a dialog or another screen.
            handler.removeCallbacks(autoHideRunnable);
        }
    }

    /**
     * Builds a new item list on every call from the current entity. The image popup, the grid menu
     * and the list menu all share it, so their items always match the shown item.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public List<MenuItem2> getItems() {
            List<MenuItem2> items = new ArrayList<>();
            ImageEntity entity = getCurrentEntity();
            if (!entity.isPrivate()) {
                items.add(MenuItem2.createFromResId(StringRes.copyToAlbum));
                items.add(MenuItem2.createFromResId(StringRes.moveToAlbum));
            }
            if (!entity.isPrivate()) {
                items.add(MenuItem2.createFromResId(StringRes.rename));
            }
            if (entity.isPicture() && !app.gallery.ui.FileUtils.isSvgEntity(entity)) {
                items.add(MenuItem2.createFromResId(StringRes.setAsWallpaper));
            }
            items.add(MenuItem2.createFromResId(StringRes.slideshow));
            if (entity.isPicture() && !app.gallery.ui.FileUtils.isSvgEntity(entity)) {
                items.add(MenuItem2.createFromResId(StringRes.createShortcut));
            }
            items.add(MenuItem2.createFromResId(StringRes.openWith));
            // The file-name entry offers the opposite of the current preference.
            if (AppPreferences.getInstance().isDisplayFileName()) {
                items.add(MenuItem2.createFromResId(StringRes.hideFileName));
            } else {
                items.add(MenuItem2.createFromResId(StringRes.showFileName));
            }

            return items;
        }
    };

    @Override
    public void onItemClick(MenuItem2 item, View view) {
        if (item.getMenuId() == StringRes.copyToAlbum) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToAlbumActivity.start(activity, list, true);
        } else if (item.getMenuId() == StringRes.moveToAlbum) {
            moveToAlbum();
        } else if (item.getMenuId() == StringRes.slideshow) {
            enterSlideMode();
        } else if (item.getMenuId() == StringRes.moreActions) {
            // The nested list menu replaces menuPopup, so hidePreview dismisses the most recent
            // popup.
            menuPopup = new ListMenu(activity, menuProvider, this);
            menuPopup.show(view);
        } else if (item.getMenuId() == StringRes.rotateLeft) {
            ImageOperations.rotateImage(getCurrentEntity(), 270);
        } else if (item.getMenuId() == StringRes.rotateRight) {
            ImageOperations.rotateImage(getCurrentEntity(), 90);
        } else if (item.getMenuId() == StringRes.rotate180) {
            ImageOperations.rotateImage(getCurrentEntity(), 180);
        } else if (item.getMenuId() == StringRes.rename) {
            ImageEntity entity = getCurrentEntity();
            ignoreFocusLoss = true;
            // ignoreFocusLoss is set before the rename dialog opens, and the title is refreshed
            // when it calls back.
            activity.showRenameImageDialog(entity,
                    new ViewTransition(maskView, maskShadow, false), this::refreshAfterCallback);
        } else if (item.getMenuId() == StringRes.enableOption
                || item.getMenuId() == StringRes.disableOption) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // The flag passed on is true only for enableOption.
            activity.renameImages(list, item.getMenuId() == StringRes.enableOption, null,
                    new ViewTransition(maskView, maskShadow, false));
        } else if (item.getMenuId() == StringRes.setAsWallpaper) {
            ImageOperations.setAsWallpaperWithListener(activity,
                    getCurrentEntity(), new ViewTransition(maskView, maskShadow, false));
        } else if (item.getMenuId() == StringRes.createShortcut) {
            ImageOperations.createShortcut(activity, getCurrentEntity());
        } else if (item.getMenuId() == StringRes.openWith) {
            ImageOperations.openWithViewer(activity, getCurrentEntity());
        } else if (item.getMenuId() == StringRes.hide) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            // On success the toast shows a count of 1, and the posted AlbumMovedEvent reaches
            // onPrivacyChange, which removes the current page.
            if (HideDbManager.getInstance().moveImagesToAlbum(list, "")) {
                ToastUtils.showToast(activity, activity.getString(StringRes.hideSuccess, 1));
                EventBus.getDefault().post(new AlbumMovedEvent());
            }
        } else if (item.getMenuId() == StringRes.moveToPrivacy) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getCurrentEntity());
            MoveToPrivacyAlbumActivity.start(activity, list);
        } else if (item.getMenuId() == StringRes.details) {
            if (privacyMode) {
                DetailPrivacyActivity.start(activity, getCurrentEntity());
            } else {
                DetailLabelActivity.start(activity, getCurrentEntity());
            }
        } else if (item.getMenuId() == StringRes.hideFileName) {
            // Both file-name choices save the preference and then apply it to the title at once.
            AppPreferences.getInstance().setDisplayFileName(false);
            updateTitleVisibility();
        } else if (item.getMenuId() == StringRes.showFileName) {
            AppPreferences.getInstance().setDisplayFileName(true);
            updateTitleVisibility();
        }
    }

    /**
     * The bars are hidden only while the window has focus; a tap on visible bars does nothing
     * while a dialog is on top.
     */
    public void toggleControls() {
        if (controlBar.getVisibility() == VISIBLE) {
            if (hasWindowFocus()) {
                hideBars();
            }
        } else {
            showControls();
        }
    }

    // Names the preview screens call these by.
    public void showInAlbum(BaseActivity activity, List<ImageEntity> list, int position, GroupEntity group) {
        // Same as openWithGroup; these aliases leave all behaviour to the open methods.
        openWithGroup(activity, list, position, group);
    }

    public void showWithSelection(BaseActivity activity, List<ImageEntity> list, int position, SelectionManager manager) {
        openWithSelection(activity, list, position, manager);
    }

    public void showInGroup(BaseActivity activity, List<ImageEntity> list, GroupEntity group) {
        openInGroupMode(activity, list, group);
    }

    /**
     * Same as toggleControls.
     */
    public void toggleVisibility() {
        toggleControls();
    }

    /** The screen went to the background: a running slideshow stops. */
    public void pause() {
        // Stops only a running slideshow; because exitSlideMode sets autoHideBlocked, the
        // slideshow does not start again by itself on return.
        if (slideController != null && slideController.isPlaying()) {
            exitSlideMode();
        }
    }

    /** The screen is back: a video on the current page plays again if auto play is on. */
    public void resume() {
        // Nothing happens while the overlay is closed. Otherwise the same checks as on a page
        // change decide whether the current video plays.
        if (getVisibility() == VISIBLE) {
            tryAutoPlayVideo();
        }
    }
}
