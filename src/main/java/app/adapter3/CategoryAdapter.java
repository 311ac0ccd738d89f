/*
 * Shows file categories as coloured cards, and the string key of each row picks its icon, label
 * and colours. One shared selectedPosition marks at most one card as selected. Each holder
 * compares it with its own position in bind to choose between a solid and a selector background,
 * and between white and themed text. Card clicks go to the ItemEventListener with the holder and
 * its adapter position. A caller can read the holder's key with getType, change the selection with
 * toggleSelection and rebind rows to show it.
 */
package app.adapter3;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.ItemEventListener;
import theme.ThemeManager;
import com.prisario.browser.R;
import com.prisario.browser.view.roundcorners.RoundLinearLayout;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Category keys, one per row. The list is kept by reference, so its size and order define the
     * positions that bind and getType read.
     */
    private final List<String> types;
    private final ItemEventListener listener;
    /**
     * Holders compare this single value with their own position at bind time, so at most one row
     * is drawn as selected.
     */
    private int selectedPosition = -1; // No item is selected by default

    public CategoryAdapter(Activity activity, List<String> types, ItemEventListener listener) {
        this.activity = activity;
        this.types = types;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds CategoryHolder instances.
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        categoryHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the field changes here, so the highlight moves on screen only when the affected rows
     * are rebound. Example: with 2 selected, toggleSelection(2) gives -1, while toggleSelection(4)
     * gives 4.
     */
    public void toggleSelection(int position) {
        // If clicked item is already selected, unselect it
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundLinearLayout card;
        ImageView iconView;
        TextView labelView;

        public CategoryHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.component);
            iconView = itemView.findViewById(R.id.iconImage);
            labelView = itemView.findViewById(R.id.categoryName);
            // Clicks are taken on the card view, not on the whole item view, and this holder
            // handles them.
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row's position is
                // pending, and that value is passed on unchanged.
                listener.onItemClick(this, v, getAdapterPosition());
            }
        }

        public void bind(int position) {
            // Keys are matched by exact string equality. A key not listed matches no case, so the
            // background, stroke, icon and label stay as an earlier bind on this recycled view
            // left them; the text colour below is still updated.
            String type = types.get(position);

            switch (type) {
                case "image":
                    // Every case follows one pattern: a solid category colour when selected, a
                    // selector drawable otherwise, and the category colour as the outline in both
                    // states, so unselected cards keep a coloured border.
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_image); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_img); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_image));

                    iconView.setImageResource(R.drawable.image);
                    labelView.setText(R.string.image);
                    break;

                case "video":
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_video); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_video); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_video));

                    iconView.setImageResource(R.drawable.category_vd);
                    labelView.setText(R.string.video);
                    break;

                case "audio":
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_audio); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_audio); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_audio));

                    iconView.setImageResource(R.drawable.category_au);
                    labelView.setText(R.string.audio);
                    break;

                // APK rows are keyed by the full MIME type string, unlike the short keys used by
                // the other cases.
                case "application/vnd.android.package-archive":
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_apk); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_apk); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_apk));

                    iconView.setImageResource(R.drawable.ic_android);
                    labelView.setText(R.string.apk);
                    break;

                case "other":
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_aporia); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_aporia); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_aporia));

                    iconView.setImageResource(R.drawable.ic_other);
                    labelView.setText(R.string.other);
                    break;

                case "pdf":
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_pdf); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_pdf); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_pdf));

                    iconView.setImageResource(R.drawable.category_pdf);
                    labelView.setText(R.string.pdf);
                    break;

                case "text":
                    if (selectedPosition == position) {
                        card.setBackgroundResource(R.color.bg_txt); // Selected color
                    } else {
                        card.setBackgroundResource(R.drawable.category_bg_selector_txt); // Unselected color
                    }
                    card.setStrokeColor(activity.getResources().getColor(R.color.bg_txt));

                    iconView.setImageResource(R.drawable.category_txt);
                    labelView.setText(R.string.txt);
                    break;
            }

            // A selected card has a solid coloured fill, so its label and icon turn white.
            // Otherwise the label follows night mode and the icon's tint is cleared so its own
            // colours show.
            if (selectedPosition == position) {
                labelView.setTextColor(Color.WHITE);
                iconView.setColorFilter(Color.WHITE);
            } else {
                labelView.setTextColor(ThemeManager.getInstance().loadNightMode() ? Color.WHITE : Color.BLACK);
                iconView.clearColorFilter();
            }
        }

        public String getType(){
            // Valid only while the holder is bound, since types.get fails for NO_POSITION (-1).
            return types.get(getAdapterPosition());
        }
    }
}
