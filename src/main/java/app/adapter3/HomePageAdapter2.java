/*
 * Shows home page site choices in a four-column grid, where items with an empty URL act as
 * full-width category headers and the rest are selectable site tiles. The adapter builds its own
 * grid layout manager and hands it out so the host can attach it to the RecyclerView. Tapping a
 * tile toggles whether the site is on the home page. The database insert or delete runs on an IO
 * executor, and the result is posted back to the main thread to update the item's added flag and
 * tick icon. Adding is refused once the database already holds 14 home page entries; a snackbar
 * then offers the edit screen instead.
 */
package app.adapter3;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.util.CatchExceptionLayoutManager;

import app.browser.storage.BrowserDatabase;
import app.browser.ui.HomePageConfig;
import app.browser.util.BrowserUtils2;
import app.concurrent.ThreadPools;
import app.thumbnail.FaviconUtil;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import util.ClickUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import theme.ThemeManager;
import toast.SnackbarBuilder;
import com.prisario.browser.R;

/**
 * 主页列表适配器2
 */
public class HomePageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from setItems; tile clicks change the added flag on these same objects.
     */
    private List<HomePageItem> items;
    private final WebBaseActivity activity;
    private final CatchExceptionLayoutManager layoutManager;

    public HomePageAdapter2(WebBaseActivity activity) {
        this.activity = activity;
        // Four spans per row; the span lookup set next decides how many each item uses.
        layoutManager = new CatchExceptionLayoutManager(activity, 4);
        setupLayoutManager();
    }

    /**
     * 设置布局管理器
     */
    private void setupLayoutManager() {
        // With 4 spans, a header fills a whole row and tiles sit four to a row beneath it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows (view type 0) take the span count returned by layoutManager.getSpanCount().
                // Website items take a single span each.
                return getItemViewType(position) != 0
                        ? 1
                        : layoutManager.getSpanCount();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // An item with an empty or null URL is a category header, since TextUtils.isEmpty treats
        // both alike.
        return TextUtils.isEmpty(items.get(position).getUrl())
                ? 0
                : 1;
    }

    public List<HomePageItem> getItems() {
        return items;
    }

    /**
     * 获取布局管理器实例
     */
    public CatchExceptionLayoutManager getLayoutManagerInstance() {
        return layoutManager;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IconItemHolder) {
            ((IconItemHolder) holder).bind(items.get(position), position);
        } else if (holder instanceof TextItemHolder) {
            ((TextItemHolder) holder).bind(items.get(position), position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With no payload a full bind runs. Any payload is taken as a selection change, so only a
        // tile's tick state is refreshed and its icon and title are left alone.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof IconItemHolder) {
                ((IconItemHolder) holder).refreshSelected(position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and tiles use separate layouts matching the two view types.
        if (viewType == 0) {
            return new TextItemHolder(LayoutInflater.from(activity).inflate(R.layout.home_page_adapter2, parent, false));
        }
        return new IconItemHolder(LayoutInflater.from(activity).inflate(R.layout.home_page_adapter2_01fc, parent, false));
    }

    public void setItems(List<HomePageItem> items) {
        // Stores the caller's list and redraws the whole grid.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 分类标题项ViewHolder
     */
    private class TextItemHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private int topSpacing;

        public TextItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            // Spacing put above every header except the first, read once per holder.
            topSpacing = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen7f070583);
        }

        public void bind(HomePageItem item, int position) {
            titleView.setText(HomePageConfig.getCategoryTitle(item.getTitle()));
            // Position 0 gets no top padding so the first header sits flush at the top; a header
            // at position 9 gets topSpacing.
            titleView.setPadding(titleView.getPaddingStart(),
                    position == 0 ? 0 : topSpacing,
                    titleView.getPaddingEnd(),
                    titleView.getPaddingBottom());
            ThemeManager.getInstance().applyViewTheme(itemView);
        }
    }

    /**
     * 网站项ViewHolder
     */
    private class IconItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestListener<Drawable> {
        private ImageView icon;
        private ImageView selectedIcon;
        private TextView titleView;
        /**
         * The currently bound item; click callbacks compare against it to detect that the holder
         * was rebound meanwhile.
         */
        private HomePageItem item;

        public IconItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            selectedIcon = itemView.findViewById(R.id.selectedIcon_0510);
            titleView = itemView.findViewById(R.id.titleView_0554);
            itemView.setOnClickListener(this);
            BrowserUtils2.setRippleBackground(activity, itemView);
        }

        /**
         * 更新选中状态
         */
        private void updateSelected(boolean selected) {
            // Keeps icon and model in step: selected maps to added 1, unselected to 0.
            selectedIcon.setSelected(selected);
            item.setAdded(selected ? 1 : 0);
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Items for which isEmpty() is true keep their background unchanged.
            if (item.isEmpty()) {
                return false;
            }
            // Picks a fallback colour from the combined length of title and image URL. For example
            // "News" plus "abc" is 7 characters, which with a 5-colour array gives index 2.
            // Returning false lets Glide carry on with its normal failure handling.
            int index = (item.getTitle() + item.getImageUrl()).length() % HomePageAdapter.avatarColors.length;
            icon.setBackgroundColor(HomePageAdapter.avatarColors[index]);
            return false;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while ClickUtils.canClick(200L) is false.
            if (!ClickUtils.canClick(200L)) {
                return;
            }
            // The target state comes from the tick icon, not the model. State and item are both
            // captured because the holder may be rebound before the background work ends.
            final boolean selected = !selectedIcon.isSelected();
            final HomePageItem clicked = item;
            ThreadPools.getIoExecutor().execute(() -> {
                // The count is read on the IO thread. At 14 or more an add is refused and only the
                // hint is shown, while removals are always allowed.
                int count = BrowserDatabase.getInstance().getHomePageCount();
                if (selected && count >= 14) {
                    MainThreadExecutor.getInstance().post(() -> showEditHint());
                    return;
                }
                if (selected) {
                    BrowserDatabase.getInstance().insertHomePage(clicked);
                } else {
                    BrowserDatabase.getInstance().deleteHomePage(clicked);
                }
                MainThreadExecutor.getInstance().post(() -> {
                    // If the holder still shows the same item, view and model are updated
                    // together. Otherwise only the captured item's flag is set, so its next bind
                    // shows the right state.
                    if (item == clicked) {
                        updateSelected(selected);
                    } else {
                        clicked.setAdded(selected ? 1 : 0);
                    }
                });
            });
        }

        /**
         * 显示编辑提示
         */
        private void showEditHint() {
            // The snackbar stays for 5000 ms, and its action opens the edit screen.
            SnackbarBuilder.makeText(activity, activity.getString(R.string.string7f12052d), activity.getString(R.string.string7f120292))
                    .setDuration(5000L)
                    .setActionListener(editListener)
                    .show();
        }

        /**
         * 编辑监听器
         */
        private final SnackbarBuilder.ActionCallback editListener = new SnackbarBuilder.ActionCallback() {
            @Override
            public void onClick(View view) {
                // Started for a result with request code 204, which the activity's result handler
                // can use to recognise this launch.
                activity.startActivityForResult(
                        new Intent(activity, HomeItemEditActivity.class),
                        204
                );
            }
        };

        public void bind(HomePageItem item, int position) {
            this.item = item;
            // FaviconUtil chooses the icon source from the asset URL, image URL and page URL. This
            // holder is passed as the Glide listener, so a failed load gets a colour fallback.
            String imageUrl = FaviconUtil.resolveFaviconWithFallback(
                    this.item.getAssertUrl(),
                    this.item.getImageUrl(),
                    this.item.getUrl()
            );
            FaviconUtil.loadIconWithListener(icon, imageUrl, this);
            titleView.setText(this.item.getTitle());
            // The tick state is read from the model's added flag on every bind.
            refreshSelected(position);
            ThemeManager.getInstance().applyViewTheme(itemView);
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource request, boolean isFirstResource) {
            if (item.isEmpty()) {
                return false;
            }
            // Clears any fallback colour that an earlier failed load left on this recycled view.
            icon.setBackgroundColor(0);
            return false;
        }

        public void refreshSelected(int position) {
            // Position is unused, since the state comes from the bound item, so bind must have set
            // item first.
            selectedIcon.setSelected(item.getAdded() == 1);
        }
    }
}
