/*
 * Runs a deep scan with eight scanners and shows one summary row for each category found, plus an
 * app-list row when a second storage path exists. bindView wires the views, sets AppDataManager's
 * external-storage state and then starts the scan. The ScanListener keeps progress and size for
 * each scanner type, drives the combined size readout and a background colour blended by average
 * progress, and fills each row through refreshItem when its scanner ends. Clicking a row opens
 * that category's list page. AppGroup clean events then remove the cleaned entries from the
 * affected rows and redraw them. AppDataManager is attached in bindView and detached in onDestroy,
 * which also cancels the scan.
 */
package com.prisario.deepcleanmodel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.theme.WebDefaultTheme;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.AnimationSizeView;
import com.prisario.deepcleanmodel.view.BallTranslateView;
import com.prisario.deepcleanmodel.view.SelmeVioItemView;
import com.prisario.deepcleanmodel.view.SelmeVioProgressBase;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import theme2.StyleConfig;
import app.clean.dialog.ExitDialogs;
import app.clean.event.AppGroup;
import res.Drawables;
import app.res.Ids;
import res.Layouts;
import res.Strings;
import scanner.AppDataManager;
import scanner.AppInfoUtil;
import scanner.ScanListener;
import scanner.ScanTask;
import scanner.ScannerFactory;
import theme.ThemeManager;
import util.ColorUtil;
import util.ExecutorUtil;
import util.PageLauncher;
import util.StorageInfo;
import app.storage.StorageUtil;
import filesystem.ViewUtil;

/**
 * Each category row keeps its entries through setData in refreshItem, and onClick and the update
 * methods read them back with getData.
 */
public class ActivitySelmeVio extends BaseActivity implements View.OnClickListener {
    private View contentView;
    private TextView titleText;
    private TextView summaryText;
    private SelmeVioProgressBase progressBar;
    private TextView percentText;
    private View overlayView;
    private AppBarLayout appBarLayout;
    private BallTranslateView ballView;
    private AnimationSizeView topSizeView;
    private AnimationSizeView toolbarSizeView;

    private SelmeVioItemView imageItemView;
    private SelmeVioItemView videoItemView;
    private SelmeVioItemView audioItemView;
    private SelmeVioItemView docItemView;
    private SelmeVioItemView apkItemView;
    private SelmeVioItemView zipItemView;
    private SelmeVioItemView largeItemView;
    private SelmeVioItemView junkItemView;
    private SelmeVioItemView appListView;

    /**
     * Created in setupScan from bindView. onBackPressed and refreshItem dereference it without a
     * check, so they rely on bindView having run.
     */
    private ScanTask scanTask;
    /**
     * Loaded once in bindView. onScanProgress appends the large-file scan percent to it.
     */
    private String prefixText;

    /**
     * Holds the latest size reported by each scanner type. onScanProgress sums these values into
     * the total size readout.
     */
    private final SparseArray<Long> sizeByType = new SparseArray<>();
    /**
     * Holds the progress of each scanner type: 0 on start, the reported percent while running and
     * 100 at the end. When the map is empty, no scanner has started yet.
     */
    private final SparseIntArray progressByType = new SparseIntArray();

    public static void start(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, ActivitySelmeVio.class));
    }

    /**
     * topSizeView may be absent from the chosen layout, so it is null-checked. toolbarSizeView
     * comes from the inflated toolbar title and is set without a check.
     */
    public void updateTotalSize(long totalSize) {
        if (topSizeView != null) {
            topSizeView.setSize(totalSize);
        }
        toolbarSizeView.setSize(totalSize);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Paired with detach in onDestroy.
        AppDataManager.getInstance().attach();
        prefixText = getString(Strings.scanning_prefix);
        contentView = findViewById(Ids.content_layout);
        Toolbar toolbar = findViewById(Ids.toolbar);
        toolbar.setNavigationIcon(Drawables.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title layout is inflated with no parent and added to the toolbar at full width. The
        // toolbar size view is looked up in this inflated view, not in the root.
        View toolbarView = View.inflate(this, Layouts.layout_toolbar_title, null);
        titleText = toolbarView.findViewById(Ids.toolbar_title);
        titleText.setText(Strings.deep_clean);
        toolbar.addView(toolbarView, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));

        ballView = rootView.findViewById(Ids.ball_view);
        topSizeView = rootView.findViewById(Ids.size_view);
        summaryText = rootView.findViewById(Ids.storage_summary);
        progressBar = rootView.findViewById(Ids.storage_progress);
        percentText = rootView.findViewById(Ids.storage_percent);

        toolbarSizeView = toolbarView.findViewById(Ids.toolbar_size_view);
        toolbarSizeView.setDescriptionText(Strings.size_description);
        overlayView = findViewById(Ids.header_overlay);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(Ids.collapsing_toolbar);
        if (collapsingToolbarLayout != null) {
            // A colour of 0 is fully transparent, so collapsing does not paint over the background
            // that updateProgressColor sets.
            collapsingToolbarLayout.setContentScrimColor(0);
        }

        appBarLayout = rootView.findViewById(Ids.app_bar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                    // The fraction collapsed. For example, with a scroll range of 300 and an
                    // offset of -150, alpha is 0.5, so the overlay gets 0.5 and the toolbar size
                    // view gets 0.5. A range of 0 gives 0 and avoids dividing by zero.
                    float alpha = appBar.getTotalScrollRange() > 0
                            ? Math.abs(verticalOffset) / (float) appBar.getTotalScrollRange()
                            : 0f;
                    ViewUtil.setAlpha(overlayView, 1f - alpha);
                    toolbarSizeView.setAlpha(alpha);
                    // The title is swapped for the size readout only when the bar is fully
                    // collapsed, for example with an offset of -300 and a range of 300.
                    if (appBar.getTotalScrollRange() > 0 && Math.abs(verticalOffset) >= appBar.getTotalScrollRange()) {
                        toolbarSizeView.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    } else {
                        toolbarSizeView.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Must run before the storage check below, which sets the visibility of appListView.
        bindItemViews();

        // A second storage path means removable storage exists. Index 1 is taken as its path, and
        // the app list entry is shown only in that case. The scanners file what lies under that
        // path apart for the storage page, so it is known before they start.
        List<String> externalPaths = StorageUtil.getStoragePaths(this);
        if (externalPaths.size() > 1) {
            AppDataManager.getInstance().setHasExternalStorage(true);
            AppDataManager.getInstance().setExternalStoragePath(externalPaths.get(1));
            appListView.setVisibility(View.VISIBLE);
        } else {
            AppDataManager.getInstance().setHasExternalStorage(false);
            appListView.setVisibility(View.GONE);
        }
        // Runs last, so every row and appListView exist before any scan callback arrives.
        setupScan();
    }

    private void setupScan() {
        // Registers eight scanners. Their types match the cases in refreshItem: 14 large, 6 video,
        // 5 audio, 7 doc, 12 apk, 13 image, 15 zip and 8 junk. The divisor in onScanProgress
        // matches this count.
        scanTask = new ScanTask();
        scanTask.addScanner(ScannerFactory.create(14));
        scanTask.addScanner(ScannerFactory.create(6));
        scanTask.addScanner(ScannerFactory.create(5));
        scanTask.addScanner(ScannerFactory.create(7));
        scanTask.addScanner(ScannerFactory.create(12));
        scanTask.addScanner(ScannerFactory.create(13));
        scanTask.addScanner(ScannerFactory.create(15));
        scanTask.addScanner(ScannerFactory.create(8));
        scanTask.setScanListener(scanListener);
        // Both maps are emptied before start so that onScanStart recognises the first scanner to
        // begin.
        progressByType.clear();
        sizeByType.clear();
        scanTask.start();
    }

    private final ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStart(int type) {
            // Only the first scanner to start, when the map is still empty, shows the ball view
            // and starts its animation.
            if (progressByType.size() == 0) {
                ViewUtil.setVisibility(ballView, View.VISIBLE);
                if (ballView != null) {
                    ballView.startAll();
                }
            }
            progressByType.put(type, 0);
        }

        @Override
        public void onScanEnd(int type, List<? extends AppInfo> items) {
            // The row is filled before its type is marked 100. The method then returns while any
            // type in the map is below 100; for example, three types at 100 and one at 40 means
            // the method returns. Only types that have reported a start or progress are in the
            // map.
            refreshItem(type, items);
            progressByType.put(type, 100);
            for (int i = 0; i < progressByType.size(); i++) {
                if (progressByType.valueAt(i) < 100) {
                    return;
                }
            }
            // Reached once every type in the map has ended. The ball view is stopped and hidden,
            // and the colour is set to the end of the blend.
            if (ballView != null) {
                ballView.clearAnimation();
            }
            ViewUtil.setVisibility(ballView, View.GONE);
            updateProgressColor(100);
        }

        @Override
        public void onScanProgress(int type, long size, int percent, String deletePath) {
            if (type == 14) {
                // The large row shows the scanning prefix followed by the percent, for example the
                // prefix then "37%".
                largeItemView.setSummery(prefixText + percent + "%");
            }
            sizeByType.put(type, size);
            progressByType.put(type, percent);
            int total = 0;
            for (int i = 0; i < progressByType.size(); i++) {
                total += progressByType.valueAt(i);
            }
            // averaged over the eight registered scanners
            int p = total / 8;
            // Sums the latest size of every type that has reported so far.
            long totalSize = 0L;
            for (int i = 0; i < sizeByType.size(); i++) {
                totalSize += sizeByType.valueAt(i);
            }
            updateTotalSize(totalSize);
            updateProgressColor(p);
        }
    };

    @Override
    protected int getLayoutId() {
        int style = StyleConfig.getStyle(this);
        // Styles 2 and 3 have their own layouts, and every other value uses the default.
        // refreshStorageInfo makes the same split.
        if (style == 2) {
            return Layouts.activity_deep_clean_style2;
        } else if (style == 3) {
            return Layouts.activity_deep_clean_style3;
        } else {
            return Layouts.activity_deep_clean;
        }
    }

    @Override
    public boolean isFullScreen() {
        return StyleConfig.isImmersive();
    }

    @Override
    public int getStatusBarColor() {
        // The current theme must be a WebDefaultTheme, or this cast throws ClassCastException.
        // Colour themes use their theme colour, and other themes fall back to a fixed colour.
        WebDefaultTheme theme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
        if (theme.isColorTheme()) {
            return theme.getThemeColor();
        }
        return -920839;
    }

    @Override
    public boolean isNightMode() {
        // Returns the same value as isFullScreen.
        return StyleConfig.isImmersive();
    }

    private void bindItemViews() {
        imageItemView = findViewById(Ids.item_image);
        videoItemView = findViewById(Ids.item_video);
        audioItemView = findViewById(Ids.item_audio);
        docItemView = findViewById(Ids.item_doc);
        apkItemView = findViewById(Ids.item_apk);
        zipItemView = findViewById(Ids.item_zip);
        largeItemView = findViewById(Ids.item_large);
        junkItemView = findViewById(Ids.item_junk);
        appListView = findViewById(Ids.item_app);

        // All nine rows share this activity's onClick, which dispatches by view id.
        imageItemView.setOnClickListener(this);
        videoItemView.setOnClickListener(this);
        audioItemView.setOnClickListener(this);
        docItemView.setOnClickListener(this);
        apkItemView.setOnClickListener(this);
        zipItemView.setOnClickListener(this);
        largeItemView.setOnClickListener(this);
        junkItemView.setOnClickListener(this);
        appListView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.item_image) {
            // Every entry in the category is set to unselected before its list page opens. The
            // row's data is passed on as a raw List.
            AppInfoUtil.setSelected(imageItemView.getData(), false);
            PageLauncher.openImageList(this, (List) imageItemView.getData());
        } else if (id == Ids.item_video) {
            AppInfoUtil.setSelected(videoItemView.getData(), false);
            PageLauncher.openVideoList(this, (List) videoItemView.getData());
        } else if (id == Ids.item_audio) {
            AppInfoUtil.setSelected(audioItemView.getData(), false);
            PageLauncher.openAudioList(this, (List) audioItemView.getData());
        } else if (id == Ids.item_doc) {
            AppInfoUtil.setSelected(docItemView.getData(), false);
            PageLauncher.openDocList(this, (List) docItemView.getData());
        } else if (id == Ids.item_apk) {
            AppInfoUtil.setSelected(apkItemView.getData(), false);
            PageLauncher.openApkList(this, (List) apkItemView.getData());
        } else if (id == Ids.item_zip) {
            AppInfoUtil.setSelected(zipItemView.getData(), false);
            PageLauncher.openZipList(this, (List) zipItemView.getData());
        } else if (id == Ids.item_large) {
            // The large row is handled differently: it holds AppInfoGroup lists. For a group of
            // three children, child 0 is unchecked and children 1 and 2 are checked, and then
            // updateCheckState is called on the group. With null data the preselection is skipped,
            // but openLargeList is still called with null.
            List largeGroups = largeItemView.getData();
            if (largeGroups != null) {
                for (AppInfoGroup group : (List<AppInfoGroup>) largeGroups) {
                    // select every entry of a group except the first one
                    for (int i = 0; i < group.getChildCount(); i++) {
                        group.getChild(i).setChecked(i != 0);
                    }
                    group.updateCheckState();
                }
            }
            PageLauncher.openLargeList(this, largeGroups);
        } else if (id == Ids.item_junk) {
            AppInfoUtil.setSelected(junkItemView.getData(), false);
            PageLauncher.openJunkList(this, (List) junkItemView.getData());
        } else if (id == Ids.item_app) {
            // The app row opens its page without passing any data.
            PageLauncher.openAppList(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar navigation also goes through here. A running scan or clean shows a confirm
        // dialog instead of closing the screen.
        if (scanTask.isScanning()) {
            ExitDialogs.showStopScanDialog(this);
        } else if (scanTask.isCleaning()) {
            ExitDialogs.showStopCleanDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onCleanEnd(AppGroup eventBean) {
        // An event with an empty cleaned list changes nothing.
        if (eventBean.getCleanedList().isEmpty()) {
            return;
        }
        // The same cleaned list is removed from each row listed under its type. Most types update
        // the image row, the junk row and one more. Types 8 and 14 update all eight category rows.
        switch (eventBean.getType()) {
            case 5: {
                updateImageItem(eventBean.getCleanedList());
                updateAudioItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            case 6: {
                updateImageItem(eventBean.getCleanedList());
                updateVideoItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            case 7: {
                updateImageItem(eventBean.getCleanedList());
                updateDocItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            case 8:
            case 14: {
                updateImageItem(eventBean.getCleanedList());
                updateVideoItem(eventBean.getCleanedList());
                updateAudioItem(eventBean.getCleanedList());
                updateDocItem(eventBean.getCleanedList());
                updateApkItem(eventBean.getCleanedList());
                updateZipItem(eventBean.getCleanedList());
                updateLargeItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            case 12: {
                updateImageItem(eventBean.getCleanedList());
                updateApkItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            case 13: {
                updateImageItem(eventBean.getCleanedList());
                updateZipItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            case 15: {
                updateImageItem(eventBean.getCleanedList());
                updateZipItem(eventBean.getCleanedList());
                updateJunkItem(eventBean.getCleanedList());
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // scanTask is null if bindView never ran. The task is cancelled before its executor is
        // shut down.
        if (scanTask != null) {
            scanTask.cancel();
            ExecutorUtil.shutdown(scanTask.getExecutor());
        }
        AppDataManager.getInstance().detach();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the storage figures are redrawn after
        // cleaning done on a list page.
        refreshStorageInfo();
    }

    private void refreshStorageInfo() {
        StorageInfo storageInfo = StorageUtil.getStorageInfo(this);
        String text;
        int style = StyleConfig.getStyle(this);
        if (style == 2 || style == 3) {
            // Used space is total minus free. Styles 2 and 3 also drive the progress bar and the
            // percent text.
            text = StorageUtil.formatSize(storageInfo.total - storageInfo.free) + "/" + StorageUtil.formatSize(storageInfo.total);
            if (progressBar != null) {
                progressBar.setProgress(storageInfo.total - storageInfo.free, storageInfo.total, true);
            }
            // Multiplying by 100 before dividing keeps the integer result a whole percent. For
            // example, a total of 64 and free space of 16 give 48 * 100 / 64 = 75.
            ViewUtil.setText(percentText, (storageInfo.total - storageInfo.free) * 100L / storageInfo.total + "%");
        } else {
            // The default style puts the used label in front of the figures and has no bar or
            // percent view.
            text = getString(Strings.storage_used) + StorageUtil.formatSize(storageInfo.total - storageInfo.free) + "/" + StorageUtil.formatSize(storageInfo.total);
        }
        summaryText.setText(text);
    }

    private void updateImageItem(List<AppInfo> data) {
        // The image, apk, zip and large rows go through removeGroupItems, and the other rows
        // through removeItems. Each update method then calls refreshItem with its row's own type
        // so the summary shows the removal.
        AppInfoUtil.removeGroupItems((List) imageItemView.getData(), data);
        refreshItem(13, imageItemView.getData());
    }

    private void updateVideoItem(List<AppInfo> data) {
        AppInfoUtil.removeItems((List) videoItemView.getData(), data);
        refreshItem(6, videoItemView.getData());
    }

    private void updateAudioItem(List<AppInfo> data) {
        AppInfoUtil.removeItems((List) audioItemView.getData(), data);
        refreshItem(5, audioItemView.getData());
    }

    private void updateDocItem(List<AppInfo> data) {
        AppInfoUtil.removeItems((List) docItemView.getData(), data);
        refreshItem(7, docItemView.getData());
    }

    private void updateApkItem(List<AppInfo> data) {
        AppInfoUtil.removeGroupItems((List) apkItemView.getData(), data);
        refreshItem(12, apkItemView.getData());
    }

    private void updateZipItem(List<AppInfo> data) {
        AppInfoUtil.removeGroupItems((List) zipItemView.getData(), data);
        refreshItem(15, zipItemView.getData());
    }

    private void updateLargeItem(List<AppInfo> data) {
        AppInfoUtil.removeGroupItems((List) largeItemView.getData(), data);
        refreshItem(14, largeItemView.getData());
    }

    private void updateJunkItem(List<AppInfo> data) {
        AppInfoUtil.removeItems((List) junkItemView.getData(), data);
        refreshItem(8, junkItemView.getData());
    }

    /**
     * Summaries count and size every entry found (flag true). Apk, zip and junk summaries take only
     * the size, while the others take the count and the size.
     */
    private void refreshItem(int type, List<? extends AppInfo> data) {
        int selectedCount = AppInfoUtil.getSelectedCount(data, true);
        long selectedSize = AppInfoUtil.getSelectedSize(data, true);
        String sizeText = StorageUtil.formatSize(selectedSize);
        // Only the row whose type matches is rewritten; any other type skips to the app-list step.
        switch (type) {
            case 13: {
                imageItemView.setShowLoading(false);
                imageItemView.setData(type, data);
                imageItemView.setSummery(getString(Strings.image_summary, selectedCount, sizeText));
                imageItemView.setSummeryCount(getString(Strings.image_count, selectedCount));
                imageItemView.setSummerySize(sizeText);
            }
            break;
            case 6: {
                videoItemView.setShowLoading(false);
                videoItemView.setData(type, data);
                videoItemView.setSummery(getString(Strings.video_summary, selectedCount, sizeText));
                videoItemView.setSummeryCount(getString(Strings.video_count, selectedCount));
                videoItemView.setSummerySize(sizeText);
            }
            break;
            case 5: {
                audioItemView.setShowLoading(false);
                audioItemView.setData(type, data);
                audioItemView.setSummery(getString(Strings.audio_summary, selectedCount, sizeText));
                audioItemView.setSummeryCount(getString(Strings.audio_count, selectedCount));
                audioItemView.setSummerySize(sizeText);
            }
            break;
            case 7: {
                docItemView.setShowLoading(false);
                docItemView.setData(type, data);
                docItemView.setSummery(getString(Strings.doc_summary, selectedCount, sizeText));
                docItemView.setSummeryCount(getString(Strings.doc_count, selectedCount));
                docItemView.setSummerySize(sizeText);
            }
            break;
            case 12: {
                apkItemView.setShowLoading(false);
                apkItemView.setData(type, data);
                apkItemView.setSummery(getString(Strings.apk_summary, sizeText));
                apkItemView.setSummeryCount(getString(Strings.apk_count, selectedCount));
                apkItemView.setSummerySize(sizeText);
            }
            break;
            case 15: {
                zipItemView.setShowLoading(false);
                zipItemView.setData(type, data);
                zipItemView.setSummery(getString(Strings.zip_summary, sizeText));
                zipItemView.setSummeryCount(getString(Strings.zip_count, selectedCount));
                zipItemView.setSummerySize(sizeText);
            }
            break;
            case 14: {
                largeItemView.setShowLoading(false);
                largeItemView.setData(type, data);
                largeItemView.setSummery(getString(Strings.large_summary, selectedCount, sizeText));
                largeItemView.setSummeryCount(getString(Strings.large_count, selectedCount));
                largeItemView.setSummerySize(sizeText);
            }
            break;
            case 8: {
                junkItemView.setShowLoading(false);
                junkItemView.setData(type, data);
                junkItemView.setSummery(getString(Strings.junk_summary, sizeText));
                junkItemView.setSummeryCount(getString(Strings.junk_count, selectedCount));
                junkItemView.setSummerySize(sizeText);
            }
            break;
            default:
                break;
        }
        // The app-list row is filled only when refreshItem runs while the task is no longer
        // scanning. During a scan the method stops after the category row.
        if (scanTask.isScanning()) {
            return;
        }
        appListView.setShowLoading(false);
        // Its list and total size come from AppDataManager, not from the type and data passed in.
        appListView.setAppInfoList(AppDataManager.getInstance().getAppInfoList());
        String appSizeText = StorageUtil.formatSize(AppDataManager.getInstance().getTotalSize());
        appListView.setSummery(getString(Strings.app_summary, appSizeText));
        // The count text is cleared, so this row shows only a size.
        appListView.setSummeryCount("");
        appListView.setSummerySize(appSizeText);
    }

    private void updateProgressColor(int progress) {
        // Blends between two fixed colours by progress / 100: 0 gives the first colour, 100 gives
        // the second and 50 gives the midpoint. The result is applied to both the content view and
        // the app bar.
        int color = ColorUtil.blend(-13669162, -110533, progress / 100f);
        ViewUtil.setBackgroundColor(contentView, color);
        ViewUtil.setBackgroundColor(appBarLayout, color);
    }

    @Override
    public void onContentHeightChanged(int windowHeight, int contentHeight, int insetTop, int insetBottom) {
        super.onContentHeightChanged(windowHeight, contentHeight, insetTop, insetBottom);
        // contentView is set only in bindView, so it is null-checked here. Its height is forced to
        // the reported content height.
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = contentHeight;
            contentView.setLayoutParams(params);
        }
    }
}
