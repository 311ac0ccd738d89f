/*
 * Shows the device's default albums as a grid inside a pull-to-refresh layout, and reloads
 * whenever a DataEvent or ImageChangeEvent is posted on the default EventBus. The constructor
 * inflates the views and then wires up the grid. Events start reload(), and onLoaded puts the list
 * from getData into the adapter and stops the refresh indicator.
 */
package app.gallery.ui2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.GroupListAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;

import app.util2.DensityUtils;

import org.greenrobot.eventbus.Subscribe;

public class AlbumGridPage extends AsyncPage {
    private GroupListAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;

    public AlbumGridPage(BaseActivity baseActivity) {
        super(baseActivity);
        findViews();
        setupAdapter();
    }

    /**
     * The column count is read from GridConfig only here, so a later change to the album column
     * setting does not reach this page's layout manager.
     */
    private void setupAdapter() {
        this.recyclerView.setHasFixedSize(false);
        int dp = DensityUtils.dp(this.activity, 2.0f);
        this.recyclerView.setPadding(dp, dp, dp, dp);
        this.recyclerView.addItemDecoration(new SpacingDecoration(4));
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, GridConfig.getInstance().getAlbumColumns()));
        this.adapter = new GroupListAdapter(this.activity);
        this.adapter.setHasStableIds(false);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void findViews() {
        this.view = this.activity.getLayoutInflater().inflate(StringIds.layout_refresh_page, null);
        this.refreshLayout = this.view.findViewById(IdRes.refresh_layout);
        this.recyclerView = this.view.findViewById(IdRes.recycler_view);
        this.refreshLayout.setRecyclerView(this.recyclerView);
        this.recyclerView.setEmptyView(this.view.findViewById(IdRes.empty_view));
    }

    /**
     * Subscribes before the base attach runs, and onDetach unsubscribes. A second attach without a
     * detach in between makes register fail, because the page is already subscribed.
     */
    @Override
    public void attach(ViewGroup viewGroup) {
        EventBus.getDefault().register(this);
        super.attach(viewGroup);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onDataChange(DataEvent dataEvent) {
        reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent imageChangeEvent) {
        reload();
    }

    @Override
    protected Object getData() {
        return AlbumHelper.getDefaultAlbums(this.activity);
    }

    /**
     * Expects data to be the List that getData returned, and passes it to the adapter through an
     * unchecked cast.
     */
    @Override
    protected void onLoaded(Object data) {
        this.adapter.setData((List) data);
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }
}
