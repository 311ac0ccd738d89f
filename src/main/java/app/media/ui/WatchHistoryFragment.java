/*
 * Shows recent watch history as a horizontal list with a link to the full history screen. After
 * loading, the items are split into up to two groups: the first three and the rest. Both adapter
 * delegates are given the one group list, which onDataLoaded clears and refills in place. A
 * WatchChangedEvent on the bus runs the load again.
 */
package app.media.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.WatchChangedEvent;
import app.resources.LayoutRes;
import resources.ResourceIds;
import theme.Theme;
import app.ui.delegate.MultiTypeAdapter;
import util.DrawableUtils;
import util.ListUtils;
import util.ViewUtils;
import app.watchlist.WatchDao;
import app.model.Item;
import app.model.ItemGroup;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.video.activity.ActivityWatchHistory;
import com.lb.library.AndroidUtil;
import ui.list.MultiGroupPanel;
import ui.list.SingleGroupPanel;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This object is never replaced, only cleared and refilled, so the panels given it in initView
     * keep the same reference.
     */
    private List<ItemGroup> groupedItems = new ArrayList<>();
    private MultiTypeAdapter<ItemGroup> adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private List<Item> historyItems;


    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_watch_history;
    }

    @Override
    protected Object loadInBackground(Object o) {
        return WatchDao.queryItems(true);
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.findViewById(ResourceIds.history_more).setOnClickListener(this);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter<>(activity, null);
        // Both delegates receive the same group list before being added to the adapter, which then
        // picks one of them for each group.
        MultiGroupPanel gridKeyboardPanel = new MultiGroupPanel();
        gridKeyboardPanel.setGroups(groupedItems);
        SingleGroupPanel singleGroupPanel = new SingleGroupPanel();
        singleGroupPanel.setGroups(groupedItems);
        adapter.addItemDelegate(gridKeyboardPanel);
        adapter.addItemDelegate(singleGroupPanel);
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(ResourceIds.history_empty);
        loadData();
    }


    @Override
    protected void onDataLoaded(Object data, Object result) {
        // The empty view follows the loaded list. An empty result still clears the old groups, so
        // no stale rows remain.
        historyItems = (List<Item>) result;
        if (ListUtils.isEmpty(historyItems)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        groupedItems.clear();
        // The first three items form one group, the rest another.
        List<Item> oneGroup = new ArrayList<>();
        List<Item> twoGroup = new ArrayList<>();
        // Five items give groups of three and two, and two items give only the first group. A
        // group is added only if it has items.
        for (int i = 0; i < historyItems.size(); i++) {
            Item item = historyItems.get(i);
            (i < 3 ? oneGroup : twoGroup).add(item);
        }
        if (!ListUtils.isEmpty(oneGroup)) {
            ItemGroup oneItemGroup = new ItemGroup();
            oneItemGroup.setItems(oneGroup);
            groupedItems.add(oneItemGroup);
        }
        if (!ListUtils.isEmpty(twoGroup)) {
            ItemGroup oneItemGroup = new ItemGroup();
            oneItemGroup.setItems(twoGroup);
            groupedItems.add(oneItemGroup);
        }
        adapter.setItems(groupedItems);
    }

    /**
     * Icons tagged "listImageIcon" get a muted blue on dark themes or half-transparent white
     * otherwise. A ripple background is added only for clickable icons, and other tags go to the
     * base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("listImageIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView icon = (ImageView) view;
                int tint = theme.isDark() ? 0xff879fb9 : 0x80ffffff;
                ViewUtils.setTint(icon, tint);
                if (icon.hasOnClickListeners()) {
                    ViewUtils.setBackground(icon, DrawableUtils.createRippleDrawable(0, theme.getRippleColor()));
                }
            }
            return true;

        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // The "more" button opens the full watch history screen.
        if (v.getId() == ResourceIds.history_more) {
            AndroidUtil.start(activity, ActivityWatchHistory.class);
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        // Any change to the watch list reloads and regroups the items.
        if (event instanceof WatchChangedEvent) {
            loadData();
        }
    }

}
