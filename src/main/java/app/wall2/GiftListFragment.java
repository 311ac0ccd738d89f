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

    private GridView grid1;
    private GridView grid2;
    private View contentLayout, loadingLayout, emptyLayout, hint1, hint2;
    private GiftItemAdapter adapter1;
    private GiftItemAdapter adapter2;
    private boolean firstLoad = true;

    private void updateGifts(List<GiftEntity> gifts) {
        // Only the first update per fragment instance can trigger a refresh, and only when it is
        // empty. firstLoad is not reset when the view is recreated.
        if (firstLoad) {
            firstLoad = false;
            if (gifts.isEmpty()) {
                AppWallManager.getInstance().getGiftController().refreshIfEnabled();
            }
        }
        List<GiftEntity> list1 = new ArrayList<>();
        List<GiftEntity> list2 = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            // Gifts with isInstalled() true are skipped. getIndex() 0..5 go to the first grid and 6+ to the second.
            // The empty state is judged after this filtering.
            if (gift.isInstalled()) continue;
            if (gift.getIndex() < 6L) {
                list1.add(gift);
            } else {
                list2.add(gift);
            }
        }
        adapter1.setGifts(list1);
        adapter2.setGifts(list2);
        showState(list1.isEmpty() && list2.isEmpty() ? 3 : 1);
    }

    /**
     * Queries off the main thread and posts the result back. The view may be destroyed in between,
     * hence the detached check before updating.
     */
    private void loadGifts() {
        // query from database
        ThreadPools.getIoExecutor().execute(new Runnable() {
            public void run() {
                List<GiftEntity> gifts = GiftDatabase.getInstance().queryAll(activity);
                // call back in main thread
                activity.runOnUiThread(new Runnable() {
                    public void run() {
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
        hint1.setVisibility(state == 1 && !adapter1.isEmpty() ? View.VISIBLE : View.GONE);
        hint2.setVisibility(state == 1 && !adapter2.isEmpty() ? View.VISIBLE : View.GONE);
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
        hint1 = view.findViewById(TagKeys.gift_hot_title);
        hint2 = view.findViewById(TagKeys.gift_all_title);
        loadingLayout = view.findViewById(TagKeys.gift_loading);
        emptyLayout = view.findViewById(TagKeys.gift_empty);
        int columns = ScreenUtils.isWideScreen(activity) ? 4 : 3;

        // 热门资源
        grid1 = contentLayout.findViewById(TagKeys.gift_hot_grid);
        grid1.setNumColumns(columns);
        grid1.setAdapter(adapter1 = new GiftItemAdapter(activity));

        // 全部资源
        grid2 = contentLayout.findViewById(TagKeys.gift_all_grid);
        grid2.setNumColumns(columns);
        grid2.setAdapter(adapter2 = new GiftItemAdapter(activity));

        // load data
        if (AppWallManager.getInstance().isNetTaskRunning()) {
            showState(2);
        } else {
            loadGifts();
        }
        // Registered after the adapters exist, because callbacks lead to updateGifts.
        AppWallManager.getInstance().addDataListener(this);
        AppWallManager.getInstance().addStateListener(this);
    }

    @Override
    public void onDataChanged() {
        // No detached check here. The posted update still checks it on the UI thread.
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
        // Keeps existing content on failure. With nothing shown, the loading state remains.
        if (!isViewDetached()) {
            showState(adapter1.isEmpty() && adapter2.isEmpty() ? 2 : 1);
        }
    }
}
