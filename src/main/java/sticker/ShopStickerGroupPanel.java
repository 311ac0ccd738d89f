/*
 * Displays one sticker group and downloads it on request, like the online group panel, but opens
 * shop details through an EditorPanelHost. bind stores the group, builds its remote URLs, a
 * directory under the resource Sticker folder and the local file paths, then calls refreshState.
 * refreshState picks between the remote list with a download button and the local list with the
 * button hidden, based on DownloadHelper's state. download() feeds progress into the button and
 * calls refreshState again when it finishes. A tap on a downloaded sticker posts a TextHolder with
 * its path on the EventBus.
 */
package sticker;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import panel.BaseStickerPanel;

import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;

import app.bridge.PhotoEditorLauncher;
import app.photoeditor.dialog.StickerDialog;
import app.res.IdRes;
import app.res.StringIds;

import doodle.fragment.EditorPanelHost;

import java.util.ArrayList;
import java.util.List;

import app.resource.adapter.StringListAdapter;

import app.template.TextHolder;

import resource.DownloadHelper;
import resource.UrlConstants;

import downloader.DownloadListener;

import util.NetworkUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import tools.LocalPathHelper;

public class ShopStickerGroupPanel extends BaseStickerPanel implements View.OnClickListener {
    private final List<String> urls = new ArrayList<>();
    private StickerDialog dialog;
    /**
     * Assigned from the constructor; the item click listener uses the constructor parameter
     * directly when opening shop details.
     */
    private EditorPanelHost parentPanel;
    private RecyclerView recyclerView;
    private List<String> groupItems;
    private boolean downloaded;
    private ResourceBean.GroupBean group;
    private String groupDir;
    private StringListAdapter adapter;
    private ButtonProgressView downloadButton;

    public ShopStickerGroupPanel(View view, AppCompatActivity activity, EditorPanelHost panel) {
        super(view, activity);
        this.parentPanel = panel;
        recyclerView = view.findViewById(IdRes.sticker_list);
        downloadButton = view.findViewById(IdRes.download_button);
        downloadButton.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 4));
        adapter = new StringListAdapter(this.activity, new StringListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String path) {
                // Before download, a tap closes any open dialog and, only when the shop option is
                // on, opens the shop details page through the host panel.
                if (!downloaded) {
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                        dialog = null;
                    }
                    if (PhotoEditorLauncher.getConfig().getOptions().isShopEnabled()) {
                        ShopDetailsActivity.start(panel, 2, group, 38);
                    }
                } else {
                    // A downloaded sticker is sent to EventBus subscribers wrapped in a
                    // TextHolder.
                    EventBus.getDefault().post(new TextHolder(path));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless the button is in its default state, so other button states ignore
        // taps.
        if (downloadButton.getState() == ButtonProgressView.STATE_DEFAULT) {
            if (!NetworkUtils.isConnected(activity)) {
                ToastUtils.show(activity, StringIds.network_error, 500);
                // An offline tap shows a network-error toast and returns before any dialog or
                // download.
                return;
            }
            if (PhotoEditorLauncher.enabled) {
                dialog = StickerDialog.newInstance(group);
                dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
            }
            // Runs after the optional dialog, so the download begins whether or not it appeared.
            download();
        }
    }

    @Override
    public void bind(int position, Object item) {
        // Unlike the online panel, the scroll position is kept when a different group is bound.
        group = (ResourceBean.GroupBean) item;
        groupDir = UrlConstants.RESOURCE_DIR + "/Sticker/" + group.getGroup_name();
        urls.clear();
        for (ResourceBean.GroupBean.DataListBean data : group.getDataList()) {
            urls.add(UrlConstants.BASE_URL + data.getUrl());
        }
        // These paths are listed only once refreshState sees state 3.
        groupItems = LocalPathHelper.getLocalPaths(group.getDataList(), group.getGroup_name(), 1);
        refreshState(position);
    }

    // State 3 means the group is downloaded and its local files are shown
    @Override
    public void refreshState(int position) {
        int downloadState = DownloadHelper.getState(group.getGroup_name(), groupDir, urls);
        downloaded = downloadState == 3;
        switch (downloadState) {
            // Unknown states fall back to the default button with the remote URLs listed, ready
            // for a tap to start downloading.
            default:
                downloadButton.setVisibility(View.VISIBLE);
                adapter.setItems(urls, downloaded);
                downloadButton.setState(ButtonProgressView.STATE_DEFAULT);
                break;
            case 1:
                downloadButton.setVisibility(View.VISIBLE);
                adapter.setItems(urls, downloaded);
                downloadButton.setProgress(0);
                break;
            // State 2 restarts the download immediately instead of waiting for the button.
            case 2:
                downloadButton.setVisibility(View.VISIBLE);
                adapter.setItems(urls, downloaded);
                download();
                break;
            case 3:
                downloadButton.setVisibility(View.GONE);
                adapter.setItems(groupItems, downloaded);
                break;
        }
    }

    public void download() {
        downloadButton.setProgress(0);
        // Copying decouples the download from urls, which bind clears and refills for the next
        // group.
        ArrayList<String> strings = new ArrayList<>(urls);
        DownloadHelper.download(group.getGroup_name(), strings, groupDir, new DownloadListener() {
            @Override
            public void onProgress(String tag, long cur, long total) {
                // Converts to a percentage in floating point: 3 of 12 gives 0.25 * 100 = 25;
                // without the cast, long division would yield 0.
                downloadButton.setProgress(cur / (float) total * 100f);
            }

            @Override
            public void onComplete(String tag, int status) {
                // The panel is refreshed before reporting errors, so its state is current when a
                // message appears.
                refreshState(getAdapterPosition());
                // Status 2 is handed to DownloadHelper.handleDownloadError and status 1 shows the
                // download_failed toast; other statuses need no message.
                if (status == 2) {
                    DownloadHelper.handleDownloadError(activity);
                } else if (status == 1) {
                    ToastUtils.show(activity, StringIds.download_failed, 500);
                }
            }

            @Override
            public void onStart(String tag) {

            }
        });
    }

}
