/*
 * Builds and shows a themed popup list of menu items beside an anchor view, and subclasses choose
 * the items, the placement and the animation. show reads the list from getItems, wraps it in the
 * inner adapter, sizes the window from the measured titles, and places it either as a drop-down or
 * at a computed screen position. A row tap goes through onItemClick to the ActionListener, which
 * then closes the window. The layout is inflated once in the constructor and reused on every show.
 * A configuration change dismisses the menu and shows it again at the last anchor.
 */
package actionmenu;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import res.StyleRes;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorTextView;
import com.lb.library.configuration.ConfigurationLinearLayout;

import java.util.Iterator;
import java.util.List;

import theme.ThemeManager;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.RegionUtil;
import util.ScreenUtils;
import util.ViewUtils;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Subclasses override getItems or getMenuItems and any of the placement hooks. show is final, so
 * the order of its setup steps is fixed here.
 */
public abstract class ActionMenu extends DismissListener implements AdapterView.OnItemClickListener {
    /**
     * Set on every show call, then read by retryShow and by onItemClick, which passes it to the
     * listener.
     */
    protected View anchorView;

    private final ActionListener itemClickListener;

    /**
     * Only subclass constructors assign it, and this class never reads it; the subclasses'
     * getItems use it first when it is non-null.
     */
    protected MenuProvider dataProvider;

    protected ListView listView;

    /**
     * Applied only when a row view is first inflated, so recycled rows keep the typeface they were
     * created with.
     */
    protected boolean boldText;

    protected ConfigurationLinearLayout configLayout;

    /**
     * No method assigns it after construction, so every row's icons and title are created with
     * colour enabled.
     */
    private boolean colorEnabled = true;

    public ActionMenu(BaseActivity activity, ActionListener actionListener) {
        super(activity);
        this.itemClickListener = actionListener;
        // Inflates the menu layout once; the same view tree becomes the popup content on every
        // show, and its list view and configuration listener are wired here.
        this.configLayout = (ConfigurationLinearLayout) activity.getLayoutInflater().inflate(StringIds.h5, null);
        this.listView = this.configLayout.findViewById(IdRes.rb);
        this.configLayout.setOnConfigurationChangeListener(this::onConfigurationChanged);
    }

    /**
     * Static accessor that lets the inner adapter read the private flag.
     */
    static boolean isColorEnabled(ActionMenu menu) {
        return menu.colorEnabled;
    }

    /**
     * Returns how far to pull a drop-down back up when it would run off the screen bottom. For
     * example, an anchor at y 1800 that is 100 px tall, with 4 rows of 144 px (576), totals 2476;
     * on a 2340 px screen it returns 676, and show uses that as a negative y offset, so the menu
     * ends above the anchor.
     */
    private int computeDropDownOffset(View view, int count) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int height = view.getHeight();
        int screenHeight = ScreenUtils.getScreenHeight(view.getContext());
        int itemsHeight = getItemsHeight(count);
        if (location[1] + height + itemsHeight > screenHeight)
            return height + itemsHeight;
        return 0;
    }

    /**
     * Dismisses and then shows again at the stored anchor; if show throws, the menu is only
     * dismissed.
     */
    private void retryShow() {
        try {
            onDismiss();
            show(this.anchorView);
            return;
        } catch (Exception exception) {
            onDismiss();
            return;
        }
    }

    // Shows the menu again shortly after a configuration change so it is laid out anew.
    private void onConfigurationChanged(Configuration configuration) {
        // The 300 ms delay makes retryShow run later on the layout's thread rather than inside the
        // configuration callback itself.
        this.configLayout.postDelayed(this::retryShow, 300L);
    }

    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getTheme().getBackgroundDrawable();
    }

    /**
     * The x shift handed to showAtLocation or showAsDropDown; the dimension is truncated to whole
     * pixels.
     */
    protected int getHorizontalOffset() {
        return (int) this.activity.getResources().getDimension(DimenRes.f);
    }

    /**
     * Uses START for right-to-left locales and END otherwise; the x offset counts from the edge
     * that gravity selects.
     */
    protected int getGravity() {
        if (RegionUtil.isRtl(this.activity))
            return Gravity.TOP | Gravity.START;
        return Gravity.TOP | Gravity.END;
    }

    /**
     * Assumes a fixed 48dp row; for example, 5 items at density 3.0 give 5 × 144 = 720 px.
     */
    protected int getItemsHeight(int count) {
        return count * DensityUtils.dpToPx(this.activity, 48.0F);
    }

    /**
     * Ignores the anchor's x and puts the menu top just above the anchor's bottom edge: 8 raw
     * pixels higher in portrait, 5dp higher in landscape.
     */
    protected int[] computeAnchorLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        location[0] = 0;
        if (!ScreenUtils.isLandscape(this.activity)) {
            location[1] = view.getHeight() + location[1] - 8;
            return location;
        }
        location[1] = view.getHeight() + location[1] - DensityUtils.dpToPx(this.activity, 5.0F);
        return location;
    }

    /**
     * Lower bound for measureWidth; 196dp is 588 px at density 3.0.
     */
    protected int getMinWidth() {
        return DensityUtils.dpToPx(this.activity, 196.0F);
    }

    /**
     * Hook for subclasses; the default delegates to getMenuItems, so either method can supply the
     * list.
     */
    protected List<MenuItem2> getItems() {
        return getMenuItems();
    }

    /** (gallery-app) The name CustomSpinner's menu gives its list under. */
    protected List<MenuItem2> getMenuItems() {
        // Returns a fresh empty list, so a menu that overrides neither hook shows an empty window;
        // show stops early only on null.
        return new java.util.ArrayList<>();
    }

    /**
     * An empty or null title falls back to the string resource named by the item's menu id.
     */
    protected String getItemTitle(MenuItem2 item) {
        if (!TextUtils.isEmpty(item.getTitle()))
            return item.getTitle();
        return this.activity.getString(item.getMenuId());
    }

    /**
     * Width is the widest 16sp title plus fixed padding, clamped between getMinWidth and 80% of
     * the screen width.
     */
    protected int measureWidth(List<MenuItem2> items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtils.spToPx(this.activity, 16.0F));
        float maxWidth = 0.0F;
        Iterator<MenuItem2> iterator = items.iterator();
        MenuItem2 item;
        float textWidth;
        while (iterator.hasNext()) {
            item = iterator.next();
            textWidth = paint.measureText(getItemTitle(item));
            // Checked and hidden rows show an extra icon, so 32dp is reserved for it.
            if (item.isChecked() || item.isHidden())
                textWidth += DensityUtils.dpToPx(this.activity, 32.0F);
            maxWidth = Math.max(maxWidth, textWidth);
        }
        maxWidth += DensityUtils.dpToPx(this.activity, 64.0F);
        // Example at density 3.0 on a 1080 px screen: a checked 200 px title gives 200 + 96 + 192
        // = 488; max(588, 488) = 588; min(864, 588) = 588.
        return Math.min(ScreenUtils.getScreenWidth(this.activity) * 8 / 10, Math.max(getMinWidth(), (int) maxWidth));
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem2 item = ((ListAdapter) parent.getAdapter()).getItem(position);
        // Locked items, non-visible items, or a missing listener make the tap do nothing and leave
        // the menu open.
        if (!item.isLocked() && item.isVisible() && this.itemClickListener != null) {
            this.itemClickListener.onItemSelected(item, this.anchorView);
            try {
                // Dismissing also runs DismissListener.onDismiss through the window's registered
                // listener; an exception here is ignored because the action has already run.
                this.popupWindow.dismiss();
                return;
            } catch (Exception exception) {
                return;
            }
        }
    }

    protected int getAnimationStyle() {
        return StyleRes.g;
    }

    protected boolean isDropDownMode() {
        return false;
    }

    public final void show(View view) {
        this.anchorView = view;
        // A null list shows nothing, although the anchor has already been recorded.
        List<MenuItem2> list = getItems();
        if (list == null)
            return;
        // A new adapter is built on each show, so the rows reflect the list returned at this
        // moment.
        this.listView.setAdapter(new ListAdapter(list));
        this.listView.setOnItemClickListener(this);
        this.popupWindow.setContentView(this.configLayout);
        this.popupWindow.setWidth(measureWidth(list));
        // The height follows the rows.
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(getBackgroundDrawable());
        this.popupWindow.setAnimationStyle(getAnimationStyle());
        // Drop-down mode places the menu under the anchor, or lifts it when computeDropDownOffset
        // detects overflow. Otherwise absolute placement uses computeAnchorLocation and
        // getGravity.
        if (isDropDownMode()) {
            this.popupWindow.showAsDropDown(this.anchorView, getHorizontalOffset(), -computeDropDownOffset(this.anchorView, list.size()));
        } else {
            int[] location = computeAnchorLocation(this.anchorView);
            this.popupWindow.showAtLocation(this.anchorView, getGravity(), location[0] + getHorizontalOffset(), location[1]);
        }
        // Registers this menu with the activity once the window is on screen.
        this.activity.setDismissCallback(this);
    }

    /** Told which menu item was picked; screens implement it under one of these names. */
    public static interface ActionListener {
        /**
         * The menu calls onItemSelected, and each default forwards to the next name down to
         * onActionClick, which does nothing. Overriding any one link receives the tap; overriding
         * none ignores it.
         */
        default void onItemSelected(MenuItem2 item, View anchor) {
            onMenuItemClick(item, anchor);
        }

        default void onMenuItemClick(MenuItem2 item, View anchor) {
            onItemClick(item, anchor);
        }

        default void onItemClick(MenuItem2 item, View anchor) {
            onActionClick(item, anchor);
        }

        default void onActionClick(MenuItem2 item, View anchor) {
        }
    }

    /**
     * Adapter over the list captured at show time; each row id is its position.
     */
    private class ListAdapter extends BaseAdapter {
        private final List<MenuItem2> items;

        ListAdapter(List<MenuItem2> items) {
            this.items = items;
        }

        /**
         * Picks a background by row position: one resource for a lone row and others for first,
         * last and middle rows. A null list gets a solid colour drawable instead.
         */
        private Drawable getItemDrawable(int position) {
            if (this.items != null) {
                if (this.items.size() == 1)
                    return ContextCompat.getDrawable(ActionMenu.this.activity, DrawableRes.k4);
                if (position == 0)
                    return ContextCompat.getDrawable(ActionMenu.this.activity, DrawableRes.l4);
                if (position == this.items.size() - 1)
                    return ContextCompat.getDrawable(ActionMenu.this.activity, DrawableRes.i4);
                return ContextCompat.getDrawable(ActionMenu.this.activity, DrawableRes.j4);
            }
            return DrawableUtils.createSolidDrawable(0, ActionMenu.this.activity.getResources().getColor(ColorRes.r));
        }

        public MenuItem2 getItem(int position) {
            return this.items.get(position);
        }

        public int getCount() {
            if (this.items == null)
                return 0;
            return this.items.size();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only new views are inflated and given a holder tag; recycled views reuse theirs, so the
         * colour flags and bold typeface are set once per view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            if (convertView == null) {
                convertView = ActionMenu.this.activity.getLayoutInflater().inflate(StringIds.i5, parent, false);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.rightIcon = convertView.findViewById(IdRes.f7);
                itemViewHolder.rightIcon.setColorEnabled(ActionMenu.isColorEnabled(ActionMenu.this));
                itemViewHolder.titleView = convertView.findViewById(IdRes.Q6);
                itemViewHolder.titleView.setColorEnabled(ActionMenu.isColorEnabled(ActionMenu.this));
                if (ActionMenu.this.boldText)
                    itemViewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemViewHolder.checkIcon = convertView.findViewById(IdRes.i7);
                itemViewHolder.leftIcon = convertView.findViewById(IdRes.j7);
                itemViewHolder.leftIcon.setColorEnabled(ActionMenu.isColorEnabled(ActionMenu.this));
                itemViewHolder.endIcon = convertView.findViewById(IdRes.k7);
                itemViewHolder.endIcon.setColorEnabled(ActionMenu.isColorEnabled(ActionMenu.this));
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            MenuItem2 item = getItem(position);
            // States are checked in this order: hidden shows the check icon, checked shows the
            // left icon, locked dims the title and shrinks it to 14sp with no background, and
            // anything else is plain. Each branch resets both icons and the title alpha and size
            // because views are recycled.
            if (item.isHidden()) {
                itemViewHolder.titleView.setAlpha(1.0F);
                itemViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                itemViewHolder.checkIcon.setVisibility(View.VISIBLE);
                itemViewHolder.leftIcon.setVisibility(View.GONE);
                ViewUtils.setBackground(convertView, getItemDrawable(position));
            } else if (item.isChecked()) {
                itemViewHolder.titleView.setAlpha(1.0F);
                itemViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                itemViewHolder.checkIcon.setVisibility(View.GONE);
                itemViewHolder.leftIcon.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(convertView, getItemDrawable(position));
            } else if (item.isLocked()) {
                itemViewHolder.checkIcon.setVisibility(View.GONE);
                itemViewHolder.leftIcon.setVisibility(View.GONE);
                itemViewHolder.titleView.setAlpha(0.5F);
                itemViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                ViewUtils.setBackground(convertView, null);
            } else {
                itemViewHolder.checkIcon.setVisibility(View.GONE);
                itemViewHolder.leftIcon.setVisibility(View.GONE);
                itemViewHolder.titleView.setAlpha(1.0F);
                itemViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                ViewUtils.setBackground(convertView, getItemDrawable(position));
            }
            itemViewHolder.titleView.setText(ActionMenu.this.getItemTitle(item));
            // A resource id of 0 means no icon. Otherwise selected items show it in the right slot
            // and other items in the end slot, never both.
            if (item.getResId() != 0) {
                if (item.isSelected()) {
                    itemViewHolder.rightIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.rightIcon.setImageResource(item.getResId());
                    itemViewHolder.endIcon.setVisibility(View.GONE);
                } else {
                    itemViewHolder.rightIcon.setVisibility(View.GONE);
                    itemViewHolder.endIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.endIcon.setImageResource(item.getResId());
                }
            } else {
                itemViewHolder.rightIcon.setVisibility(View.GONE);
                itemViewHolder.endIcon.setVisibility(View.GONE);
            }
            // Non-visible items are dimmed after the state branch and override its title alpha;
            // visible items keep the title alpha that branch set.
            if (!item.isVisible()) {
                itemViewHolder.titleView.setAlpha(0.5F);
                itemViewHolder.checkIcon.setAlpha(0.5F);
                itemViewHolder.rightIcon.setAlpha(0.5F);
                itemViewHolder.endIcon.setAlpha(0.5F);
            } else {
                itemViewHolder.checkIcon.setAlpha(1.0F);
                itemViewHolder.rightIcon.setAlpha(1.0F);
                itemViewHolder.endIcon.setAlpha(1.0F);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views on the row's tag so getView skips repeated lookups.
     */
    private static class ItemViewHolder {
        ColorTextView titleView;

        ImageView checkIcon;

        ColorImageView endIcon;

        ColorImageView leftIcon;

        ColorImageView rightIcon;

        private ItemViewHolder() {
        }
    }
}
