/*
 * Shows the browser's skins and lets the user apply one or add their own image as a skin. The main
 * grid lists the built-in default skins followed by user-added skins from the database. It is
 * loaded on an IO thread and filled on the main thread. Optional preset and custom grids are shown
 * only when the layout has their views. Choosing a skin writes its path and a style index to
 * ThemeManager, then redraws the check marks in every grid. Adding a skin picks an image, crops it
 * into a timestamped file under skinDir, stores that path in the database, applies it and reloads
 * the grid.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.ads2.ActionDialogs;
import app.adapter3.ListLayout;
import app.browser.storage.BrowserDatabase;
import app.browser.util.BrowserUtils;
import app.browser.util.PermissionHelper;
import app.browser.util.ViewHelper;
import app.dialog3.DialogHelper;
import app.dialogs.OptionDialog;
import app.download3.ActivityTask;
import app.concurrent.ThreadPools;
import storage.StoragePolicy;
import theme.ThemeManager;

import util.AppContext;
import util.FileUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends WebBaseActivity {

    /**
     * Set once when the class loads. Crop output paths are built as skinDir plus a number, so both
     * branches end the folder with a slash.
     */
    public static String skinDir;
    // Custom skins go to app storage under scoped storage, otherwise to a shared folder on external storage.
    static {
        if (StoragePolicy.getInstance().isScopedStorage()) {
            skinDir = FileUtils.getStoragePath() + "Skin/";
        } else {
            skinDir = Environment.getExternalStorageDirectory().getPath()
                    + "/WebBrowser/CustomSkin/fast.private.secure.browser/";
        }
    }

    private Toolbar toolbar;
    private RecyclerView mainRecycler;
    private GridLayoutManager mainGridManager;
    private ListLayout mainAdapter;
    private RecyclerView presetRecycler;
    private GridLayoutManager presetGridManager;
    private ListLayout presetAdapter;
    private RecyclerView customRecycler;
    private GridLayoutManager customGridManager;
    private ListLayout customAdapter;
    private OptionDialog itemMenu;
    /**
     * Adapter position of the current skin in the main grid, header rows included. It is set by
     * loadSkinList and by clicks on the main grid.
     */
    private int selectedPosition;
    /**
     * Output file of the crop in progress. It is written just before a crop starts and read when
     * result 1101 arrives, so starting another crop replaces it.
     */
    private String pendingCropPath;
    /**
     * Set in initViews only when both the app's target and the device are Android 13 or newer;
     * when it is null, callers use the permission-based picker.
     */
    private ActivityResultLauncher<String> pickImageLauncher;

    /**
     * Called with the image chosen in the Android 13+ picker; a null uri (picker cancelled) does
     * nothing. The crop output file is named by the current time in milliseconds, so each added
     * skin gets its own file.
     */
    private void startCrop(Uri uri) {
        if (uri == null) return;
        Bundle bundle = new Bundle();
        pendingCropPath = skinDir + System.currentTimeMillis();
        File dir = new File(skinDir);
        // mkdirs returns false for a folder that already exists, so the exists check must come
        // first.
        if (dir.exists() || dir.mkdirs()) {
            bundle.putParcelable("output", Uri.fromFile(new File(pendingCropPath)));
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtras(bundle);
            intent.setData(uri);
            startActivityForResult(intent, 1101);
        } else {
            ToastUtils.show(this, R.string.load_local_image_fail);
        }
    }

    /**
     * Returns whether the system content picker was launched; false tells callers to use the
     * request-code 1100 picker behind the storage permission.
     */
    private boolean launchImagePicker() {
        if (pickImageLauncher != null) {
            pickImageLauncher.launch("image/*");
            return true;
        }
        return false;
    }

    /**
     * Built-in paths come first, each asset name prefixed with skinAssetPrefix, then the database
     * paths are appended. A data index below defaultSkinNames.length therefore means a built-in
     * skin, which the long-press check relies on.
     */
    private void loadSkinList() {
        ThreadPools.getIoExecutor().execute(new ActivityTask<ThemeActivity, Integer>(this, 0) {
            @Override
            public void handlePair(ThemeActivity ac, Integer integer) {
                try {
                    List<String> paths = new ArrayList<>();
                    for (String path : ThemeManager.getInstance().getStyleConfig().defaultSkinNames)
                        paths.add(ThemeManager.getInstance().getStyleConfig().skinAssetPrefix + path);
                    paths.addAll(BrowserDatabase.getInstance().getCustomSkins());
                    MainThreadExecutor.getInstance().post(new ActivityTask<ThemeActivity, List<String>>(ac, paths) {
                        @Override
                        public void handlePair(ThemeActivity ac, List<String> strings) {
                            // Skip when the task hands back no activity.
                            if (ac == null) return;
                            // An empty list leaves the grid as it was.
                            if (ListUtils.getSize(strings) > 0) {
                                ac.mainAdapter.setUrls(paths);
                                // When the current skin is not in the list, indexOf gives -1, so
                                // with one header row selectedPosition becomes 0.
                                selectedPosition = paths.indexOf(ThemeManager.getInstance().getSkinPath()) + mainAdapter.getHeaderCount();
                                ac.mainAdapter.notifyDataSetChanged();
                                mainRecycler.scrollToPosition(selectedPosition);
                                // The selection may have moved out of the preset and custom grids,
                                // so their check marks are redrawn.
                                releaseAdapter(presetAdapter);
                                releaseAdapter(customAdapter);
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Called after every change of skin path so each grid re-evaluates its check marks. The preset
     * and custom adapters may be null when the layout lacks their recyclers.
     */
    private void releaseAdapters() {
        if (mainAdapter != null)
            mainAdapter.notifyCheckChanged();
        if (presetAdapter != null)
            presetAdapter.notifyCheckChanged();
        if (customAdapter != null)
            customAdapter.notifyCheckChanged();
    }

    private void releaseAdapter(ListLayout adapter) {
        if (adapter == null) return;
        adapter.notifyCheckChanged();
    }

    /**
     * Runs only when the layout has the custom recycler. Its paths come from the fixed
     * customSkinNames list, not from the database. A click applies the skin with style index 999,
     * the same value used for preset, menu and cropped skins.
     */
    private void initCustomSkins() {
        customRecycler = findViewById(R.id.custom_skins_recycler);
        if (customRecycler == null) return;
        customGridManager = new GridLayoutManager(this, ThemeManager.getInstance().getStyleConfig().getSpanCount());
        customRecycler.setLayoutManager(customGridManager);
        ViewHelper.addListDivider(this, customRecycler);
        customAdapter = new ListLayout(this);
        List<String> paths = new ArrayList<>();
        for (String path : ThemeManager.getInstance().getStyleConfig().customSkinNames)
            paths.add(ThemeManager.getInstance().getStyleConfig().skinAssetPrefix + path);
        customAdapter.setUrls(paths);
        customRecycler.setAdapter(customAdapter);
        customAdapter.setItemListener(new ListLayout.ItemListener() {
            @Override
            public void onItemLongClick(int viewType, View v, int position) {
            }

            @Override
            public void onItemClick(int viewType, View v, int position) {
                ThemeManager.getInstance().setSkinPath(customAdapter.getUrl(position));
                ThemeManager.getInstance().setStyleIndex(999);
                releaseAdapters();
            }
        });
    }

    /**
     * Same setup as initCustomSkins, but fed from presetSkinNames. A click likewise sets style
     * index 999.
     */
    private void initPresetSkins() {
        presetRecycler = findViewById(R.id.preset_skins_recycler);
        if (presetRecycler == null) return;
        presetGridManager = new GridLayoutManager(this, ThemeManager.getInstance().getStyleConfig().getSpanCount());
        presetRecycler.setLayoutManager(presetGridManager);
        ViewHelper.addListDivider(this, presetRecycler);
        presetAdapter = new ListLayout(this);
        List<String> paths = new ArrayList<>();
        for (String path : ThemeManager.getInstance().getStyleConfig().presetSkinNames)
            paths.add(ThemeManager.getInstance().getStyleConfig().skinAssetPrefix + path);
        presetAdapter.setUrls(paths);
        presetRecycler.setAdapter(presetAdapter);
        presetAdapter.setItemListener(new ListLayout.ItemListener() {
            @Override
            public void onItemLongClick(int viewType, View v, int position) {
            }

            @Override
            public void onItemClick(int viewType, View v, int position) {
                ThemeManager.getInstance().setSkinPath(presetAdapter.getUrl(position));
                ThemeManager.getInstance().setStyleIndex(999);
                releaseAdapters();
            }
        });
    }

    /**
     * position is an adapter position in the main grid. Any open menu is dismissed first, so only
     * one shows at a time.
     */
    private void showItemMenu(int position) {
        if (itemMenu != null && itemMenu.isShowing())
            itemMenu.dismissDialog();
        itemMenu = new OptionDialog(this, new int[]{R.string.set_bg, R.string.string7f120231});
        itemMenu.setCallback(new OptionDialog.OptionCallback() {
            @Override
            public void onOptionSelected(int opt) {
                switch (opt) {
                    case 0:
                        ThemeManager.getInstance().setSkinPath(mainAdapter.getUrl(position));
                        ThemeManager.getInstance().setStyleIndex(999);
                        releaseAdapters();
                        break;
                    case 1:
                        BrowserDatabase.getInstance().deleteCustomSkin(mainAdapter.getUrl(position));
                        // The adapter still holds the old list until loadSkinList posts the new
                        // one, so getUrl still returns the deleted entry. If that entry was the
                        // current skin, the default path and style index are restored.
                        if (mainAdapter.getUrl(position).equals(ThemeManager.getInstance().getSkinPath())) {
                            ThemeManager.getInstance().setSkinPath(ThemeManager.getInstance().getStyleConfig().defaultSkinPath);
                            ThemeManager.getInstance().setStyleIndex(ThemeManager.getInstance().getStyleConfig().defaultStyleIndex);
                        }
                        loadSkinList();
                        break;
                }
            }
        });
        itemMenu.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // Fills the main grid; the posted task uses mainAdapter and mainRecycler, so they must
        // already be set when it runs.
        loadSkinList();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActionDialogs.setSkipAd(true);
        toolbar = findViewById(R.id.custom_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The online theme list opens from the toolbar.
        toolbar.getMenu().add(R.string.online_themes).setOnMenuItemClickListener(item -> { startActivity(new Intent(this, OnlineThemeActivity.class)); return true; });
        // An activity result launcher must be registered during setup, before the activity is
        // started, which is why this happens here and not on click.
        if (AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> startCrop(uri));
        }
        View addSkin = findViewById(R.id.add_skin);
        ViewHelper.showFirstHideSecond(findViewById(R.id.final_line), addSkin);
        addSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of fallbacks: the content picker, then the request-1100 picker if storage
                // permission is held, else a permission request with code 1.
                if (!launchImagePicker()) {
                    if (PermissionHelper.hasStoragePermission(ThemeActivity.this, "image")) {
                        BrowserUtils.pickImage(ThemeActivity.this, 1100);
                    } else {
                        PermissionHelper.requestStoragePermission(ThemeActivity.this, 1);
                    }
                }
            }
        });
        mainRecycler = findViewById(R.id.skins_recycler);
        mainGridManager = new GridLayoutManager(this, ThemeManager.getInstance().getStyleConfig().getSpanCount());
        mainRecycler.setLayoutManager(mainGridManager);
        ViewHelper.addListDivider(this, mainRecycler);
        mainAdapter = new ListLayout(this);
        ViewHelper.setLayoutGrid(mainAdapter);
        ViewHelper.setLayoutLinear(mainAdapter);
        mainRecycler.setAdapter(mainAdapter);
        mainAdapter.setItemListener(new ListLayout.ItemListener() {
            @Override
            public void onItemLongClick(int viewType, View v, int position) {
                // Only user-added skins (after the built-in ones) can be managed
                if (viewType == 100) {
                    // getDataPosition removes header rows, so only entries at or after the
                    // built-in count, which come from the database, open the menu.
                    if (mainAdapter.getDataPosition(position) >= ThemeManager.getInstance().getStyleConfig().defaultSkinNames.length)
                        showItemMenu(position);
                }
            }

            @Override
            public void onItemClick(int viewType, View v, int position) {
                // View type 101 is the add tile and 100 is a skin entry.
                switch (viewType) {
                    case 101:
                        if (!launchImagePicker()) {
                            if (PermissionHelper.hasStoragePermission(ThemeActivity.this, "image")) {
                                BrowserUtils.pickImage(ThemeActivity.this, 1100);
                            } else {
                                PermissionHelper.requestStoragePermission(ThemeActivity.this, 1);
                            }
                        }
                        break;
                    case 100:
                        ThemeManager.getInstance().setSkinPath(mainAdapter.getUrl(position));
                        // For built-in skins the style index equals the data position; for
                        // example, the third default skin gives index 2.
                        ThemeManager.getInstance().setStyleIndex(mainAdapter.getDataPosition(position));
                        selectedPosition = position;
                        releaseAdapters();
                        break;
                }
            }
        });
        initPresetSkins();
        initCustomSkins();
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prisario_theme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1101 is the crop result, 1100 the result of the request-1100 image picker, and 3003
        // retries a pick after returning.
        switch (requestCode) {
            case 1101:
                if (resultCode == RESULT_OK) {
                    // The path is saved before reloading so the new list contains it and the
                    // selection resolves to it.
                    BrowserDatabase.getInstance().addCustomSkin(pendingCropPath);
                    ThemeManager.getInstance().setSkinPath(pendingCropPath);
                    ThemeManager.getInstance().setStyleIndex(999);
                    loadSkinList();
                }
                break;
            case 1100:
                if (data != null) {
                    // An image whose uri cannot be resolved to a file path is rejected with a
                    // toast.
                    if (TextUtils.isEmpty(BrowserUtils.getFilePathFromUri(this, data.getData()))) {
                        ToastUtils.show(this, R.string.load_local_image_fail);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    pendingCropPath = skinDir + System.currentTimeMillis();
                    File dir = new File(skinDir);
                    // Same as startCrop, except that a folder that cannot be created is skipped
                    // without a toast.
                    if (dir.exists() || dir.mkdirs()) {
                        bundle.putParcelable("output", Uri.fromFile(new File(pendingCropPath)));
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtras(bundle);
                        intent.setData(data.getData());
                        startActivityForResult(intent, 1101);
                    }
                }
                break;
            case 3003:
                // Returning with code 3003 picks an image only if storage permission is now held.
                if (!launchImagePicker() && PermissionHelper.hasStoragePermission(ThemeActivity.this, "image")) {
                    BrowserUtils.pickImage(ThemeActivity.this, 1100);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count is read again because a configuration change can change it. The menu is
        // refreshed and the main grid rebinds.
        mainGridManager.setSpanCount(ThemeManager.getInstance().getStyleConfig().getSpanCount());
        if (presetGridManager != null)
            presetGridManager.setSpanCount(ThemeManager.getInstance().getStyleConfig().getSpanCount());
        if (customGridManager != null)
            customGridManager.setSpanCount(ThemeManager.getInstance().getStyleConfig().getSpanCount());
        if (itemMenu != null && itemMenu.isShowing())
            itemMenu.refresh();
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 3002 leads to picking, and the content picker is preferred when it is
        // registered.
        if (requestCode == 3002 && !launchImagePicker()) {
            BrowserUtils.pickImage(ThemeActivity.this, 1100);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial for code 3002 shows the storage-permission dialog.
        if (requestCode == 3002) {
            DialogHelper.showDialog(this, PermissionHelper.createStoragePermissionDialog(this, 1));
        }
    }
}
