/*
 * Drives a gift-wall screen that reads every gift from the database, leaves out installed ones and
 * shows the rest in two grids. Reads run on the shared IO executor and post back to the UI thread,
 * where a result is dropped if the view has gone. showState switches among three panels: 1
 * content, 2 loading, 3 empty. Between initViews and onDestroyView the fragment listens to the app
 * wall, reloading on data changes and successful loads and falling back on failure.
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
import resources.TagKeys;

import app.concurrent.ThreadPools;
import app.prinolia.GiftDataSource;
import app.wall.AppWallManager;

import data.GiftDatabase;

import util.ScreenUtils;

/**
 * Loads gifts from GiftDatabase on an IO thread and splits them by a fixed getIndex() threshold.
 */
public class GiftListFragment extends BaseGiftFragment implements GiftDataSource.GiftStateListener, GiftDataSource.DataChangeListener {

    private GridView hotGrid;
    private GridView allGrid;
    private View contentLayout, loadingLayout, emptyLayout, hotTitle, allTitle;
    private GiftItemAdapter hotAdapter;
    private GiftItemAdapter allAdapter;
    /**
     * Marks the first result: if that raw list is empty, the gift controller is asked to refresh,
     * once per fragment instance.
     */
    private boolean firstLoad = true;

    private void updateGifts(List<GiftEntity> gifts) {
        if (firstLoad) {
            firstLoad = false;
            // Tested before installed gifts are filtered out, so a list where every gift is
            // installed does not trigger the refresh.
            if (gifts.isEmpty()) {
                AppWallManager.getInstance().getGiftController().refreshIfEnabled();
            }
        }
        List<GiftEntity> hotGifts = new ArrayList<>();
        List<GiftEntity> otherGifts = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            // Gifts with isInstalled() true are skipped. getIndex() 0..5 go to the first grid and 6+ to the second.
            // The empty state is judged after this filtering.
            if (gift.isInstalled()) continue;
            if (gift.getIndex() < 6L) {
                hotGifts.add(gift);
            } else {
                otherGifts.add(gift);
            }
        }
        hotAdapter.setGifts(hotGifts);
        allAdapter.setGifts(otherGifts);
        // For example, uninstalled gifts with indexes 0, 3 and 7 give [0, 3] and [7] and state 1;
        // if every gift is installed, both lists are empty and state 3 shows.
        showState(hotGifts.isEmpty() && otherGifts.isEmpty() ? 3 : 1);
    }

    private void loadGifts() {
        // query from database
        ThreadPools.getIoExecutor().execute(new Runnable() {
            public void run() {
                List<GiftEntity> gifts = GiftDatabase.getInstance().queryAll(activity);
                // call back in main thread
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The detach check runs on the UI thread after the query, because the view
                        // may be destroyed while the database is being read.
                        if (!isViewDetached()) {
                            updateGifts(gifts);
                        }
                    }
                });
            }
        });
    }

    private void showState(int state) {
        contentLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        // A grid's title shows only in the content state, and only when its adapter has rows.
        hotTitle.setVisibility(state == 1 && !hotAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        allTitle.setVisibility(state == 1 && !allAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        // Cleared first, so the spinner restarts from the beginning each time the loading panel
        // shows and stops when it hides.
        loadingLayout.clearAnimation();
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.startAnimation(AnimationUtils.loadAnimation(activity, AnimIds.loading));
        }
    }

    @Override
    public void onGiftsLoaded() {
        if (!isViewDetached()) {
            loadGifts();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.gift_grid_fragment;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        contentLayout = view.findViewById(TagKeys.gift_content);
        hotTitle = view.findViewById(TagKeys.gift_hot_title);
        allTitle = view.findViewById(TagKeys.gift_all_title);
        loadingLayout = view.findViewById(TagKeys.gift_loading);
        emptyLayout = view.findViewById(TagKeys.gift_empty);
        // Both grids share this column count: 4 on wide screens, 3 otherwise.
        int columns = ScreenUtils.isWideScreen(activity) ? 4 : 3;

        // 热门资源
        hotGrid = contentLayout.findViewById(TagKeys.gift_hot_grid);
        hotGrid.setNumColumns(columns);
        hotGrid.setAdapter(hotAdapter = new GiftItemAdapter(activity));

        // 全部资源
        allGrid = contentLayout.findViewById(TagKeys.gift_all_grid);
        allGrid.setNumColumns(columns);
        allGrid.setAdapter(allAdapter = new GiftItemAdapter(activity));

        // load data
        if (AppWallManager.getInstance().isNetTaskRunning()) {
            // No read starts while the app wall's network task runs; the loading panel stays until
            // onGiftsLoaded or onDataChanged triggers one.
            showState(2);
        } else {
            loadGifts();
        }
        // onDestroyView removes both listeners before the view goes, so callbacks reach this
        // fragment only while it has a view.
        AppWallManager.getInstance().addDataListener(this);
        AppWallManager.getInstance().addStateListener(this);
    }

    @Override
    public void onDataChanged() {
        loadGifts();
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
            // On failure with nothing shown, the loading panel stays up; if rows are already
            // shown, the content stays.
            showState(hotAdapter.isEmpty() && allAdapter.isEmpty() ? 2 : 1);
        }
    }
}
