/*
 * Lists addresses as single text rows, and on a tap asks WeatherService for the weather at that
 * address, then calls AndroidUtil.end on the activity. displayMode 1 shows WeatherUtils' formatted
 * address in one layout; any other value builds the text from name, secondary text and note in
 * another layout.
 */
package app.adapter3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;

import app.weather2.WeatherService;
import theme.ThemeManager;
import weather.WeatherUtils;
import model.AddressInfo;

import java.util.ArrayList;
import java.util.List;
import com.prisario.browser.R;

public class UrlListAdapter extends RecyclerView.Adapter<UrlListAdapter.UrlViewHolder> {

    /**
     * Starts as an empty list so that getItemCount and clear work before setItems.
     */
    private List<AddressInfo> items = new ArrayList<>();
    private Activity activity;
    private int displayMode;

    public UrlListAdapter(Activity activity, int displayMode) {
        this.activity = activity;
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        // Empties the list passed to setItems in place, since that list is held by reference.
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(UrlViewHolder holder, int position) {
        AddressInfo item = items.get(position);
        if (displayMode == 1) {
            holder.textView.setText(WeatherUtils.formatAddress(item));
        } else {
            // The parts are joined so that name "A", secondary "B" and note "C" give "A, B (C)";
            // an empty secondary or note is left out along with its separator.
            StringBuilder s = new StringBuilder(item.getName());
            if (!TextUtils.isEmpty(item.getSecondaryText())) {
                s.append(", ");
                s.append(item.getSecondaryText());
            }
            if (!TextUtils.isEmpty(item.getNoteText())) {
                s.append(" (");
                s.append(item.getNoteText());
                s.append(")");
            }
            holder.textView.setText(s.toString());
        }

    }

    @Override
    public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // displayMode is fixed at construction, so every holder from one adapter uses the same
        // layout.
        if (displayMode == 1) {
            return new UrlViewHolder(
                    activity.getLayoutInflater().inflate(R.layout.item_url_list, parent, false));
        }
        return new UrlViewHolder(
                activity.getLayoutInflater().inflate(R.layout.item_url_list_01c6, parent, false));
    }

    public void setItems(List<AddressInfo> urlWebsite) {
        // The previous list is emptied before the reference is replaced, so a list handed in
        // earlier is cleared too, unless that same list is passed again. The new one must be non-null.
        if (this.items != urlWebsite) {
            this.items.clear();
        }
        this.items = urlWebsite;
        notifyDataSetChanged();
    }

    class UrlViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView textView;

        UrlViewHolder(View itemView) {
            super(itemView);
            ThemeManager.getInstance().applyViewTheme(itemView);
            textView = itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // The position can be NO_POSITION, or beyond the list if it shrank before layout
            // caught up; such taps are ignored.
            if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                return;
            }
            WeatherService.getWeatherByLatLng(items.get(position), false);
            AndroidUtil.end(activity);
        }
    }
}
