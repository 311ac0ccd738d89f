/*
 * Shows the wall's gifts in two grids, querying the gift controller through a WallGiftFilter on
 * the calling thread instead of a background executor. The start index saved for "wall" sets where
 * the first grid begins. Panels switch through showState (1 content, 2 loading, 3 empty). Between
 * initViews and onDestroyView the fragment listens to the app wall, so it redraws on data changes,
 * finished loads and failures.
 */
package app.wall2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import advert.AnimIds;
import app.res.LayoutIds;
import app.res.StringIds;
import resources.TagKeys;

import app.gift.GiftPrefs;
import app.prinolia.GiftDataSource;
import app.wall.AppWallManager;

import giftfilter.WallGiftFilter;

import util.ScreenUtils;
import util.ToastUtils;

/**
 * Splits wall gifts into two grids by getIndex() relative to the stored start index for "wall".
 */
public class PrinoLiaFragment extends BaseGiftFragment implements GiftDataSource.GiftStateListener, GiftDataSource.DataChangeListener {

    private GridView hotGrid, allGrid;
    private View contentLayout, loadingLayout, emptyLayout, hotTitle, allTitle;
    private GiftSimpleAdapter hotAdapter, allAdapter;

    @Override
    public void onGiftsLoaded() {
        if (!isViewDetached()) {
            List<GiftEntity> gifts = AppWallManager.getInstance().getGiftController().queryGifts(new WallGiftFilter());
            updateGifts(gifts);
            // A successful load with no gifts both shows the empty panel and toasts the empty
            // message.
            if (gifts.isEmpty()) {
                ToastUtils.show(activity, StringIds.gift_list_empty);
            }
        }
    }

    private void updateGifts(List<GiftEntity> gifts) {
        List<GiftEntity> hotGifts = new ArrayList<>();
        List<GiftEntity> otherGifts = new ArrayList<>();
        // Read on every update, so a changed start index takes effect on the next redraw.
        int startIndex = GiftPrefs.getStartIndex("wall");
        for (GiftEntity giftEntity : gifts) {
            // Entries with getIndex() in [startIndex, startIndex+6) go to the first grid, lower ones are
            // dropped, and higher ones go to the second grid. E.g. startIndex 3: g 3..8 first, 9+
            // second, 0..2 hidden.
            if (giftEntity.getIndex() < startIndex + 6) {
                if (giftEntity.getIndex() < startIndex) continue;
                hotGifts.add(giftEntity);
            } else {
                otherGifts.add(giftEntity);
            }
        }
        hotAdapter.setGifts(hotGifts);
        allAdapter.setGifts(otherGifts);
        // Empty is judged on the queried list, not on the two grids. If every gift sits below
        // startIndex, state 1 shows with both grids empty and both titles hidden.
        showState(gifts.isEmpty() ? 3 : 1);
    }

    private void showState(int state) {
        contentLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        // Titles follow the adapters, so a grid with no rows also loses its title.
        hotTitle.setVisibility(state == 1 && !hotAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        allTitle.setVisibility(state == 1 && !allAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        // Cleared first, so the spinner restarts each time the loading panel shows and stops when
        // it hides.
        loadingLayout.clearAnimation();
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.startAnimation(AnimationUtils.loadAnimation(activity, AnimIds.loading));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.gift_grid_fragment;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        contentLayout = view.findViewById(TagKeys.gift_content);
        loadingLayout = view.findViewById(TagKeys.gift_loading);
        emptyLayout = view.findViewById(TagKeys.gift_empty);
        hotTitle = view.findViewById(TagKeys.gift_hot_title);
        allTitle = view.findViewById(TagKeys.gift_all_title);
        // Same column rule as GiftListFragment: 4 on wide screens, 3 otherwise.
        int columns = ScreenUtils.isWideScreen(activity) ? 4 : 3;

        // 热门资源
        hotGrid = contentLayout.findViewById(TagKeys.gift_hot_grid);
        hotGrid.setNumColumns(columns);
        hotGrid.setAdapter(hotAdapter = new GiftSimpleAdapter(activity));

        // 全部资源
        allGrid = contentLayout.findViewById(TagKeys.gift_all_grid);
        allGrid.setNumColumns(columns);
        allGrid.setAdapter(allAdapter = new GiftSimpleAdapter(activity));

        // load data
        GiftDataSource controller = AppWallManager.getInstance().getGiftController();
        List<GiftEntity> gifts = controller.queryGifts(new WallGiftFilter());
        // Loading shows only when the network task is running and the query found nothing.
        // Otherwise the queried gifts, even an empty list, are shown at once.
        if (controller.isNetTaskRunning() && gifts.isEmpty()) {
            showState(2);
        } else {
            updateGifts(gifts);
        }
        AppWallManager.getInstance().addDataListener(this);
        AppWallManager.getInstance().addStateListener(this);
    }

    @Override
    public void onDataChanged() {
        // Queries again and redraws right away, without the detach check and empty toast that
        // onGiftsLoaded adds.
        updateGifts(AppWallManager.getInstance().getGiftController().queryGifts(new WallGiftFilter()));
    }

    @Override
    public void onDestroyView() {
        AppWallManager.getInstance().removeDataListener(this);
        AppWallManager.getInstance().removeStateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onGiftsFailed() {
        if (!isViewDetached()) {
            // Same fallback as GiftListFragment: loading if both grids are empty, content
            // otherwise.
            showState(hotAdapter.isEmpty() && allAdapter.isEmpty() ? 2 : 1);
        }
    }
}
