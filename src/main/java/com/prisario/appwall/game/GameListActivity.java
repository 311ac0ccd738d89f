package com.prisario.appwall.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.prisario.adv.R;
import app.wall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.loader.GiftLoader;
import com.prisario.appwall.loader.util.LocaleHelper;
import app.filetools.ScreenUtil;
import com.lb.library.SystemBarUtil;
import com.lb.library.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows app-wall gifts in two grids and listens to the gift loader for load and change callbacks,
 * so the grids follow later fetches.
 */
public class GameListActivity extends Activity implements GiftLoader.OnGiftsLoadListener, GiftLoader.OnGiftsChangeListener {
   private View giftContent;
   private View loadingView;
   private View emptyView;
   private GridView gridViewFirst;
   private GridView gridViewSecond;
   private GiftAdapter adapterFirst;
   private GiftAdapter adapterSecond;
   private View giftContentFirst;
   private View giftContentSecond;
   private boolean firstLoad = true;

   /**
    * Only the very first call can trigger a fetch. A later empty list goes straight to the empty
    * state, so an empty source cannot start a fetch loop.
    */
   private void showGifts(List<GiftEntity> gifts) {
      if(this.firstLoad) {
         this.firstLoad = false;
         if(gifts.isEmpty()) {
            // nothing cached yet: let the loader fetch and wait for its callback
            GiftLoader adsManager = AppWallManager.getInstance().getGiftLoader();
            if(adsManager != null) {
               adsManager.load(true);
               return;
            }
         }
      }

      ArrayList gifts1 = new ArrayList();
      ArrayList gifts2 = new ArrayList();
      Iterator iterator = gifts.iterator();

      while(iterator.hasNext()) {
         GiftEntity gift = (GiftEntity)iterator.next();
         if(!gift.isExcluded()) {
            // Types below 6 go to the first grid and types 6 and above to the second. Excluded
            // gifts are dropped from both grids.
            if(gift.getType() < 0x6) {
               gifts1.add(gift);
            } else {
               gifts2.add(gift);
            }
         }
      }

      this.adapterFirst.setGifts(gifts1);
      this.adapterSecond.setGifts(gifts2);
      // showState codes: 1 shows the grids, 2 shows loading, 3 shows the empty view.
      byte state;
      if(gifts1.isEmpty() && gifts2.isEmpty()) {
         state = 3;
      } else {
         state = 1;
      }

      this.showState(state);
   }

   /**
    * The repository is read on the background executor. The result is posted back with
    * runOnUiThread because adapters and views may only be touched on the main thread.
    */
   private void loadGifts() {
      TaskExecutor.getInstance().execute(new Runnable() {
         public void run() {
            String country = LocaleHelper.getCountry();
            final List gifts = GiftRepository.getInstance().loadGifts(GameListActivity.this.getApplicationContext(), country);
            GameListActivity.this.runOnUiThread(new Runnable() {
               public void run() {
                  GameListActivity.this.showGifts(gifts);
               }
            });
         }
      });
   }

   /**
    * Each top-level view is VISIBLE (0) only for its own state and GONE (8) otherwise. A grid
    * section also stays hidden while its adapter has no items.
    */
   private void showState(int state) {
      this.giftContent.setVisibility(state == 1?0:8);
      this.loadingView.setVisibility(state == 2?0:8);
      this.emptyView.setVisibility(state == 3?0:8);
      this.giftContentFirst.setVisibility(state != 1 || this.adapterFirst.isEmpty()?8:0);
      this.giftContentSecond.setVisibility(state != 1 || this.adapterSecond.isEmpty()?8:0);
      // Clearing first stops the spinner from animating while hidden. It also gives a clean
      // restart when the loading state is shown again.
      this.loadingView.clearAnimation();
      if(this.loadingView.getVisibility() == 0) {
         this.loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading));
      }

   }

   private void initViews() {
      SystemBarUtil.applyStatusBarPadding(this.findViewById(R.id.gift_space));
      this.giftContent = this.findViewById(R.id.gift_grid_content);
      this.giftContentFirst = this.findViewById(R.id.gift_grid_content_first);
      this.giftContentSecond = this.findViewById(R.id.gift_grid_content_second);
      this.loadingView = this.findViewById(R.id.gift_loading);
      this.emptyView = this.findViewById(R.id.gift_empty_view);
      byte column;
      if(ScreenUtil.isLandscape(this)) {
         column = 4;
      } else {
         column = 3;
      }

      this.gridViewFirst = (GridView)this.giftContent.findViewById(R.id.gift_grid_view_first);
      this.gridViewFirst.setNumColumns(column);
      this.adapterFirst = new GiftAdapter(this);
      this.gridViewFirst.setAdapter(this.adapterFirst);
      this.gridViewSecond = (GridView)this.giftContent.findViewById(R.id.gift_grid_view_second);
      this.gridViewSecond.setNumColumns(column);
      this.adapterSecond = new GiftAdapter(this);
      this.gridViewSecond.setAdapter(this.adapterSecond);
      this.findViewById(R.id.gift_back).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            GameListActivity.this.finish();
         }
      });
   }

   /**
    * Both adapters empty means nothing has been displayed yet, so loading is shown rather than the
    * empty view.
    */
   public void onGiftsUpdated() {
      byte state;
      if(this.adapterFirst.isEmpty() && this.adapterSecond.isEmpty()) {
         state = 2;
      } else {
         state = 1;
      }

      this.showState(state);
   }

   public void onGiftsRefresh() {
      this.loadGifts();
   }

   public void onGiftsReset() {
      this.loadGifts();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(!AppWallManager.getInstance().isEnabled()) {
         this.finish();
      } else {
         SystemBarUtil.setTranslucent(this, true);
         this.setContentView(R.layout.activity_gift);
         this.initViews();
         GiftLoader adsManager = AppWallManager.getInstance().getGiftLoader();
         // If the manager is already fetching and has nothing cached, show the spinner and wait
         // for its callback instead of reading an empty repository.
         if(AppWallManager.getInstance().isLoading() && adsManager != null && adsManager.getGifts().isEmpty()) {
            this.showState(2);
         } else {
            this.loadGifts();
         }

         // Both listeners are removed in onDestroy, so a finished screen gets no further
         // callbacks.
         AppWallManager.getInstance().addLoadListener(this);
         AppWallManager.getInstance().addChangeListener(this);
         if(adsManager != null) {
            adsManager.refresh();
         }

      }
   }

   protected void onDestroy() {
      AppWallManager.getInstance().removeLoadListener(this);
      AppWallManager.getInstance().removeChangeListener(this);
      super.onDestroy();
   }
}
