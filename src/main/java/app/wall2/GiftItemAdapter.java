/*
 * Feeds a grid from a list of gift entries, reusing each inflated row through a holder stored as
 * the view's tag. Clicking a row hides its badge, bumps and logs the gift's open count, and saves
 * the updated entry on an IO thread. It then opens the gift's link and shows a toast when openUrl
 * reports failure.
 */
package app.wall2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import app.res.LayoutIds;
import resources.ResourceIds;
import app.res.StringIds;
import resources.TagKeys;

import app.concurrent.ThreadPools;
import app.prinolia.AppWallAnalytics;

import appwall.bitmap.AppWallBitmapLoader;

import data.GiftDatabase;

import security.GiftTable;

import util.ActionHelper;

import resolver.ImageUrlResolver;

public class GiftItemAdapter extends BaseAdapter {
    /**
     * Null until setGifts is called: getCount reports 0 then, but getItem needs a list.
     */
    private List<GiftEntity> gifts;
    private Activity activity;

    public GiftItemAdapter(Activity activity) {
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
        return gifts == null ? 0 : gifts.size();
    }

    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setGifts calls.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GiftItemHolder holder;
        // A new row gets a holder once, and a recycled row reuses its holder. bind then overwrites
        // every field and the badge state, so nothing from the row's old position remains.
        if (convertView == null) {
            View itemView = activity.getLayoutInflater().inflate(LayoutIds.gift_grid_item, null);
            holder = new GiftItemHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (GiftItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position), position);
        return holder.itemView;
    }

    public class GiftItemHolder implements View.OnClickListener {

        public View itemView;
        public TextView nameView;
        public ImageView iconView, badgeView;
        public int position;
        public GiftEntity gift;

        public GiftItemHolder(View itemView) {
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
            // getIndex() of 2 or less uses the hot icon, otherwise the new icon. Whether it shows at all
            // is decided separately by shouldShowBadge.
            badgeView.setImageResource(gift.getIndex() <= 2 ? ResourceIds.gift_badge_hot : ResourceIds.gift_badge_new);
            badgeView.setVisibility(ImageUrlResolver.shouldShowBadge(gift) ? View.VISIBLE : View.GONE);
            AppWallBitmapLoader.display(iconView, gift.getIconPath());
        }

        public void onClick(View view) {
            badgeView.setVisibility(View.GONE);
            // The count rises on the in-memory object, and that same object is written by the task
            // below.
            gift.setOpenCount(gift.getOpenCount() + 1);
            AppWallAnalytics.logEvent(activity, gift.getTitle(),
                    gift.getIndex());
            // Captured so the background write saves this click's gift even if the holder is
            // rebound to another row before the task runs.
            final GiftEntity clickedGift = gift;
            ThreadPools.getIoExecutor().execute(new Runnable() {
                public void run() {
                    GiftDatabase.getInstance()
                            .update(clickedGift, new GiftTable());
                }
            });
            // open url
            String url = gift.getLink();
            if (!ActionHelper.openUrl(activity, url)) {
                Toast.makeText(activity, StringIds.gift_open_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
