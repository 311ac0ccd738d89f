/*
 * Inflates one child view from the AnimParams layout into a parent ViewGroup and keeps that
 * child's icon, title, description and tag in step with one GiftEntity. The constructor inflates
 * first and then sets a null gift, so a new child shows the AnimParams defaults until a real gift
 * arrives. setGiftEntity is the only path that refreshes the views, and each update helper skips a
 * view the layout lacks. performActions turns a bit mask into opening the gift, starting the game
 * list or reporting a click, using the gift set at call time.
 */
package appwall.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.game.GameListActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import resources.ResourceIds;
import resources.TagKeys;

import launcher.GiftLauncher;

import appwall.bitmap.AppWallBitmapLoader;
import appwall.util.DebugFlags;
import resolver.ImageUrlResolver;
import app.wall.AppWallManager;

public class AnimChildHolder {

    private ViewGroup parent;
    private AnimParams animParams;

    private View childView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private ImageView tagView;
    /**
     * Position of this child in parent at inflation time; later additions or removals in parent do
     * not update it.
     */
    private int childIndex;

    private GiftEntity gift;

    public AnimChildHolder(ViewGroup parent, AnimParams animParams) {
        this.parent = parent;
        this.animParams = animParams;
        inflateChild();
        setGiftEntity(null);
    }

    /**
     * 创建一个子元素
     */
    private void inflateChild() {
        // With parent as root, the inflated layout is added to parent, so the new child is taken
        // as the last child in the next two lines.
        View.inflate(parent.getContext(), animParams.getLayoutId(), parent);
        this.childIndex = parent.getChildCount() - 1;
        this.childView = parent.getChildAt(this.childIndex);
        // Any of these lookups may return null when the layout lacks that id; each update method
        // checks for that before touching the view.
        iconView = (ImageView) childView.findViewById(TagKeys.icon);
        titleView = (TextView) childView.findViewById(TagKeys.title);
        descView = (TextView) childView.findViewById(TagKeys.description);
        tagView = (ImageView) childView.findViewById(TagKeys.tag);

        if (DebugFlags.isEnabled()) {
            Log.e("AnimChildHolder", "createChildView:" + parent.getChildCount());
        }
    }

    /**
     * 更新图标显示
     */
    private void updateIcon() {
        if (iconView != null) {
            // With no gift a null path is passed, so the loader shows the default icon from
            // AnimParams.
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
                // The first flag wins over the second: both true shows the primary tag; neither
                // flag, or no gift, hides the tag with GONE.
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
     * 移除动画
     */
    public void clearAnimation() {
        childView.clearAnimation();
    }

    /**
     * 返回设置的礼物
     */
    public GiftEntity getGiftEntity() {
        return gift;
    }

    /**
     * 子元素索引
     */
    public int getChildIndex() {
        return childIndex;
    }

    /**
     * 处理动作
     */
    public void performActions(int actions) {
        Context context = parent.getContext();
        GiftEntity gift = this.gift;
        boolean start = false;
        // Bits are tested independently, so one call can run several actions; for example actions
        // 3 with a gift marks its state, opens it and also starts the game list.
        if ((actions & 1) == 1 && gift != null) {
            AppWallManager.getInstance().getGiftStateManager().setGiftState(gift, true);

            GiftLauncher.open(context, gift, null);
            start = true;
        }

        if ((actions & 2) == 2) {
            GameListActivity.start(context);
            start = true;
        }

        if ((actions & 4) == 4 && gift != null) {
            AppWallManager.getInstance().onGiftClicked(gift);
            start = true;
        }

        // Fallback when nothing ran, such as actions 0, or actions 5 while gift is null: the game
        // list is started anyway.
        if (!start) {
            GameListActivity.start(context);
        }
    }

    /**
     * 设置礼物实体
     */
    public void setGiftEntity(GiftEntity otherGift) {

        if (DebugFlags.isEnabled()) {
            Log.e("AnimChildHolder", "setGiftEntity:" + getChildIndex() + " title:" + (otherGift == null ? "null" : otherGift.getTitle()));
        }

        // Only the same non-null instance is skipped; null always refreshes, which resets every
        // view to the defaults.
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
