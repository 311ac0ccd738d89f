/*
 * Card that sums up a group of apps: an icon, title and summary texts, an action label or loading
 * indicator, and a four-cell grid of app icons. The constructor reads fixed texts, icon and colour
 * from XML attributes; initView then inflates the layout from getLayoutId, which subclasses
 * override, and fills the views. setData hides the card when the list is empty, flattens app
 * groups into their children and hands the result to AppInfoAdapter. A grid cell opens a detail
 * dialog for its app, but the last cell, carrying the total count, clicks the whole card.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import res.DrawableCache;
import app.clean.dialog.AppDetailDialog;
import app.filetools.IconLoader;
import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import res.ResStyleable;
import app.util2.DensityUtils;
import util.ListUtils;
import corner.ViewCornerHelper;
import filesystem.ViewUtil;

public class SelmeVioItemView extends ConstraintLayout {
    protected TextView titleView;
    protected TextView summaryView;
    protected TextView summaryCountView;
    protected TextView summarySizeView;
    protected TextView actionTextView;
    protected AppCompatImageView iconView;
    protected AppCompatImageView loadingView;
    protected RecyclerView recyclerView;
    protected AppInfoAdapter adapter;
    protected List<? extends AppInfo> data;
    /**
     * Stays -1 until setTitle changes it.
     */
    protected int titleResId = -1;
    protected final int iconResId;
    protected final int iconColor;
    protected final String title;
    protected final String summary;
    protected final String actionText;
    protected boolean showLoading;

    public SelmeVioItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Resources.obtainAttributes reads the values without resolving them through the theme.
        // All final fields are assigned before initView, which reads them.
        TypedArray typedArray = getResources().obtainAttributes(attrs, ResStyleable.SelmeVioItemView);
        title = typedArray.getString(ResStyleable.SelmeVioItemView_title);
        summary = typedArray.getString(ResStyleable.SelmeVioItemView_summary);
        actionText = typedArray.getString(ResStyleable.SelmeVioItemView_actionText);
        iconColor = typedArray.getColor(ResStyleable.SelmeVioItemView_iconColor, Color.RED);
        showLoading = typedArray.getBoolean(ResStyleable.SelmeVioItemView_showLoading, false);
        // -1 marks a missing icon attribute and makes initView skip setting a drawable.
        iconResId = typedArray.getResourceId(ResStyleable.SelmeVioItemView_icon, -1);
        typedArray.recycle();
        // initView calls the overridable getLayoutId and setIconColor before a subclass's own
        // fields are initialised, so overrides may rely only on constants and fields set here.
        initView(context);
    }

    /**
     * The recycler is optional in a layout: without one, adapter stays null and setAppInfoList
     * does nothing. Four columns match the adapter's fixed four cells.
     */
    protected void initRecyclerView() {
        recyclerView = findViewById(IdRes.recycler_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            adapter = new AppInfoAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    protected void initView(Context context) {
        inflate(context, getLayoutId(), this);
        titleView = findViewById(IdRes.item_title);
        summaryView = findViewById(IdRes.item_summary);
        summaryCountView = findViewById(IdRes.item_summary_count);
        summarySizeView = findViewById(IdRes.item_summary_size);
        iconView = findViewById(IdRes.item_icon);
        initRecyclerView();
        loadingView = findViewById(IdRes.item_loading);
        actionTextView = findViewById(IdRes.action_text);
        if (iconResId != -1) {
            Drawable drawable = DrawableCache.getDrawable(context, iconResId);
            ViewUtil.setImageDrawable(iconView, drawable);
        }
        setIconColor(iconColor);
        ViewUtil.setText(titleView, title);
        ViewUtil.setTextColor(
            titleView,
            ContextCompat.getColor(
                context,
                ColorRes.item_title_color
            )
        );
        ViewUtil.setText(actionTextView, actionText);
        // Runs after actionTextView is found, since setShowLoading toggles it against the loading
        // view.
        setShowLoading(showLoading);
        setSummery(summary);
    }

    public void setData(int type, List<? extends AppInfo> data) {
        // For type 15, groups holding a single child are dropped
        if (data != null && type == 15) {

            // Removal goes through the iterator, so the caller's list is changed in place and must
            // support remove.
            Iterator<? extends AppInfo> it = data.iterator();
            while (it.hasNext()) {
                AppInfo appInfo = it.next();
                if (appInfo instanceof AppInfoGroup) {
                    if (ListUtils.size(((AppInfoGroup) appInfo).getChildren()) == 1) {
                        it.remove();
                    }
                }
            }
        }
        // Visibility follows the list size. When the list is empty the adapter keeps its previous
        // items, but the card is gone.
        this.data = data;
        int dataSize = ListUtils.size(data);
        setVisibility(dataSize > 0 ? View.VISIBLE : View.GONE);
        if (dataSize > 0) {
            // Groups are replaced by their children and plain entries are kept, in order:
            // [group(a, b, c), x] becomes [a, b, c, x].
            List<AppInfo> appInfoList = new ArrayList<>();
            for (AppInfo appInfo : this.data) {
                if (appInfo instanceof AppInfoGroup) {
                    appInfoList.addAll(((AppInfoGroup) appInfo).getChildren());
                } else {
                    appInfoList.add(appInfo);
                }
            }
            setAppInfoList(appInfoList);
        }
    }

    public List<? extends AppInfo> getData() {
        return data;
    }

    protected int getLayoutId() {
        return LayoutRes.deep_clean_item;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setActionText(@StringRes int resId) {
        ViewUtil.setTextRes(actionTextView, resId);
    }

    public void setAppInfoList(List<AppInfo> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    public void setIconBackground(@ColorInt int backgroundColor) {
        // Uses the same image tint call as setIconColor, so whichever runs last wins.
        ViewUtil.setImageTint(iconView, backgroundColor);
    }

    protected void setIconColor(int iconColor) {
        ViewUtil.setImageTint(iconView, iconColor);
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // While loading, the card is disabled and forced visible, with the loading view shown in
        // place of the action text. Turning loading off restores the text but leaves the card's
        // visibility as it is.
        setEnabled(!showLoading);
        if (showLoading) {
            setVisibility(View.VISIBLE);
            ViewUtil.setVisibility(loadingView, VISIBLE);
            ViewUtil.setVisibility(actionTextView, GONE);
        } else {
            ViewUtil.setVisibility(loadingView, GONE);
            ViewUtil.setVisibility(actionTextView, VISIBLE);
        }
    }

    public void setSummery(String summary) {
        ViewUtil.setText(summaryView, summary);
    }

    public void setSummeryCount(String summaryCount) {
        ViewUtil.setText(summaryCountView, summaryCount);

        // An empty or null count hides its view; the summary and size setters never change
        // visibility.
        ViewUtil.setVisibility(
            summaryCountView,
            TextUtils.isEmpty(summaryCount) ? GONE : VISIBLE
        );
    }

    public void setSummerySize(String summarySize) {
        ViewUtil.setText(summarySizeView, summarySize);
    }

    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
        ViewUtil.setTextRes(titleView, titleResId);
    }

    /**
     * Always reports four cells, however many items it holds; cells without an item are bound with
     * null and hidden.
     */
    public class AppInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<AppInfo> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return 4;
        }

        public void setItems(List<AppInfo> items) {
            this.items.clear();
            if (ListUtils.size(items) > 0) {
                this.items.addAll(items);
            }
            // Rebinds all four cells in place; the cell count never changes, so a range change is
            // enough.
            notifyItemRangeChanged(0, getItemCount());
        }

        @Override
        public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
        ) {
            if (holder instanceof AppInfoViewHolder) {
                int dataSize = ListUtils.size(items);
                // Cells past the end of items are hidden. Only the fourth cell is marked last, and
                // it gets the full item count: with 10 items, cells 0 to 3 show the first four
                // icons and cell 3 is labelled 10; with 2 items, cells 2 and 3 are hidden.
                if ((position >= 0) && (position < dataSize)) {
                    ((AppInfoViewHolder) holder).bind(
                        items.get(position),
                        dataSize,
                        (position == getItemCount() - 1)
                    );
                } else {
                    ((AppInfoViewHolder) holder).bind(null, 0, false);
                }
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
        ) {
            return new AppInfoViewHolder(inflate(getContext(), LayoutRes.deep_clean_item_app, null));
        }
    }

    public class AppInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView iconView;
        private final TextView countView;
        private final View statusView;
        /**
         * Set on each bind; the click handler uses whatever app was bound last.
         */
        private AppInfo appInfo;
        private int groupCount;
        private boolean isLast;

        public AppInfoViewHolder(View itemView) {
            super(itemView);
            View contentView = itemView.findViewById(IdRes.app_content);
            ViewCornerHelper.setRadius(contentView, DensityUtils.dpToPx(itemView.getContext(), 16));
            contentView.setOnClickListener(this);
            iconView = itemView.findViewById(IdRes.app_icon);
            countView = itemView.findViewById(IdRes.app_count);
            statusView = itemView.findViewById(IdRes.app_status);
        }

        @Override
        public void onClick(View v) {
            // The last cell with a count forwards the tap to the card's own click handling. Any
            // other cell opens the detail dialog, which needs the context to be a BaseActivity.
            if (isLast && groupCount > 0) {
                SelmeVioItemView.this.performClick();
            } else {
                AppDetailDialog.showFileDialog(
                    (BaseActivity) itemView.getContext(),
                    appInfo, null
                );
            }
        }

        public void bind(AppInfo appInfo, int count, boolean isLast) {
            // Null hides the cell and returns before the fields are touched, so they keep the
            // previous binding.
            if (appInfo == null) {
                itemView.setVisibility(GONE);
                return;
            } else {
                itemView.setVisibility(VISIBLE);
            }
            this.appInfo = appInfo;
            this.groupCount = count;
            this.isLast = isLast;
            IconLoader.loadAppIcon(iconView, appInfo);

            // The count and status views are never shown together: the last cell shows the count,
            // and other cells show status only when the file type is 3.
            if (isLast && count > 0) {
                countView.setVisibility(VISIBLE);
                countView.setText(String.valueOf(count));
                statusView.setVisibility(GONE);
            } else {
                countView.setVisibility(GONE);
                statusView.setVisibility(
                    (this.appInfo.getFileType() == 3) ? VISIBLE : GONE
                );
            }
        }
    }
}
