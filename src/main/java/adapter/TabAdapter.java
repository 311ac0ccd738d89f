/*
 * Shows the tabs of the list it was given; it keeps that list by reference and reads it on each
 * bind, so the owner notifies the adapter after opening or closing tabs. Every position reports
 * the current view mode as its view type, and the subclass's getItemLayout maps that type to a
 * layout, so RecyclerView keeps separate holders for each mode. Title, picture and close views are
 * each optional in a layout: the holder looks them up by id and skips whichever is missing.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.prisario.browser.R;

import java.util.List;

import app.browser.ui.WebViewManager;
import app.thumbnail.CleanupManager;
import app.ui.callback.ItemEventListener;
import browser.webview.AppSettings;
import theme.ThemeManager;

/**
 * The open tabs as a list (view mode 0) or grid (2): title (the current tab's in the primary
 * colour), cached thumbnail and a close button (R.id.tab_picture_close). Clicks on the item and on
 * the close button go to the ItemEventListener with the clicked view.
 */
public abstract class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {
    private final List<CustomWebView> tabs;
    private final Activity activity;
    private final TabManager tabManager;
    private int viewMode;
    private ItemEventListener listener;

    public TabAdapter(List<CustomWebView> tabs, Activity activity, TabManager tabManager) {
        this.tabs = tabs;
        this.activity = activity;
        this.tabManager = tabManager;
    }

    /** The item layout for a view type (the view mode). */
    public abstract int getItemLayout(int viewType);

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setOnItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type. setViewMode therefore changes only rows created after the
        // next notify; it does not notify on its own.
        return viewMode;
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(getItemLayout(viewType), parent, false);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        CustomWebView tab = tabs.get(position);
        String title = tab.getTitle();
        // A null or empty title falls back to the R.string.empty text.
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.empty);
        }
        if (holder.titleView != null) {
            holder.titleView.setText(title);
            // The list lies on white by day, on a dark ground at night and on the incognito page.
            boolean dark = AppSettings.getInstance().isIncognitoMode() || ThemeManager.getInstance().loadNightMode();
            // Current tab: the primary colour on a dark ground, a fixed colour on a light one.
            // Other tabs: a fixed colour on dark, the theme's title colour on light. When
            // getCurrentTab returns null, equals is false and the tab is drawn as not current.
            holder.titleView.setTextColor(tab.equals(tabManager.getCurrentTab())
                    ? (dark ? activity.getResources().getColor(R.color.primary) : 0xFF1976D2)
                    : dark ? 0xFFC0C2C5 : ThemeManager.getInstance().getTitleTextColor());
        }
        if (holder.pictureView != null) {
            // The thumbnail comes from CleanupManager's cache for this tab; if that call returns
            // null, setImageBitmap clears the picture.
            Bitmap thumbnail = CleanupManager.getInstance().getForView(WebViewManager.getInstance().getCallback(), tab);
            holder.pictureView.setImageBitmap(thumbnail);
        }
    }

    public class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final ImageView pictureView;

        TabHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tab_title);
            pictureView = itemView.findViewById(R.id.tab_picture);
            itemView.setOnClickListener(this);
            // Layouts without a close button still work, because the item itself always takes
            // clicks.
            View closeView = itemView.findViewById(R.id.tab_picture_close);
            if (closeView != null) {
                closeView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                // One handler serves both the item and the close button; the listener tells them
                // apart by v, for example R.id.tab_picture_close. Clicks that come before
                // setOnItemEventListener are ignored.
                listener.onItemClick(this, v, position);
            }
        }
    }
}
