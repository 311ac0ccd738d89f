/*
 * Shows the stored home items in a vertical list where each row can be reordered by dragging its
 * handle, edited in a name-and-address dialog, or deleted after a confirmation. Items are read
 * from BrowserDatabase through TaskExecutor and passed to the adapter through a MainHandler post,
 * so the adapter's list is replaced on the main thread. Each accepted edit, delete or move writes
 * to BrowserDatabase and calls setResult(RESULT_OK). The adapter's list is the shared state:
 * deletes remove from it directly, and moves swap entries in it and renumber every item's index.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.entity.HomeItem;
import com.prisario.browser.util.BrowserUtil;
import com.prisario.browser.util.ItemMoveListener;
import com.prisario.browser.util.ItemTouchCallback;
import com.prisario.browser.util.ThemeUtil;
import com.prisario.browser.activity.base.WebBaseActivity;
import app.music.util.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;

import core.common.base.helper.PageHelper;
import core.common.base.util.InputUtil;
import core.common.base.util.TaskExecutor;
import theme.ThemeManager;
import core.module.browser.data.BrowserDatabase;
import app.filetools.IconLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeItemEditActivity extends WebBaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ItemEditAdapter adapter;
    /**
     * Attached to recyclerView in initViews. Long-press dragging is turned off, so drags begin
     * from the handle's touch listener in ItemEditViewHolder.onTouch, which hands the holder to
     * this helper.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Called from the task started in loadItems. The post moves setItems onto the main thread, and
     * the null check skips the update if no adapter exists at that moment.
     */
    private void updateItems(final List<HomeItem> items) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return 2131558436;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        PageHelper.setSubPage(true);
        toolbar = findViewById(2131362674);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(2131362470);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ItemEditAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // The callback gets a null first argument and false. With long-press dragging disabled,
        // holding a row does not start a drag; only the handle's touch path does.
        ItemTouchCallback callback = new ItemTouchCallback(null, false);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Runs last, after the adapter is set on the list, so updateItems finds a non-null adapter
        // when the items arrive.
        loadItems();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Reads the home items through TaskExecutor rather than inline, then hands the list to
     * updateItems, which applies it on the main thread.
     */
    public void loadItems() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateItems(BrowserDatabase.getInstance().getHomeItems());
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showEditDialog(final ItemEditViewHolder holder, final HomeItem item) {
        final CommonDialog.Params builder = BrowserUtil.createDialogParams(this);
        builder.title = getString(com.prisario.browser.R.string.string7f1100c7);
        builder.negativeText = getString(com.prisario.browser.R.string.string7f110081);
        builder.positiveText = getString(com.prisario.browser.R.string.string7f1100a8);
        builder.contentView = getLayoutInflater().inflate(2131558508, null);
        final AppCompatEditText nameEdit = builder.contentView.findViewById(2131362115);
        final AppCompatEditText urlEdit = builder.contentView.findViewById(2131362110);
        EditTextUtil.setCursor(nameEdit, ThemeUtil.getCursorResource(getResources()));
        EditTextUtil.setCursor(urlEdit, ThemeUtil.getCursorResource(getResources()));
        nameEdit.setText(item.getTitle());
        // Puts the cursor after the last character. A title of "Docs" gives a selection of 4.
        nameEdit.setSelection(item.getTitle().length());
        KeyboardUtil.showKeyboard(nameEdit, this);
        urlEdit.setText(item.getUrl());
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtil.hideKeyboard(nameEdit, HomeItemEditActivity.this);
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty title or address shows a toast and returns before the dismiss and the
                // save, so nothing is written to the item or the database.
                String title = InputUtil.getText(nameEdit);
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(HomeItemEditActivity.this, com.prisario.browser.R.string.string7f11021d);
                    return;
                }
                String webAddress = InputUtil.getText(urlEdit);
                if (TextUtils.isEmpty(webAddress)) {
                    ToastUtil.show(HomeItemEditActivity.this, com.prisario.browser.R.string.string7f11005a);
                    return;
                }
                // The item object is changed in place, so the adapter's list already holds the new
                // title and address when notifyItemChanged rebinds the row.
                dialog.dismiss();
                item.setTitle(title);
                item.setUrl(webAddress);
                BrowserDatabase.getInstance().updateHomeItem(item);
                adapter.notifyItemChanged(holder.getAdapterPosition());
                setResult(RESULT_OK);
            }
        };
        ThemeManager.getInstance().applyViewTheme(builder.contentView);
        CommonDialog.show(this, builder);
    }

    /**
     * Binds one HomeItem to a row and handles the row's three controls: touch on the drag handle
     * and clicks on the edit and delete buttons. The bound item is kept in a field so the click
     * handlers act on whatever the row shows at the time of the click.
     */
    private class ItemEditViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {

        private HomeItem item;
        private AppCompatImageView dragHandle;
        private ImageView icon;
        private TextView title;
        private TextView url;
        private AppCompatImageView editButton;
        private AppCompatImageView deleteButton;

        @SuppressLint("ClickableViewAccessibility")
        ItemEditViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(2131362249);
            icon = itemView.findViewById(2131362254);
            title = itemView.findViewById(2131362261);
            url = itemView.findViewById(2131362248);
            editButton = itemView.findViewById(2131362252);
            deleteButton = itemView.findViewById(2131362246);
            dragHandle.setOnTouchListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        /**
         * Runs on every rebind, so the item field is replaced whenever the row is recycled for
         * another position.
         */
        public void bind(HomeItem item) {
            this.item = item;
            IconLoader.loadIcon(icon, this.item);
            title.setText(this.item.getTitle());
            url.setText(this.item.getUrl());
        }

        @Override
        public void onClick(View v) {
            // One listener serves both buttons. The view id selects the delete confirmation or the
            // edit dialog, and any other id does nothing.
            int id = v.getId();
            if (id == 2131362246) {
                CommonDialog.Params builder = BrowserUtil.createDialogParams(HomeItemEditActivity.this);
                builder.title = getString(com.prisario.browser.R.string.string7f1100b3);
                // The confirmation text is a format string filled with the item's title.
                builder.message = String.format(getString(com.prisario.browser.R.string.string7f1100ba), item.getTitle());
                builder.negativeText = getString(com.prisario.browser.R.string.string7f110081);
                builder.positiveText = getString(com.prisario.browser.R.string.string7f1100a8);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Copies the item into a final local for the database delete that
                        // TaskExecutor runs.
                        final HomeItem deletedItem = item;
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                BrowserDatabase.getInstance().deleteHomeItem(deletedItem);
                            }
                        });
                        // The entry is removed from the adapter's list right after the delete is
                        // handed to TaskExecutor, and the whole list is redrawn.
                        adapter.getItems().remove(item);
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        // When the last item has been removed the screen finishes. setResult has
                        // already run at that point, so the caller still receives RESULT_OK.
                        if (adapter.getItems().size() == 0) {
                            finish();
                        }
                    }
                };
                CommonDialog.show(HomeItemEditActivity.this, builder);
            } else if (id == 2131362252) {
                showEditDialog(this, item);
            }
        }

        /**
         * Returns true, which consumes the event, only for the ACTION_DOWN that starts a drag. Any
         * other action, or a down during layout or animation, returns false.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging starts from the handle unless the list is still laying out or animating
            if (!recyclerView.isComputingLayout()
                    && (recyclerView.getItemAnimator() == null || !recyclerView.getItemAnimator().isRunning())
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.B(this);
                return true;
            }
            return false;
        }
    }

    /**
     * Supplies the HomeItem rows to the RecyclerView. The list starts empty, setItems replaces it
     * wholesale, and deletes and moves change it in place.
     */
    private class ItemEditAdapter extends RecyclerView.Adapter<ItemEditViewHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<HomeItem> items;

        ItemEditAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        /**
         * Keeps the given list object itself, so later removes and swaps act on that same list.
         */
        public void setItems(List<HomeItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list, which setItems does not reject, counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(2131558524, parent, false);
            ThemeManager.getInstance().applyViewTheme(itemView);
            return new ItemEditViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemEditViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // If the list is missing or either position falls outside 0 to count minus 1, nothing
            // changes. For example, with 3 items a move from 2 to 3 returns early.
            if (items == null || fromPosition >= getItemCount() || toPosition >= getItemCount() || fromPosition <= -1 || toPosition <= -1) {
                return;
            }
            // Swaps the two entries and then renumbers every item so its index equals its list
            // position. For example, moving 0 to 1 in [A, B, C] gives [B, A, C] with indices 0, 1,
            // 2.
            Collections.swap(items, fromPosition, toPosition);
            for (int i = 0; i < items.size(); i++) {
                HomeItem item = items.get(i);
                item.setIndex(i);
            }
            // Writes the whole renumbered list so the stored order matches the list on screen.
            BrowserDatabase.getInstance().updateHomeItemOrder(items);
            setResult(RESULT_OK);
        }

        public List<HomeItem> getItems() {
            return items;
        }
    }
}
