/*
 * Lets the user choose which preset sites appear on the browser home page and add custom ones.
 * loadDataInBackgroundThread reads the saved home-page rows and the HomePageConfig presets, and
 * flags each preset whose URL is already saved. onDataLoaded hands that list to HomePageAdapter2.
 * A custom site is typed into a dialog and inserted into BrowserDatabase on a background thread,
 * with the table capped at 14 rows. Whenever the screen finishes, postHomePageRefresh compares the
 * adapter list with the snapshot in savedHomePageItems and posts an ActionEvent on the EventBus
 * only if something was added or removed.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter3.HomePageAdapter2;
import app.dialog3.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;
import util.ClickUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import util.ViewUtils;
import app.data2.ActionEvent;
import app.util.BackgroundExecutor;
import app.browser.ui.HomePageConfig;
import app.browser.storage.BrowserDatabase;
import theme.ThemeManager;
import toast.SnackbarBuilder;
import app.browser.util.BrowserUtils2;
import app.browser.util.ThemeDrawables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoreHomePageItemsActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private View addSiteButton;
    private HomePageAdapter2 homePageAdapter;
    /**
     * Snapshot of the database home-page rows taken in loadDataInBackgroundThread. It is the
     * baseline postHomePageRefresh compares against, and onActivityResult does not update it.
     */
    private List<HomePageItem> savedHomePageItems;

    /**
     * Snackbar action offered when the home page is full. It opens HomeItemEditActivity with
     * request code 204, and onActivityResult reads the URLs that screen deleted.
     */
    private final SnackbarBuilder.ActionCallback addSiteClickListener = new SnackbarBuilder.ActionCallback() {
        @Override
        public void onClick(View v) {
            MoreHomePageItemsActivity.this.startActivityForResult(new Intent(MoreHomePageItemsActivity.this, HomeItemEditActivity.class), 204);
        }
    };

    // Notifies the home page when items were added or removed on this screen
    private void postHomePageRefresh() {
        // getAdded() acts as a flag: 1 means shown on the home page now, 0 means not. An empty
        // adapter list skips everything, so no event is posted even if a custom site was saved.
        List<HomePageItem> items = this.homePageAdapter.getItems();
        if (!ListUtils.isEmpty(items)) {
            List<HomePageItem> addedItems = new ArrayList();
            List<HomePageItem> removedItems = new ArrayList();
            for (HomePageItem item : items) {
                if (item.getAdded() == 1) {
                    addedItems.add(item);
                }
                // An unflagged item whose URL matches a saved row counts as removed. The saved row
                // is collected, not the adapter item, and the break stops at the first match, so
                // duplicate saved rows add it only once.
                for (HomePageItem savedItem : this.savedHomePageItems) {
                    if (savedItem.getUrl() != null && savedItem.getUrl().equals(item.getUrl())) {
                        if (item.getAdded() == 0) {
                            removedItems.add(savedItem);
                            break;
                        }
                    }
                }
            }
            // Keep only the items that were not saved before
            if (!ListUtils.isEmpty(addedItems)) {
                // Drops flagged items that were already saved, leaving only new additions. Each
                // saved row removes at most one matching item. Example: saved URLs {a, b} and
                // flagged items {a, c}, with b now unflagged, give added {c} and removed {b}.
                for (HomePageItem savedItem : this.savedHomePageItems) {
                    Iterator<HomePageItem> iterator = addedItems.iterator();
                    while (iterator.hasNext()) {
                        HomePageItem addedItem = iterator.next();
                        if (savedItem.getUrl() == null || !savedItem.getUrl().equals(addedItem.getUrl()))
                            continue;
                        iterator.remove();
                        break;
                    }
                }
            }
            boolean noRemoved = ListUtils.isEmpty(removedItems);
            boolean noAdded = ListUtils.isEmpty(addedItems);
            // showAddSiteDialog sets this extra after a successful insert. A custom site never
            // appears in the adapter list, so this extra is what forces the event for it.
            boolean booleanExtra = getIntent().getBooleanExtra("key_custom_add_site_to_home", false);
            if (noRemoved && noAdded && !booleanExtra) {
                return;
            }
            // Only value 0 with index 112 is sent. addedItems and removedItems serve solely to
            // decide whether to post at all.
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setValueAndIndex(0, 112);
            EventBus.getDefault().post(actionEvent);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MoreHomePageItemsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_home_page_items;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreHomePageItemsActivity.this.onBackPressed();
            }
        });
        this.addSiteButton = findViewById(R.id.btn_add_site);
        this.addSiteButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        this.homePageAdapter = new HomePageAdapter2(this);
        recyclerView.setLayoutManager(this.homePageAdapter.getLayoutManagerInstance());
        recyclerView.setAdapter(this.homePageAdapter);
        loadData();
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
        boolean isNightModeOn = ThemeManager.getInstance().loadNightMode();
        // The add-button fill is picked from the night-mode flag each time the window style is
        // applied, so a theme switch recolours it.
        int normalColor = isNightModeOn ? -14934240 : -789259;
        this.addSiteButton.setBackground(DrawableUtils.createRoundRectBackground(normalColor, -2134061876, 1000.0f));
    }

    public void showAddSiteDialog(final Activity activity) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.add_site);
        builder.positiveText = activity.getString(R.string.save);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_site, null);
        final EditText titleEdit = builder.contentView.findViewById(R.id.add_site_title);
        final EditText urlEdit = builder.contentView.findViewById(R.id.add_site_url);
        ViewUtils.setFocusBackground(titleEdit, ThemeDrawables.createFocusDrawable(activity.getResources()));
        ViewUtils.setFocusBackground(urlEdit, ThemeDrawables.createFocusDrawable(activity.getResources()));
        urlEdit.setText("https://");
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                String title = titleEdit.getText().toString();
                // These checks return without calling dismiss, unlike the success paths below.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast((Context) activity, R.string.enter_title);
                    return;
                }
                String url = urlEdit.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast((Context) activity, R.string.site_url_invalid);
                    return;
                }
                final HomePageItem homePageItem = new HomePageItem();
                homePageItem.setTitle(title);
                homePageItem.setUrl(url);
                homePageItem.setImageUrl(null);
                // The count and the insert run off the main thread, and each dialog or snackbar
                // change is posted back through MainThreadExecutor.
                BackgroundExecutor.runInBackground(new Runnable() {
                    // Shows the home_page_at_most snackbar, whose Edit action opens the editor
                    // through addSiteClickListener, then closes the dialog. It is called only from
                    // a main-thread post.
                    private void showSuccessAndDismiss(DialogInterface dialog) {
                        SnackbarBuilder
                                .makeText((Context) MoreHomePageItemsActivity.this, MoreHomePageItemsActivity.this.getString(R.string.home_page_at_most), MoreHomePageItemsActivity.this.getString(R.string.edit))
                                .setDuration(5000L)
                                .setActionListener(MoreHomePageItemsActivity.this.addSiteClickListener)
                                .show();
                        dialog.dismiss();
                    }

                    @Override
                    public void run() {
                        // With 14 or more saved rows nothing is inserted. For example, with 14
                        // rows saved, the next add is refused and the user is pointed to the
                        // editor.
                        if (BrowserDatabase.getInstance().getHomePageCount() >= 14) {
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    showSuccessAndDismiss(dialog);
                                }
                            });
                            return;
                        }
                        boolean insertSuccess = BrowserDatabase.getInstance().insertHomePage(homePageItem);
                        if (insertSuccess) {
                            ToastUtils.showToast(activity, R.string.operation_success);
                            // postHomePageRefresh reads this flag when finish runs next, which
                            // makes it post the event even though the adapter list did not change.
                            activity.getIntent().putExtra("key_custom_add_site_to_home", true);
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // This finish() goes through the override below, so the
                                    // refresh event is posted.
                                    activity.finish();
                                }
                            });
                        } else {
                            // On failure the dialog stays open and the activity keeps running.
                            ToastUtils.showToast(activity, R.string.operation_failure);
                        }
                    }
                });
            }
        };
        ThemeManager.getInstance().applyViewTheme(builder.contentView);
        DialogHelper.show(activity, builder);
    }

    @Override
    public void finish() {
        // The refresh is posted before super.finish, so it happens on every exit: back, the
        // toolbar arrow, or after a successful add.
        postHomePageRefresh();
        super.finish();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object data) {
        // The rows are kept in the field because postHomePageRefresh diffs against them later.
        this.savedHomePageItems = BrowserDatabase.getInstance().getHomePages();
        List<HomePageItem> items = HomePageConfig.getInstance().getItems();
        // Mark the items that are already saved on the home page
        for (int i = 0; i < items.size(); i++) {
            HomePageItem homePageItem = items.get(i);
            homePageItem.setAdded(0);
            int j = 0;
            while (j < this.savedHomePageItems.size()) {
                HomePageItem savedItem = this.savedHomePageItems.get(j);
                if (homePageItem.getUrl() != null && homePageItem.getUrl().equals(savedItem.getUrl())) {
                    homePageItem.setAdded(1);
                    homePageItem.setId(savedItem.getId());
                    homePageItem.setCount(savedItem.getCount());
                    homePageItem.setSort(savedItem.getSort());
                }
                j++;
            }
        }
        return items;
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        if (this.homePageAdapter != null) {
            this.homePageAdapter.setItems((List) result);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (this.homePageAdapter != null) {
            // Rebinds every row so they are drawn again after the theme switch.
            this.homePageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles results from the editor launched by the snackbar (request 204) that return
        // RESULT_OK with data.
        if (requestCode == 204 && resultCode == RESULT_OK && data != null) {
            List<String> urls = data.getStringArrayListExtra("KEY_HOME_ITEM_DELETED");
            if (urls != null && this.homePageAdapter != null) {
                // For each URL the editor deleted, the flag on the first adapter row with that URL
                // is cleared and only that row is redrawn. Unknown URLs are ignored. Because that
                // URL is still in savedHomePageItems, postHomePageRefresh will count it as
                // removed.
                for (String url : urls) {
                    int i = 0;
                    while (i < this.homePageAdapter.getItemCount()) {
                        if (url.equals(this.homePageAdapter.getItems().get(i).getUrl())) {
                            this.homePageAdapter.getItems().get(i).setAdded(0);
                            this.homePageAdapter.notifyItemChanged(i);
                            break;
                        }
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isClickAllowed() && v.getId() == R.id.btn_add_site) {
            showAddSiteDialog(this);
        }
    }
}
