/*
 * Grid adapter for gift entries, like GiftItemAdapter, but the badge comes from a two-flag lookup.
 * A click hands the gift to AppWallManager rather than opening a link itself. Rows are reused
 * through a holder kept as the view tag.
 */
package app.wall2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import app.res.LayoutIds;
import resources.ResourceIds;
import resources.TagKeys;

import app.wall.AppWallManager;

import appwall.bitmap.AppWallBitmapLoader;

import util.ListUtils;

import resolver.ImageUrlResolver;

public class GiftSimpleAdapter extends BaseAdapter {
    private List<GiftEntity> gifts;
    private Activity activity;

    public GiftSimpleAdapter(Activity activity) {
        this.activity = activity;
    }

    public GiftEntity getItem(int position) {
        return gifts.get(position);
    }

    public void setGifts(List<GiftEntity> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    public int getCount() {
        return ListUtils.size(gifts);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GiftSimpleHolder holder;
        // Each new row gets one holder stored in its tag, and recycled rows fetch it back. bind
        // rewrites every field, including badge visibility.
        if (convertView == null) {
            View itemView = activity.getLayoutInflater().inflate(LayoutIds.gift_grid_item, null);
            holder = new GiftSimpleHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (GiftSimpleHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return holder.itemView;
    }

    public class GiftSimpleHolder implements View.OnClickListener {

        public View itemView;
        public TextView nameView;
        public ImageView iconView, badgeView;
        public int position;
        public GiftEntity gift;

        public GiftSimpleHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(TagKeys.gift_icon);
            nameView = itemView.findViewById(TagKeys.gift_name);
            badgeView = itemView.findViewById(TagKeys.gift_badge);
            itemView.setOnClickListener(this);
        }

        public void bind(GiftEntity gift, int position) {
            this.gift = gift;
            this.position = position;
            nameView.setText(gift.getTitle());

            boolean[] newStamps = ImageUrlResolver.getBadgeStates(gift);
            // The first flag wins: hot when entry 0 is true, else new when entry 1 is true, else
            // no badge, and entry 1 is read only when entry 0 is false. For example, {true, true}
            // shows hot, {false, true} shows new and {false, false} hides the badge.
            if (newStamps[0]) {
                badgeView.setImageResource(ResourceIds.gift_badge_hot);
                badgeView.setVisibility(View.VISIBLE);
            } else if (newStamps[1]) {
                badgeView.setImageResource(ResourceIds.gift_badge_new);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            AppWallBitmapLoader.display(iconView, gift.getIconPath());
        }

        @Override
        public void onClick(View view) {
            // Hides the badge on this row, then leaves showing the gift itself to AppWallManager.
            badgeView.setVisibility(View.GONE);
            AppWallManager.getInstance().showGift(gift);
        }
    }
}
