/*
 * Shows a list of URL strings in a RecyclerView, with header and footer slots counted around the
 * data rows. getItemViewType hands the slot decision to ViewUtils.resolveSortMode.
 * onCreateViewHolder turns type 101 into an AddViewHolder and every other type into a
 * UrlViewHolder. Data rows find their URL by subtracting headerCount from the adapter position.
 * Both holders pass clicks to the one ItemListener with a type code, 100 for URL rows and 101 for
 * the add cell. notifyCheckChanged sends a "check" payload so rows only refresh their check mark
 * against ThemeManager's skin path.
 */
package app.adapter3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.flexbox.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.util.ModeUtils;
import util.ViewUtils;
import app.browser.util.BrowserUtils2;
import util.ListUtils;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ListLayout extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final WebBaseActivity activity;
    /**
     * The adapter owns this list; setUrls copies entries into it and never keeps the caller's
     * list.
     */
    private final List<String> urls = new ArrayList<>();
    private ItemListener listener;
    /**
     * Every data index is shifted by this count, so it must match what resolveSortMode treats as
     * header slots.
     */
    private int headerCount = 0;// 头的数量
    private int footerCount = 0;// 底部view的数量

    public ListLayout(WebBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The total counts header and footer slots as well as data rows; for example 5 urls, 1
        // header and 0 footers give 6.
        return ListUtils.size(urls) + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewUtils.resolveSortMode(position, headerCount, footerCount);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public String getUrl(int position) {
        return urls.get(getDataPosition(position));
    }

    /**
     * Header slots have no URL, so a position below headerCount throws; for example with
     * headerCount 1, position 3 maps to index 2 and position 0 throws. The upper end is not
     * checked here.
     */
    public int getDataPosition(int position) {
        if (position < headerCount) {
            throw new IllegalArgumentException("Position < HeaderCount; Position = " + position + "; HeaderCount = " + headerCount);
        }
        return position - headerCount;
    }

    public void notifyCheckChanged() {
        // The range covers header and footer slots too, but only UrlViewHolders react to the
        // payload.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UrlViewHolder) {
            ((UrlViewHolder) holder).bindUrl(urls.get(getDataPosition(position)));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind through super, which calls the two-argument
        // onBindViewHolder. Any non-empty payload only refreshes the check mark and keeps the icon
        // and title.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof UrlViewHolder) {
            ((UrlViewHolder) holder).updateCheckState();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {// 添加
            View view = LayoutInflater.from(activity).inflate(R.layout.list_layout, parent, false);
            return new AddViewHolder(listener, view);
        } else {// 布局
            View view = LayoutInflater.from(activity).inflate(R.layout.list_layout_023b, parent, false);
            return new UrlViewHolder(activity, listener, view);
        }
    }

    /**
     * None of these count setters notifies RecyclerView, so callers must send a notify afterward
     * to keep positions in step with what is shown.
     */
    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    /** ViewHelper's name for the footer slots (list mode 0: none). */
    public void setMode(int footerCount) {
        setFooterCount(footerCount);
    }

    /** ViewHelper's name for the header slots (grid type 1: the "add skin" cell). */
    public void setType(int headerCount) {
        setHeaderCount(headerCount);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Clears first, so an empty argument leaves the list empty; this does not notify either.
     */
    public void setUrls(List<String> urls) {
        this.urls.clear();
        if (ListUtils.size(urls) > 0) {
            this.urls.addAll(urls);
        }
    }

    /**
     * Holders take the listener when they are created, so a listener set later does not reach
     * holders that already exist.
     */
    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * The type is 100 or 101, and the position is the adapter position including headers; getUrl
     * or getDataPosition converts it to a data index.
     */
    public interface ItemListener {
        void onItemClick(int type, View view, int position);

        void onItemLongClick(int type, View view, int position);
    }

    /**
     * This is an inner class so bindUrl can call the outer getDataPosition to find out which data
     * row it shows.
     */
    public class UrlViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final WebBaseActivity activity;// 上下文
        private final ItemListener listener;// 点击事件
        private final AppCompatImageView iconView;// icon图标
        private final TextView titleView;// 标题
        private final View checkView;// 勾选效果
        private String url;// url

        public UrlViewHolder(WebBaseActivity activity, ItemListener listener, View itemView) {
            super(itemView);
            this.activity = activity;
            this.listener = listener;
            iconView = itemView.findViewById(R.id.iconView);
            checkView = itemView.findViewById(R.id.checkView);
            titleView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is passed on unchanged and may be RecyclerView.NO_POSITION
                // while the layout is changing.
                listener.onItemClick(100, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(100, v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        /**
         * 绑定url
         */
        public void bindUrl(String url) {
            // The URL is stored for updateCheckState, which the payload-only bind calls without
            // passing a URL.
            this.url = url;
            // 标题
            switch (ModeUtils.getCurrentMode()) {// 模式处理
                case 1:
                    // In mode 1 only the first data row gets the background; 0 clears it on
                    // recycled rows.
                    iconView.setBackgroundResource(getDataPosition(getAdapterPosition()) == 0 ? R.drawable.drawable7f080411 : 0);
                    break;
                case 3:
                case 4:
                    // In modes 3 and 4 the first data row shows a title and background. Every
                    // other row hides the title and clears the background, so recycled views lose
                    // the first row's look.
                    if (getDataPosition(getAdapterPosition()) == 0) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(BrowserUtils2.getStringResource(getDataPosition(getAdapterPosition())));
                        iconView.setBackgroundResource(R.drawable.drawable7f080411);
                    } else {
                        titleView.setVisibility(View.GONE);
                        iconView.setBackground(null);
                    }
                    break;
                default: {
                    titleView.setVisibility(View.GONE);
                    iconView.setBackground(null);
                    break;
                }
            }
            // icon
            if (!activity.isDestroyed()) {
                // Placeholder and error use the same drawable, so a failed load looks the same as
                // a pending one; dontAnimate removes the crossfade.
                Glide.with(activity)
                        .load(url)
                        .placeholder(R.drawable.drawable7f0803e8)
                        .error(R.drawable.drawable7f0803e8)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .dontAnimate()
                        .into(iconView);
            }
            // 更新勾选状态
            updateCheckState();
        }

        /**
         * 更新勾选状态
         */
        public void updateCheckState() {
            // url must have been set by bindUrl first; only the row whose URL equals the current
            // skin path shows the check.
            checkView.setVisibility(url.equals(ThemeManager.getInstance().getSkinPath()) ? View.VISIBLE : View.GONE);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ItemListener listener;// 点击事件

        public AddViewHolder(ItemListener listener, View itemView) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The theme is applied once at creation, so a later theme change reaches this cell
            // only when the holder is created again.
            ThemeManager.getInstance().applyViewTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(101, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(101, v, getAdapterPosition());
            }
            return true;
        }
    }
}
