/*
 * Builds the home screen grid from tiles of several kinds: title, weather, text, site icon, ad,
 * temperature and a scaled empty text tile. BrowserUtils2 decides each position's view type.
 * onCreateHolder turns that number into a holder class and layout, and onBind casts back by the
 * same number to call the matching bind method. Icon tiles bind the item at their position, while
 * weather and temperature tiles read adapter fields shared by all positions. Every holder gets the
 * item listener at creation and reapplies the ThemeManager theme at bind. Icon tiles load favicons
 * through Glide and fall back to an initial letter on a coloured background.
 */
package app.adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.appwall.GiftEntity;
import com.prisario.browser.R;
import com.prisario.browser.entity.HomePageItem;

import app.browser.ui.WebViewManager;

import app.browser.util.BrowserUtils;
import app.browser.util.BrowserUtils2;
import app.browser.util.ModeUtils;
import app.thumbnail.FaviconUtil;
import theme.ThemeManager;

import baseadapter.BaseRecyclerAdapter;
import baseadapter.BaseViewHolder;
import app.ui.callback.ItemEventListener;
import adapter.ItemClickListener;
import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HomePageAdapter extends BaseRecyclerAdapter<HomePageItem, BaseViewHolder> {
    /**
     * Fallback tile backgrounds as ARGB ints. onLoadFailed picks one by the length of the item's
     * title and image URL.
     */
    public static final int[] avatarColors = new int[]{-14553, -14697746, -48290, -26834, -14425142};
    private ItemEventListener itemListener;
    private String cityName;
    private String temperature;
    private List<GiftEntity> gifts;

    public HomePageAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBind(BaseViewHolder holder, int position) {
        // Dispatch goes by the holder's view type, which matches the holder class built in
        // onCreateHolder for the same number.
        switch (holder.getItemViewType()) {
            case 0:
                ((TitleViewHolder) holder).bindTitle();
                break;
            case 1:
                ((WeatherViewHolder) holder).bindWeather(gifts);
                break;
            case 2:
                ((TextViewHolder) holder).bindText();
                break;
            case 3:
                ((AppIconViewHolder) holder).bindItem(getItem(position));
                break;
            case 4:
                ((AdViewHolder) holder).bindAd();
                break;
            case 5:
                ((TemperatureViewHolder) holder).bindTemperature(cityName, temperature);
                break;
            case 6:
                ((ScaledTextViewHolder) holder).bindEmpty();
            default:
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Each type has its own layout. Type 3 and any unlisted type fall through to the icon
        // tile, and the ad and icon layouts come from overridable methods.
        if (viewType == 0) {
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.browser_item_home_title, parent, false), itemListener);
        } else if (viewType == 1) {
            return new WeatherViewHolder(LayoutInflater.from(context).inflate(R.layout.browser_item_home_weather, parent, false), itemListener);
        } else if (viewType == 2) {
            return new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.browser_item_home_text, parent, false), itemListener);
        } else if (viewType == 5) {
            return new TemperatureViewHolder(LayoutInflater.from(context).inflate(R.layout.browser_item_home_temperature, parent, false), itemListener);
        } else if (viewType == 4) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false), itemListener);
        } else if (viewType == 6) {
            return new ScaledTextViewHolder(LayoutInflater.from(context).inflate(R.layout.browser_item_home_text_empty, parent, false), itemListener);
        }
        return new AppIconViewHolder(LayoutInflater.from(context).inflate(getDefaultLayoutId(), parent, false), itemListener);
    }

    @Override
    public int getViewType(int position) {
        // onCreateHolder and onBind both switch on the number this returns.
        return BrowserUtils2.getHomeItemSpan(this, position, getItem(position));
    }

    /**
     * Subclasses can override these two methods to swap the ad and icon tile layouts.
     */
    protected int getItemLayoutId() {
        return R.layout.browser_item_ad_grid;
    }

    protected int getDefaultLayoutId() {
        return R.layout.browser_item_app_grid;
    }

    /**
     * Holders receive this at creation, so a later call reaches only holders created afterwards.
     */
    public void setItemListener(ItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setClickListener(final ItemClickListener clickListener) {
        // Adapts an ItemClickListener: a click maps to onItemClick, a long click maps to its
        // onItemTouch, and raw touch events are never consumed.
        setItemListener(new ItemEventListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                clickListener.onItemClick((BaseViewHolder) holder, position);
            }

            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
                return clickListener.onItemTouch((BaseViewHolder) holder, position);
            }

            @Override
            public boolean onItemTouch(RecyclerView.ViewHolder holder, View v, int position, MotionEvent event) {
                return false;
            }
        });
    }

    public List<HomePageItem> getItems() {
        return items;
    }

    public void setItems(List<HomePageItem> list) {
        // Copies into the base adapter's own list, so later changes to the caller's list don't
        // show. A null list leaves the grid empty. The whole grid then redraws.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void updateItem(HomePageItem item) {
        // indexOf goes by equals and finds the first match. An item not in the list triggers
        // nothing.
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void removeItem(HomePageItem item) {
        // No notify call is made here, so the grid shows the removal only after a later notify or
        // setItems.
        items.remove(item);
    }

    public static class TitleViewHolder extends BaseViewHolder {
        private final TextView titleView;
        private final TextView actionView;

        public TitleViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            titleView = itemView.findViewById(R.id.home_gridview_title);
            actionView = itemView.findViewById(R.id.futransea_gridview_date);
        }

        /**
         * Re-themes on each bind, because a recycled row may have been drawn under the other mode.
         */
        void bindTitle() {
            ThemeManager.getInstance().applyViewTheme(itemView);
            actionView.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.item_menu_show_list_del_night : R.drawable.item_menu_show_list_del);
        }
    }

    public static class WeatherViewHolder extends BaseViewHolder {
        private final AppCompatImageView iconView;
        private final TextView nameView;
        private final TextView dateView;

        public WeatherViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            iconView = itemView.findViewById(R.id.home_gridview_element2_image);
            nameView = itemView.findViewById(R.id.home_gridview_element2_name);
            dateView = itemView.findViewById(R.id.home_gridview_element2_date);
        }

        @SuppressLint("SetTextI18n")
        void bindWeather(List<GiftEntity> gifts) {
            ThemeManager.getInstance().applyViewTheme(itemView);
            dateView.setBackgroundResource(BrowserUtils.getThemeIconRes());
            // With no gifts, the icon and name are left as they were.
            if (gifts == null || gifts.size() == 0) {
                return;
            }
            // Only the first gift's icon is used, and the night or day drawable is passed to the
            // loader along with the URL.
            FaviconUtil.loadIcon(iconView, gifts.get(0).getIconUrl(), ThemeManager.getInstance().loadNightMode() ? R.drawable.item_home_weather_night : R.drawable.item_home_weather);
            nameView.setText("Weather");
        }
    }

    public static class TextViewHolder extends BaseViewHolder {
        private final TextView labelView;
        private final TextView valueView;

        public TextViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            labelView = itemView.findViewById(R.id.futranseatxt2_title);
            valueView = itemView.findViewById(R.id.futranseatxt2_date);
        }

        void bindText() {
            ThemeManager.getInstance().applyViewTheme(itemView);
            valueView.setBackgroundResource(BrowserUtils.getThemeIconRes());
        }
    }

    public static class TemperatureViewHolder extends BaseViewHolder {
        private final AppCompatImageView iconView;
        private final TextView titleView;
        private final TextView temperatureView;

        public TemperatureViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            iconView = itemView.findViewById(R.id.home_gridview_ele5_image);
            titleView = itemView.findViewById(R.id.home_gridview_ele5_title);
            temperatureView = itemView.findViewById(R.id.home_gridview_ele5_date);
        }

        @SuppressLint("SetTextI18n")
        void bindTemperature(String cityName, String temperature) {
            ThemeManager.getInstance().applyViewTheme(itemView);
            // A missing city or temperature switches the tile to its icon-and-label form with an
            // empty value. With both present, a temperature of "21" is shown as 21° in bold.
            if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(temperature)) {
                iconView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.delete_ad);
                temperatureView.setText("");
                return;
            }
            iconView.setVisibility(View.GONE);
            titleView.setText(cityName);
            temperatureView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            temperatureView.setText(temperature + "\u00B0");
        }
    }

    public static class AdViewHolder extends BaseViewHolder {
        private final AppCompatImageView adImage;
        private final TextView adLabel;
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                itemView.setVisibility(View.INVISIBLE);
            }
        };

        public AdViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            adImage = itemView.findViewById(R.id.home_gridview_ele5_image);
            adLabel = itemView.findViewById(R.id.home_gridview_ele5_title);
        }

        void bindAd() {
            ThemeManager.getInstance().applyViewTheme(itemView);
            // Modes 2 and 3 hide the tile, while 0, 4 and 5 leave visibility alone. All five then
            // set the night or day ad image; any other mode returns before that.
            switch (ModeUtils.getCurrentMode()) {
                case 0:
                    break;
                case 5:
                    break;
                case 2:
                    itemView.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    break;
                case 3:
                    itemView.setVisibility(View.INVISIBLE);
                    itemView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    // Other modes leave the ad background untouched
                    return;
            }
            adImage.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.item_home_ad_night : R.drawable.item_home_ad);
        }
    }

    public static class ScaledTextViewHolder extends BaseViewHolder {
        private final TextView textView;

        public ScaledTextViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            textView = itemView.findViewById(R.id.home_gridview_ele5_title);
            // The scale is read once, when the holder is created: a text size of 150 gives 1.5,
            // which gives 18sp.
            setTextScale(WebViewManager.getInstance().getTextSize()  / 100f);
        }

        void bindEmpty() {
            ThemeManager.getInstance().applyViewTheme(itemView);
        }

        public void setTextScale(float textScale) {
            // The size is truncated to whole sp: a scale of 1.1 gives 13.2, which is set as 13.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (12.0f * textScale));
        }
    }

    public static class AppIconViewHolder extends BaseViewHolder implements com.bumptech.glide.request.RequestListener<Drawable> {
        private final ImageView imageView;
        private final TextView initialView;
        private final TextView nameView;
        private HomePageItem item;

        public AppIconViewHolder(View itemView, ItemEventListener itemEventListener) {
            super(itemView, itemEventListener);
            BrowserUtils2.setRippleBackground(getContext(), itemView);
            imageView = itemView.findViewById(R.id.home_gridview_ele5_image);
            initialView = itemView.findViewById(R.id.home_gridview_ele5_text_view);
            nameView = itemView.findViewById(R.id.home_gridview_ele5_title);
        }

        @Override
        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
            // The first letter of the title stands in for the missing icon.
            initialView.setText(item != null ? item.getTitle().substring(0, 1) : "");
            if (item == null) {
                return false;
            }
            // The colour index comes from the combined length. Title "News" plus image URL "a.png"
            // gives 9, and 9 % 5 = 4, the last colour. A null URL adds the four characters of
            // "null".
            int index = (item.getTitle() + item.getImageUrl()).length() % avatarColors.length;
            imageView.setBackgroundColor(avatarColors[index]);
            // Returning false lets Glide go on to handle the failure on the target as usual.
            return false;
        }

        void bindItem(HomePageItem item) {
            // Stored first so that the load callbacks, which may run later, read this item.
            this.item = item;
            ThemeManager.getInstance().applyViewTheme(itemView);
            // A null item stops after theming, leaving the icon and name from any earlier bind.
            if (this.item == null) {
                return;
            }
            // FaviconUtil resolves the icon source from the asset, image and page URLs, and this
            // holder listens for the load result.
            String iconPath = FaviconUtil.resolveFaviconWithFallback(item.getAssertUrl(), item.getImageUrl(), item.getUrl());
            FaviconUtil.loadIconWithListener(imageView, iconPath, this);
            nameView.setText(item.getTitle());
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource request, boolean isFirstResource) {
            // Clears the fallback letter and colour that a recycled holder may still show from a
            // failed load. Returning false lets Glide set the drawable.
            initialView.setText("");
            imageView.setBackgroundColor(Color.TRANSPARENT);
            return false;
        }
    }
}
