/*
 * Shows app-wall gift entries in two grids and keeps them in step with the shared gift controller.
 * onCreate either shows the loading view, when a network task is running and the controller holds
 * no gifts, or calls loadGifts; it then registers this activity as a data and state listener.
 * Later load and data-change callbacks call loadGifts again, which queries the database on an IO
 * thread and passes the list to showGifts on the UI thread. showGifts splits uninstalled gifts by
 * type between the two adapters and picks a view state through showState: 1 content, 2 loading, 3
 * empty.
 */
package com.prisario.appwall.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.prisario.adv.R;
import app.wall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.lb.library.ScreenUtil;

import app.concurrent.ThreadPools;
import app.prinolia.GiftDataSource;
import app.util.StatusBarUtils;
import app.wall2.GiftItemAdapter;
import data.GiftDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameListActivity extends Activity implements GiftDataSource.GiftStateListener, GiftDataSource.DataChangeListener {
   private View giftContent;
   private View loadingView;
   private View emptyView;
   private GridView gridViewFirst;
   private GridView gridViewSecond;
   private GiftItemAdapter adapterFirst;
   private GiftItemAdapter adapterSecond;
   private View giftContentFirst;
   private View giftContentSecond;
   /**
    * True until the first showGifts call. Only that first call may skip the display and ask the
    * controller to refresh when the database list is empty.
    */
   private boolean firstLoad = true;

   /** Opens the gift screen (the app wall entries); from a context that is no activity, in a new task. */
   public static void start(Context context) {
      Intent intent = new Intent(context, GameListActivity.class);
      if(!(context instanceof Activity)) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
   }

   /**
    * On the first call only, an empty list with a non-null controller triggers refreshIfEnabled
    * and returns without touching the views, so the current state stays until a callback reloads.
    * An empty list on any later call, or with no controller, falls through and ends in the empty
    * state.
    */
   private void showGifts(List<GiftEntity> gifts) {
      if(this.firstLoad) {
         this.firstLoad = false;
         if(gifts.isEmpty()) {
            // nothing cached yet: let the loader fetch and wait for its callback
            GiftDataSource adsManager = AppWallManager.getInstance().getGiftController();
            if(adsManager != null) {
               adsManager.refreshIfEnabled();
               return;
            }
         }
      }

      ArrayList gifts1 = new ArrayList();
      ArrayList gifts2 = new ArrayList();
      Iterator iterator = gifts.iterator();

      while(iterator.hasNext()) {
         GiftEntity gift = (GiftEntity)iterator.next();
         if(!gift.isInstalled()) {
            // Types below 6 go to the first grid and types 6 and above to the second. Installed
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
      // State 3 (empty view) is used only when both grids got nothing, for example when every gift
      // in the list is installed. Otherwise state 1 shows the content.
      byte state;
      if(gifts1.isEmpty() && gifts2.isEmpty()) {
         state = 3;
      } else {
         state = 1;
      }

      this.showState(state);
   }

   /**
    * The query runs on the IO executor, and the result is posted back with runOnUiThread because
    * showGifts changes adapters and view visibility, which must happen on the main thread.
    */
   private void loadGifts() {
      ThreadPools.getIoExecutor().execute(new Runnable() {
         public void run() {
            final List gifts = GiftDatabase.getInstance().queryAll(GameListActivity.this.getApplicationContext());
            GameListActivity.this.runOnUiThread(new Runnable() {
               public void run() {
                  GameListActivity.this.showGifts(gifts);
               }
            });
         }
      });
   }

   /**
    * Exactly one of content (1), loading (2) and empty (3) becomes visible, and any other value
    * hides all three. Inside the content, each grid section shows only in state 1 and only when
    * its adapter has items, so state 1 with only type-6-or-higher gifts keeps the first section
    * gone.
    */
   private void showState(int state) {
      this.giftContent.setVisibility(state == 1?View.VISIBLE:View.GONE);
      this.loadingView.setVisibility(state == 2?View.VISIBLE:View.GONE);
      this.emptyView.setVisibility(state == 3?View.VISIBLE:View.GONE);
      this.giftContentFirst.setVisibility(state != 1 || this.adapterFirst.isEmpty()?View.GONE:View.VISIBLE);
      this.giftContentSecond.setVisibility(state != 1 || this.adapterSecond.isEmpty()?View.GONE:View.VISIBLE);
      // The animation is always cleared and restarted only while the loading view is visible, so a
      // hidden spinner does not keep animating.
      this.loadingView.clearAnimation();
      if(this.loadingView.getVisibility() == View.VISIBLE) {
         this.loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading));
      }

   }

   private void initViews() {
      StatusBarUtils.fitStatusBar(this.findViewById(R.id.gift_space));
      this.giftContent = this.findViewById(R.id.gift_grid_content);
      this.giftContentFirst = this.findViewById(R.id.gift_grid_content_first);
      this.giftContentSecond = this.findViewById(R.id.gift_grid_content_second);
      this.loadingView = this.findViewById(R.id.gift_loading);
      this.emptyView = this.findViewById(R.id.gift_empty_view);
      // Landscape gets 4 columns and portrait gets 3, and both grids use the same count.
      byte column;
      if(ScreenUtil.isLandscape(this)) {
         column = 4;
      } else {
         column = 3;
      }

      this.gridViewFirst = this.giftContent.findViewById(R.id.gift_grid_view_first);
      this.gridViewFirst.setNumColumns(column);
      this.adapterFirst = new GiftItemAdapter(this);
      this.gridViewFirst.setAdapter(this.adapterFirst);
      this.gridViewSecond = this.giftContent.findViewById(R.id.gift_grid_view_second);
      this.gridViewSecond.setNumColumns(column);
      this.adapterSecond = new GiftItemAdapter(this);
      this.gridViewSecond.setAdapter(this.adapterSecond);
      this.findViewById(R.id.gift_back).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            GameListActivity.this.finish();
         }
      });
   }

   /**
    * When both grids are empty this shows the loading view (state 2). If either grid already has
    * items, the content stays up with state 1.
    */
   public void onGiftsFailed() {
      byte state;
      if(this.adapterFirst.isEmpty() && this.adapterSecond.isEmpty()) {
         state = 2;
      } else {
         state = 1;
      }

      this.showState(state);
   }

   /**
    * Both callbacks reread the database instead of using passed data, so every change goes through
    * showGifts.
    */
   public void onGiftsLoaded() {
      this.loadGifts();
   }

   public void onDataChanged() {
      this.loadGifts();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // With the app wall disabled the activity finishes at once, and no views, listeners or
      // update checks are set up.
      if(!AppWallManager.getInstance().getSettings().isEnabled()) {
         this.finish();
      } else {
         StatusBarUtils.setTranslucent(this, true);
         this.setContentView(R.layout.activity_gift);
         this.initViews();
         GiftDataSource adsManager = AppWallManager.getInstance().getGiftController();
         // The loading view is shown only while a network task runs and the controller holds zero
         // gifts. In every other case cached gifts are read immediately.
         if(AppWallManager.getInstance().isNetTaskRunning() && adsManager != null && adsManager.getGiftCount() == 0) {
            this.showState(2);
         } else {
            this.loadGifts();
         }

         AppWallManager.getInstance().addDataListener(this);
         AppWallManager.getInstance().addStateListener(this);
         if(adsManager != null) {
            // An update check is requested on each creation when a controller exists, and its
            // outcome arrives through the listener callbacks registered just above.
            adsManager.checkUpdate();
         }

      }
   }

   protected void onDestroy() {
      AppWallManager.getInstance().removeDataListener(this);
      AppWallManager.getInstance().removeStateListener(this);
      super.onDestroy();
   }
}
