/*
 * Shows one downloadable resource group (background, sticker or frame) as a sized preview image, a
 * grid of its items and a single button that downloads the whole group or, once done, hands the
 * group name back to the caller. Callers open it through the static start methods, which put the
 * resource type and group into the intent. bindView reads them back, titles the toolbar and then
 * calls setupContent. setupContent derives the save folder, builds the grid and restores the
 * button from DownloadHelper's stored group state. startDownload turns download callbacks into
 * button progress and state, and the grid's holders show the local file where one exists.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bridge.PhotoEditorLauncher;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;

import decoration.GridSpacingDecoration;

import app.photoeditor.dialog.StickerDialog;

import app.download4.DownloadListener;

import loader.ImageLoader;
import helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import res.R;

import resource.DownloadHelper;
import resource.UrlConstants;

import app.util2.DensityUtils;
import util.NetworkUtils;
import util.ScreenUtils;
import util.ToastUtils;

public class ShopDetailsActivity extends BaseActivity {
    private TextView titleText;
    private TextView countText;
    private ImageView previewImage;
    private RecyclerView recyclerView;
    private ButtonProgressView downloadButton;
    /**
     * Read from the intent with a default of 0; the toolbar titles map 0, 1 and 2 to background,
     * sticker and frame.
     */
    private int resourceType;
    private GroupBean group;
    /**
     * Set in setupContent; startDownload and every holder bind build file paths from it, so it
     * must be set before either runs.
     */
    private String savePath;
    private ResourceAdapter adapter;
    private StickerDialog stickerDialog;

    /**
     * The extra keys must match the ones bindView reads; the result returns to the activity under
     * requestCode.
     */
    public static void start(AppCompatActivity activity, int resourceType, GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(activity, ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", groupBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the activity variant, but the result goes to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, int resourceType, GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", groupBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openForResult(Fragment fragment, int resourceType, GroupBean groupBean, int requestCode) {
        start(fragment, resourceType, groupBean, requestCode);
    }

    /**
     * Needs bindView to have found the views and read resourceType and group first; a null group
     * or data list would fail on the first size call.
     */
    private void setupContent() {
        if (resourceType == 0) {
            // 背景
            countText.setText(String.format(getString(R.string.n_resource), group.getDataList().size()));
            // Only type 0 lands in Background; every other type, frames included, is saved under
            // Sticker.
            savePath = UrlConstants.DOWNLOAD_DIR + "/Background/" + group.getGroup_name();
        } else {
            // 贴纸
            countText.setText(String.format(getString(R.string.n_sticker), group.getDataList().size()));
            savePath = UrlConstants.DOWNLOAD_DIR + "/Sticker/" + group.getGroup_name();
        }
        titleText.setText(StringHelper.getDisplayName(this, group.getGroup_name()));
        // A dark preview URL, when present, wins and gets a 1.33 ratio, else 2.4: a 480 px wide
        // view becomes 360 or 200 px high.
        final boolean darkPreview = group.getPreview_d_bg_url() != null;
        final String previewPath = darkPreview ? group.getPreview_d_bg_url() : group.getPreview_bg_url();
        // Posting waits until layout so getWidth returns the measured width rather than 0.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                int width = previewImage.getWidth();
                float height = darkPreview ? width / 1.33f : width / 2.4f;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
                params.width = width;
                params.height = (int) height;
                previewImage.setLayoutParams(params);
                ImageLoader.loadImage(ShopDetailsActivity.this, UrlConstants.BASE_URL + previewPath, previewImage, 8);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 8), true, true));
        int spanCount = ScreenUtils.isLandscape(this) ? 4 : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ResourceAdapter(group.getDataList());
        recyclerView.setAdapter(adapter);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the default and done states act; taps in any other state, such as during a
                // download, do nothing.
                if (downloadButton.getState() == ButtonProgressView.STATE_DEFAULT) {
                    // 未开始下载
                    if (NetworkUtils.isConnected(ShopDetailsActivity.this)) {
                        // The dialog depends on the launcher flag, but the download starts either
                        // way once the network is up.
                        if (PhotoEditorLauncher.enabled) {
                            stickerDialog = StickerDialog.newInstance(group);
                            stickerDialog.show(getSupportFragmentManager(), stickerDialog.getTag());
                        }
                        startDownload();
                    } else {
                        ToastUtils.showToast(ShopDetailsActivity.this, R.string.network_disconnected, 500);
                    }
                } else if (downloadButton.getState() == ButtonProgressView.STATE_DONE) {
                    // 加载完成
                    Intent intent = new Intent();
                    // The group name is the only result data; onBackPressed returns RESULT_OK
                    // without this key.
                    intent.putExtra("key_use_group", group.getGroup_name());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // URLs are built exactly as in startDownload so the stored group state is looked up for
        // the same set of files.
        List<String> urls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean data : group.getDataList()) {
            urls.add(UrlConstants.BASE_URL + data.getUrl());
        }
        int status = DownloadHelper.getGroupState(group.getGroup_name(), savePath, urls);
        // State 1 shows 0% progress, 2 resumes an unfinished download, 3 marks the group done and
        // 0 leaves the button idle; other values change nothing.
        switch (status) {
            case 1:
                // 未完成，正在下载中
                downloadButton.setProgress(0);
                break;
            case 2:
                // 发现之前没有下载完成的数据，恢复下载
                startDownload();
                break;
            case 3:
                // 已经下载完成
                downloadButton.setState(ButtonProgressView.STATE_DONE);
                break;
            case 0:
                // 未开始下载
                downloadButton.setState(ButtonProgressView.STATE_DEFAULT);
                break;
            default:
                break;
        }
    }

    private void startDownload() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < group.getDataList().size(); i++) {
            urls.add(UrlConstants.BASE_URL + group.getDataList().get(i).getUrl());
        }
        // Each item URL is the base URL plus the item's relative path; the group name keys the
        // download.
        DownloadHelper.downloadGroup(group.getGroup_name(), urls, savePath, new DownloadListener() {
            @Override
            public void onProgress(String key, long curr, long total) {
                // Converts bytes to a percentage: 3 of 12 gives 25.
                downloadButton.setProgress((float) curr / total * 100);
            }

            @Override
            public void onStart(String key) {

            }

            @Override
            public void onEnd(String key, int errorCode) {
                // Code 2 resets the button and hands the error to DownloadHelper, 1 resets it with
                // a connection toast, 0 fills the bar to 100; other codes leave the button as it
                // is.
                if (errorCode == 2) {
                    downloadButton.setState(ButtonProgressView.STATE_DEFAULT);
                    DownloadHelper.handleError(ShopDetailsActivity.this);
                } else if (errorCode == 1) {
                    ToastUtils.showToast(ShopDetailsActivity.this, R.string.connect_error, 500);
                    downloadButton.setState(ButtonProgressView.STATE_DEFAULT);
                } else if (errorCode == 0) {
                    downloadButton.setProgress(100);
                }

            }
        });
        // Shows 0% right away so the button reflects the request before the first onProgress
        // arrives.
        downloadButton.setProgress(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    protected void bindView(View view, Bundle savedBundle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = findViewById(R.id.activity_shop_background_title);
        countText = findViewById(R.id.activity_shop_background_count);
        previewImage = findViewById(R.id.activity_shop_background_preview);
        recyclerView = findViewById(R.id.activity_shop_background_grid);
        downloadButton = findViewById(R.id.activity_shop_background_bottom);

        // A missing type falls back to 0, so the group is treated as backgrounds.
        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        group = getIntent().getParcelableExtra("key_group_bean");

        switch (resourceType) {
            case 2:
                toolbar.setTitle(R.string.resource_frame);
                break;
            case 0:
                toolbar.setTitle(R.string.resource_background);
                break;
            case 1:
                toolbar.setTitle(R.string.resource_sticker);
                break;
            default:
                break;
        }
        setupContent();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK on back, so the caller learns whether a group was chosen only
        // from key_use_group in the data.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    /**
     * Holds the group's item list directly; itemWidth is measured once by the first holder that
     * needs it and shared by later binds.
     */
    private class ResourceAdapter extends RecyclerView.Adapter<ResourceViewHolder> {
        private LayoutInflater inflater;
        private List<ResourceBean.GroupBean.DataListBean> dataList;
        private int itemWidth;

        ResourceAdapter(List<ResourceBean.GroupBean.DataListBean> dataList) {
            this.dataList = dataList;
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty grid instead of an exception.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onBindViewHolder(ResourceViewHolder holder, int position) {
            // Prefixing the base URL matches the download URLs, so the file name derived in bind
            // points at the file the download wrote.
            holder.bind(UrlConstants.BASE_URL + dataList.get(position).getUrl(), position);
        }

        @Override
        public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResourceViewHolder(inflater.inflate(R.layout.layout_shop_background, parent, false));
        }
    }

    /**
     * 子项
     */
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both are recomputed on every bind; the posted loader reads imageUrl when it runs, so it
         * uses the latest bound URL.
         */
        private String imageUrl, localPath;

        public ResourceViewHolder(View view) {
            super(view);
            // Background items fill their cell with no padding; all other types get a 20 dp inset.
            if (resourceType == 0) {
                view.setPadding(0, 0, 0, 0);
            } else {
                int padding = DensityUtils.dp2px(ShopDetailsActivity.this, 20);
                view.setPadding(padding, padding, padding, padding);
            }
            // Groups with light equal to 1 get a dotted backdrop, presumably so light artwork
            // stays visible; otherwise any backdrop is cleared.
            view.setBackground(group.getLight() == 1 ? ContextCompat.getDrawable(ShopDetailsActivity.this, R.drawable.shape_background_dotted) : null);
        }

        public void bind(String url, int position) {
            // The local path is the save folder plus the file name DownloadHelper derives from the
            // URL.
            localPath = savePath + "/" + DownloadHelper.getFileName(url);
            // A file in state 3 is loaded from disk; in any other state the remote URL is used.
            this.imageUrl = DownloadHelper.getFileState(url, localPath) == 3 ? localPath : url;
            // A preview ratio of 0 means plain loading; any other ratio sets the height to width
            // divided by the ratio, so 300 px at 1.5 gives 200 px.
            if (group.getPreviewRatio() == 0) {
                ImageLoader.loadImage(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8);
            } else {
                // Only the first bind waits for layout to measure the item; later binds reuse the
                // stored width, so all items share one height.
                if (adapter.itemWidth == 0) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.itemWidth = itemView.getWidth();
                            ImageLoader.loadImageWithRatio(ShopDetailsActivity.this, imageUrl,
                                    (ImageView) itemView, 8, group.getPreviewRatio(),
                                    (int) (adapter.itemWidth / group.getPreviewRatio()));
                        }
                    });
                } else {
                    ImageLoader.loadImageWithRatio(ShopDetailsActivity.this, imageUrl,
                            (ImageView) itemView, 8, group.getPreviewRatio(),
                            (int) (adapter.itemWidth / group.getPreviewRatio()));
                }
            }
        }
    }
}
