/*
 * Lets the user reorder, rename and delete home-page tiles shown in a five-column grid. initViews
 * loads the tiles from BrowserDatabase on a background thread and posts them to the adapter on the
 * main thread. Drags through ItemTouchHelper reach onItemMove, which rewrites every tile's sort
 * value and saves the order. Tapping a tile opens an edit dialog and its delete button opens a
 * confirm dialog; both write to the database and set RESULT_OK. finish returns the URLs of deleted
 * tiles under KEY_HOME_ITEM_DELETED.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;

import app.ads2.ActionDialogs;
import app.adapter3.HomePageAdapter;
import app.browser.storage.BrowserDatabase;
import app.browser.util.BrowserUtils2;
import app.browser.util.DragItemCallback;
import app.browser.util.ItemMoveHandler;
import app.browser.util.ThemeDrawables;
import app.dialog3.DialogHelper;
import app.thumbnail.FaviconUtil;
import app.util.BackgroundExecutor;
import app.util.FileOpener;

import util.KeyboardUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import util.ViewUtils;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class HomeItemEditActivity extends WebBaseActivity {
    private HomeItemAdapter adapter;
    private Toolbar toolbar;
    /**
     * Stays null until the first deletion, so finish attaches the URL list only when something was
     * removed.
     */
    private ArrayList<String> deletedItems;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_item_edit;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActionDialogs.setSkipAd(true);

        toolbar = findViewById(R.id.toolbar_0aec);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.forecastList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new HomeItemAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // The filter accepts every position, so it excludes no tile from dragging.
        DragItemCallback dragTouchListener = new DragItemCallback(new DragItemCallback.PositionFilter() {
            public boolean isPositionAllowed(int position) {
                return true;
            }
        }, false);
        dragTouchListener.setDragEnabled(true);
        new ItemTouchHelper(dragTouchListener).attachToRecyclerView(recyclerView);

        // The loaded list is handed to the adapter as is, so later drags and deletions change that
        // same list in place.
        BackgroundExecutor.runInBackground(new Runnable() {
            public void run() {
                List<HomePageItem> items = BrowserDatabase.getInstance().getHomePages();
                MainThreadExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        if (HomeItemEditActivity.this.adapter != null) {
                            HomeItemEditActivity.this.adapter.setItems(items);
                        }
                    }
                });
            }
        });

        ToastUtils.showToast(this, R.string.string7f120525);
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Reorders and edits only call setResult(RESULT_OK) with no data; once a deletion has
     * happened, this replaces that result with an intent carrying the deleted URLs. It must run
     * before super.finish so the result is the one delivered.
     */
    public void finish() {
        if (deletedItems != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("KEY_HOME_ITEM_DELETED", deletedItems);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Holds the list that onItemMove and the delete dialog change in place; setItems swaps in a
     * new list and redraws every tile.
     */
    private class HomeItemAdapter extends RecyclerView.Adapter<HomeItemViewHolder> implements ItemMoveHandler {
        private final LayoutInflater inflater;
        private List<HomePageItem> items;

        HomeItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Starts empty so the grid shows nothing until the background load arrives.
            items = new ArrayList();
        }

        public void onBindViewHolder(HomeItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        public HomeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeItemViewHolder(inflater.inflate(R.layout.activity_home_item_edit_01a2, parent, false));
        }

        public int getItemCount() {
            // A list set to null through setItems counts as zero tiles.
            return items == null ? 0 : items.size();
        }

        // Moves the dragged item, renumbers the sort order and saves it.
        public boolean onItemMove(int fromPosition, int toPosition) {
            // A negative or out-of-range position leaves the list untouched, but the method still
            // returns true.
            if (!(items == null || fromPosition >= getItemCount() || toPosition >= getItemCount() || fromPosition <= -1 || toPosition <= -1)) {
                HomePageItem item = items.get(fromPosition);
                items.remove(item);
                // After the removal, toPosition indexes the shortened list, so the item ends up
                // exactly at toPosition.
                items.add(toPosition, item);
                // Example: moving from 4 to 1 in [A,B,C,D,E] gives [A,E,B,C,D] with sort values 0
                // to 4, so E now sorts before B.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSort(i);
                }
                // The whole list is written on every move, on the thread that calls onItemMove.
                BrowserDatabase.getInstance().updateHomePageOrder(items);
                HomeItemEditActivity.this.setResult(RESULT_OK);
            }
            return true;
        }

        public List<HomePageItem> getItems() {
            return items;
        }

        public void setItems(List<HomePageItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Each holder listens for clicks on both its tile and its delete button. It is also the Glide
     * listener for its icon, switching between the loaded favicon and a letter fallback.
     */
    private class HomeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestListener<Drawable> {
        private HomePageItem item;
        private final ImageView icon;
        private final TextView initialView;
        private final TextView nameView;
        private final View deleteButton;

        HomeItemViewHolder(View convertView) {
            super(convertView);
            BrowserUtils2.setRippleBackground(HomeItemEditActivity.this, convertView);
            icon = convertView.findViewById(R.id.icon);
            initialView = convertView.findViewById(R.id.history_image_title);
            nameView = convertView.findViewById(R.id.history_title);
            deleteButton = convertView.findViewById(R.id.toolBar_delete);
            deleteButton.setOnClickListener(this);
            convertView.setOnClickListener(this);
        }

        public void bind(HomePageItem item) {
            this.item = item;
            // A placeholder tile is drawn at 30% opacity with a fixed icon, a fixed label and no
            // delete button. onClick and both Glide callbacks ignore it.
            if (item.isEmpty()) {
                itemView.setAlpha(0.3f);
                deleteButton.setVisibility(View.INVISIBLE);
                icon.setImageResource(R.drawable.drawable7f0802d0);
                nameView.setText("Hot");
                return;
            }
            // Holders are recycled, so the opacity and delete button must be reset after a
            // placeholder has used this view.
            itemView.setAlpha(1.0f);
            deleteButton.setVisibility(View.VISIBLE);
            ThemeManager.getInstance().applyViewTheme(itemView);
            // The icon source is chosen from the asset URL, image URL and page URL, and the
            // outcome of the load comes back to onLoadFailed or onResourceReady.
            FaviconUtil.loadIconWithListener(icon, FaviconUtil.resolveFaviconWithFallback(this.item.getAssertUrl(), this.item.getImageUrl(), this.item.getUrl()), this);
            nameView.setText(this.item.getTitle());
        }

        public void onClick(View view) {
            // Clicks on placeholder tiles do nothing.
            if (!this.item.isEmpty()) {
                DialogHelper.DialogBuilder dialogBuilder;
                // The delete button's ID marks a delete click; any other click comes from the tile
                // itself and opens the edit dialog.
                if (view.getId() == R.id.toolBar_delete) {
                    dialogBuilder = BrowserUtils2.createDialogBuilder(HomeItemEditActivity.this);
                    dialogBuilder.title = HomeItemEditActivity.this.getString(R.string.string7f120231);
                    dialogBuilder.message = String.format(HomeItemEditActivity.this.getString(R.string.string7f12023b), new Object[]{this.item.getTitle()});
                    dialogBuilder.negativeText = HomeItemEditActivity.this.getString(R.string.string7f120110);
                    dialogBuilder.positiveText = HomeItemEditActivity.this.getString(R.string.string7f120231);
                    dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The item is captured before the background delete runs.
                            final HomePageItem deletedItem = HomeItemViewHolder.this.item;
                            // The database delete runs in the background while the list and grid
                            // update at once, without waiting for it.
                            BackgroundExecutor.runInBackground(new Runnable() {
                                public void run() {
                                    BrowserDatabase.getInstance().deleteHomePage(deletedItem);
                                }
                            });
                            adapter.getItems().remove(HomeItemViewHolder.this.item);
                            adapter.notifyDataSetChanged();
                            if (deletedItems == null) {
                                deletedItems = new ArrayList();
                            }
                            deletedItems.add(HomeItemViewHolder.this.item.getUrl());
                            HomeItemEditActivity.this.setResult(RESULT_OK);
                            // Removing the last tile closes the screen, and finish then returns
                            // the deleted URLs.
                            if (adapter.getItems().isEmpty()) {
                                HomeItemEditActivity.this.finish();
                            }
                        }
                    };
                    DialogHelper.show(HomeItemEditActivity.this, dialogBuilder);
                    return;
                }
                showEditDialog(this, this.item);
            }
        }

        public void showEditDialog(final HomeItemViewHolder holder, final HomePageItem item) {
            DialogHelper.DialogBuilder dialogBuilder = BrowserUtils2.createDialogBuilder(HomeItemEditActivity.this);
            dialogBuilder.title = HomeItemEditActivity.this.getString(R.string.string7f120292);
            dialogBuilder.negativeText = HomeItemEditActivity.this.getString(R.string.string7f120110);
            dialogBuilder.positiveText = HomeItemEditActivity.this.getString(R.string.string7f1201c2);
            dialogBuilder.view = View.inflate(HomeItemEditActivity.this, R.layout.activity_home_item_edit_0145, null);
            final AppCompatEditText nameEdit = dialogBuilder.view.findViewById(R.id.editText_name);
            final AppCompatEditText urlEdit = dialogBuilder.view.findViewById(R.id.editText_url);
            ViewUtils.setFocusBackground(nameEdit, ThemeDrawables.createFocusDrawable(HomeItemEditActivity.this.getResources()));
            ViewUtils.setFocusBackground(urlEdit, ThemeDrawables.createFocusDrawable(HomeItemEditActivity.this.getResources()));
            nameEdit.setText(item.getTitle());
            // Places the cursor after the last character of the title.
            nameEdit.setSelection(item.getTitle().length());
            // Delayed 250 ms, so it runs after DialogHelper.show at the end of this method.
            MainThreadExecutor.getInstance().postDelayed(() -> showKeyboard(nameEdit), 250);
            urlEdit.setText(item.getUrl());
            dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    KeyboardUtils.hideKeyboard(nameEdit, HomeItemEditActivity.this);
                }
            };
            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    String name = FileOpener.getTextValue(nameEdit);
                    // An empty name or URL shows a toast and returns before dismissing, leaving
                    // the item unchanged.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(HomeItemEditActivity.this, R.string.string7f120aac);
                        return;
                    }
                    String url = FileOpener.getTextValue(urlEdit);
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.showToast(HomeItemEditActivity.this, R.string.string7f120078);
                        return;
                    }
                    dialog.dismiss();
                    // The item is changed in memory before the write. A return value above 0
                    // counts as success and refreshes only this tile's position; otherwise only
                    // the error toast is shown.
                    item.setTitle(name);
                    item.setUrl(url);
                    if (BrowserDatabase.getInstance().updateHomePage(item) > 0) {
                        dialog.dismiss();
                        adapter.notifyItemChanged(holder.getAdapterPosition());
                        HomeItemEditActivity.this.setResult(RESULT_OK);
                        return;
                    }
                    ToastUtils.showToast(HomeItemEditActivity.this, R.string.string7f120062);
                }
            };
            ThemeManager.getInstance().applyViewTheme(dialogBuilder.view);
            DialogHelper.show(HomeItemEditActivity.this, dialogBuilder);
        }

        // Without an icon, show the title's first letter on a colour picked from the item's text.
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (this.item.isEmpty()) {
                return false;
            }
            // Takes the first character, so the title must not be empty at this point.
            this.initialView.setText(this.item != null ? this.item.getTitle().substring(0, 1) : "");
            // Example: the title "Mail" (4 characters) plus a 20-character image URL gives length
            // 24. With 8 colours that is 24 % 8 = 0, the first colour. A null image URL is
            // concatenated as the text "null" and adds 4.
            this.icon.setBackgroundColor(HomePageAdapter.avatarColors[(this.item.getTitle() + this.item.getImageUrl()).length() % HomePageAdapter.avatarColors.length]);
            // Returning false lets Glide carry on with its own failure handling for the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (this.item.isEmpty()) {
                return false;
            }
            // Clears any letter and colour left over from an earlier failed load in this recycled
            // holder. Returning false lets Glide set the drawable.
            this.initialView.setText("");
            this.icon.setBackgroundColor(0);
            return false;
        }

        private void showKeyboard(AppCompatEditText editText) {
            KeyboardUtils.showKeyboard(editText, HomeItemEditActivity.this);
        }
    }
}
