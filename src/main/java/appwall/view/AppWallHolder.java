/*
 * Binds an existing AppWallLayout's icon, title, description and tag views to one GiftEntity,
 * falling back to AnimParams defaults while no gift is set. The constructor looks the views up
 * once and then sets a null gift so the defaults show at once; setGiftEntity refreshes all four
 * views, and openGift uses whichever gift is set at call time.
 */
package appwall.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.game.GameListActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import resources.ResourceIds;
import resources.TagKeys;

import appwall.bitmap.AppWallBitmapLoader;
import resolver.ImageUrlResolver;
import app.wall.AppWallManager;

public class AppWallHolder {

    private AppWallLayout layout;
    private AnimParams animParams;
    private GiftEntity gift;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private ImageView tagView;

    public AppWallHolder(AppWallLayout layout, AnimParams animParams) {
        this.layout = layout;
        this.animParams = animParams;
        bindViews();
        setGiftEntity(null);
    }

    /**
     * 绑定
     */
    private void bindViews() {
        // Lookups search the layout's hierarchy; a missing id leaves the field null and the
        // matching update method then does nothing.
        this.iconView = (ImageView) layout.findViewById(TagKeys.icon);
        this.titleView = (TextView) layout.findViewById(TagKeys.title);
        this.descView = (TextView) layout.findViewById(TagKeys.description);
        this.tagView = (ImageView) layout.findViewById(TagKeys.tag);
    }

    /**
     * 更新图标显示
     */
    private void updateIcon() {
        if (iconView != null) {
            AppWallBitmapLoader.displayWithPlaceholder(iconView, gift == null ? null : gift.getIconPath(), animParams.getDefaultIcon());
        }
    }

    /**
     * 更新描述
     */
    private void updateDesc() {
        if (descView != null) {
            descView.setText(gift == null ? animParams.getDefaultDescription() : gift.getDescription());
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        if (titleView != null) {
            titleView.setText(gift == null ? animParams.getDefaultTitle() : gift.getTitle());
        }
    }

    /**
     * 更新标签
     */
    private void updateTag() {
        if (tagView != null) {
            boolean handled = false;
            if (gift != null) {
                // The primary tag takes precedence over the secondary; with neither flag, or no
                // gift, the tag is hidden with GONE.
                boolean[] tags = ImageUrlResolver.getTagFlags(gift);
                if (tags[0]) {
                    tagView.setImageResource(ResourceIds.tagPrimary);
                    tagView.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (tags[1]) {
                    tagView.setImageResource(ResourceIds.tagSecondary);
                    tagView.setVisibility(View.VISIBLE);
                    handled = true;
                }
            }

            if (!handled) {
                tagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 返回礼物
     */
    public GiftEntity getGiftEntity() {
        return gift;
    }

    /**
     * 打开礼物
     */
    public void openGift() {

        Context context = layout.getContext();
        GiftEntity gift = this.gift;
        // The game list is started on every call; the click is reported only when a gift is set.
        GameListActivity.start(context);
        if (gift == null) {
            return;
        }
        AppWallManager.getInstance().onGiftClicked(gift);
    }

    /**
     * 设置礼物
     */
    public void setGiftEntity(GiftEntity otherGift) {
        // Setting the same gift instance again skips the redraw; null is never skipped, so
        // clearing always restores the defaults.
        if (otherGift != null && this.gift == otherGift) {
            return;
        }
        this.gift = otherGift;
        updateIcon();
        updateTitle();
        updateDesc();
        updateTag();
    }
}
