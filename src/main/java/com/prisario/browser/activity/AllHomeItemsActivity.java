/*
 * Shows all saved home page shortcuts in a grid, opens them, and lets the user replace a
 * shortcut's icon with a cropped image. Items are read from BrowserDatabase in the background-load
 * hook, an extra item is appended, and the list reaches the adapter in onDataLoaded. Icon
 * replacement runs in order: editingItem is set, pickIcon gets an image, the image goes to
 * HomeIconCropActivity under request 198, and the path kept in HomeIconPicker.cropOutputPath is
 * saved onto editingItem. Opening a URL first syncs private browsing, then resets the browser to
 * home, opens the URL after a delay and closes this screen.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.util.CatchExceptionLayoutManager;

import app.browser.storage.BrowserDatabase;
import app.browser.ui.WebViewManager;
import app.browser.util.BrowserUtils;
import app.browser.util.BrowserUtils2;
import app.browser.util.HomeIconPicker;
import app.concurrent.MainTaskHandler;
import androidx.activity.result.contract.ActivityResultContracts;
import theme.ThemeManager;
import util.AppContext;
import util.FileUtils;
import util.ScreenUtils;
import util.ToastUtils;

import app.data2.ActionEvent;
import org.greenrobot.eventbus.EventBus;
import browser.webview.AppSettings;
import app.ads2.ActionDialogs;

import baseadapter.BaseViewHolder;
import adapter.ItemClickListener;

import event.FrameEditTool;
import app.adapter3.HomePageAdapter;

import java.io.File;
import java.util.List;

public class AllHomeItemsActivity extends WebBaseActivity implements ItemClickListener {
    private Toolbar toolbar;
    private HomePageAdapter itemsAdapter;
    private CatchExceptionLayoutManager layoutManager;
    /**
     * Shortcut whose icon is being replaced; saveIconForItem does nothing while it is null and
     * clears it after saving.
     */
    public HomePageItem editingItem;
    /**
     * URL used by openPendingItem; an empty value means nothing is opened.
     */
    public String pendingUrl = "";

    /**
     * Created only when both the target SDK and the device are Android 13 or newer; otherwise it
     * stays null and pickIcon uses HomeIconPicker.
     */
    private ActivityResultLauncher<String> imagePicker;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AllHomeItemsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_home_items;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActionDialogs.setShowEnabled(true);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllHomeItemsActivity.this.onBackPressed();
            }
        });
        int targetSdk = AppContext.getInstance().getContext().getApplicationInfo().targetSdkVersion;
        if (targetSdk >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> AllHomeItemsActivity.this.cropIcon(uri));
        }
        RecyclerView grid = findViewById(R.id.home_items);
        grid.setHasFixedSize(true);
        grid.setLayoutManager(new GridLayoutManager(this, 5));
        itemsAdapter = new HomePageAdapter(this);
        itemsAdapter.setClickListener(this);
        updateLayoutManager();
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(itemsAdapter);
        loadData();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    private void updateLayoutManager() {
        if (isDestroyed()) {
            return;
        }
        // Five columns normally, six when the screen is both large and a tablet. The method is
        // re-run on orientation change and reuses the same manager instance.
        int spanCount = 5;
        if (BrowserUtils2.isLargeScreen(this) && ScreenUtils.isTablet(this)) {
            spanCount = 6;
        }
        if (layoutManager == null) {
            layoutManager = new CatchExceptionLayoutManager(this, spanCount);
        }
        layoutManager.setSpanCount(spanCount);
        // Every item takes one span, so each row holds exactly spanCount items.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
    }

    @Override
    public void onItemClick(BaseViewHolder holder, final int position) {
        int type = itemsAdapter.getItemViewType(position);
        // Items of type 3 open their stored URL and type 4 opens MoreHomePageItemsActivity; other
        // types ignore taps.
        if (type == 3) {
            ActionDialogs.showAndRun(this, true, new Runnable() {
                @Override
                public void run() {
                    // The item is looked up when the runnable actually runs, and a null result is
                    // skipped.
                    final HomePageItem item = itemsAdapter.getItem(position);
                    if (item != null) {
                        WebViewManager.getInstance().openUrl(item.getUrl(), false);
                    }
                }
            });
        } else if (type == 4) {
            ActionDialogs.showAndRun(this, true, new Runnable() {
                @Override
                public void run() {
                    MoreHomePageItemsActivity.start(AllHomeItemsActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onItemTouch(BaseViewHolder holder, int position) {
        // Only type 3 items get the item menu; returning true marks the touch as handled.
        if (itemsAdapter.getItemViewType(position) == 3) {
            BrowserUtils2.showAllHomeItemMenu(this, (HomePageAdapter.AppIconViewHolder) holder, position);
            return true;
        }
        return false;
    }

    private void cropIcon(Uri uri) {
        if (uri != null) {
            Bundle extras = new Bundle();
            // The file name is the current time in milliseconds, so each crop writes a new file.
            // The path is held in a static field because onActivityResult reads it later.
            HomeIconPicker.cropOutputPath = FileUtils.getRootPath() + "HomeIcon/" + System.currentTimeMillis() + ".png";
            File outDir = new File(FileUtils.getRootPath() + "HomeIcon/");
            // Cropping starts only if the HomeIcon folder exists or can be created; otherwise a
            // toast is shown and nothing else happens.
            if (outDir.exists() || outDir.mkdirs()) {
                extras.putParcelable("output", Uri.fromFile(new File(HomeIconPicker.cropOutputPath)));
                Intent intent = new Intent(this, HomeIconCropActivity.class);
                intent.putExtras(extras);
                intent.setData(uri);
                // The crop result comes back to onActivityResult under request 198, which saves
                // the icon.
                startActivityForResult(intent, 198);
            } else {
                ToastUtils.show(this, R.string.cannot_create_directory);
            }
        }
    }

    public void pickIcon() {
        if (imagePicker != null) {
            imagePicker.launch("image/*");
        } else {
            HomeIconPicker.pickHomeIcon(this);
        }
    }

    public void saveIconForItem(String iconPath) {
        if (editingItem == null) {
            return;
        }
        // The database is written first, then the adapter row; clearing editingItem stops a later
        // result from touching the same item.
        editingItem.setImageUrl(iconPath);
        BrowserDatabase.getInstance().updateHomePage(editingItem);
        itemsAdapter.updateItem(editingItem);
        editingItem = null;
    }

    public HomePageAdapter getAdapter() {
        return itemsAdapter;
    }

    public void openPendingItem(boolean privateBrowsing) {
        if (!TextUtils.isEmpty(pendingUrl)) {
            openUrlInWeb(privateBrowsing, pendingUrl);
        }
    }

    public void openUrlInWeb(boolean privateBrowsing, final String url) {
        // The setting is written only when it differs from the requested mode.
        if (AppSettings.getInstance().isPrivateBrowsingEnabled() != privateBrowsing) {
            AppSettings.getInstance().setPrivateBrowsingEnabled(privateBrowsing);
        }
        // The global private browsing setting is synced first. The URL opens after 100 ms, then
        // this screen closes.
        WebViewManager.getInstance().resetToHome(false);
        MainTaskHandler.postDelayed("openHomeItemWeb", new Runnable() {
            @Override
            public void run() {
                // The URL opens and the screen finishes inside the same ActionDialogs runnable, so
                // both happen only once that runnable runs.
                ActionDialogs.showAndRun(AllHomeItemsActivity.this, true, new Runnable() {
                    @Override
                    public void run() {
                        WebViewManager.getInstance().openUrl(url, false);
                        AllHomeItemsActivity.this.finish();
                    }
                });
            }
        }, 100L);
    }

    @Override
    protected Object loadDataInBackgroundThread(Object data) {
        // An empty item with index 1001 is appended after the stored pages, so the adapter always
        // receives at least one item.
        List<HomePageItem> items = BrowserDatabase.getInstance().getHomePages();
        HomePageItem colorItem = new HomePageItem();
        colorItem.setIndex(1001);
        items.add(colorItem);
        return items;
    }

    @Override
    protected void onDataLoaded(Object data, Object loadData) {
        // Data that arrives before the adapter exists is dropped.
        if (itemsAdapter != null) {
            itemsAdapter.setItems((List<HomePageItem>) loadData);
        }
    }

    @Override
    protected void onScreenOrientationChanged(boolean isPortrait) {
        super.onScreenOrientationChanged(isPortrait);
        updateLayoutManager();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 204 with RESULT_OK reloads the grid and posts an ActionEvent carrying (0, 112)
        // on the EventBus.
        if (requestCode == 204) {
            if (resultCode == RESULT_OK) {
                loadData();
                ActionEvent event = new ActionEvent();
                event.setValueAndIndex(0, 112);
                EventBus.getDefault().post(event);
            }
        } else if (requestCode == 198) {
            if (resultCode == RESULT_OK) {
                // Saves the path chosen in cropIcon or in the request 199 branch below onto
                // editingItem.
                saveIconForItem(HomeIconPicker.cropOutputPath);
            }
        } else if (requestCode == 199 && data != null) {
            // Request 199 carries a picked image's URI, converted here to a file path; an empty
            // path shows a toast and stops.
            String path = BrowserUtils.getFilePathFromUri(this, data.getData());
            if (TextUtils.isEmpty(path)) {
                ToastUtils.show(this, R.string.cannot_create_directory);
                return;
            }
            Bundle extras = new Bundle();
            // Same crop hand-off as cropIcon, with the picked URI passed as the crop input and the
            // result again returned under 198.
            HomeIconPicker.cropOutputPath = FileUtils.getRootPath() + "HomeIcon/" + System.currentTimeMillis() + ".png";
            File outDir = new File(FileUtils.getRootPath() + "HomeIcon/");
            if (outDir.exists() || outDir.mkdirs()) {
                extras.putParcelable("output", Uri.fromFile(new File(HomeIconPicker.cropOutputPath)));
                Intent intent = new Intent(this, HomeIconCropActivity.class);
                intent.putExtras(extras);
                intent.setData(data.getData());
                startActivityForResult(intent, 198);
            }
        }
    }
}
