/*
 * Provides the standard list presentation for item sheets: a title bar in the header, a vertical
 * RecyclerView whose rows come from buildItems, and tag-based theming for titles, dividers, icons
 * and selection boxes. setupList builds the entry list once and hands it to ItemAdapter. The
 * adapter creates an ItemHolder for each row; the holder themes its row when created and passes
 * clicks to onItemClick together with the entry it last bound. ColoredItemEntry adds custom text,
 * a check icon and selected and enabled flags to a row. The sheet opens collapsed, with a peek
 * height taken from the screen size.
 */
package app.sheet;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.Arrays;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.ColorUtils;
import util.ScreenUtils;
import util.ViewUtils;

public abstract class TintedItemSheet extends ItemSheet {
    @Override
    public final int getNavigationBarColor() {
        return ThemeManager.getInstance().getCurrentTheme().getNavigationBarColor();
    }


    @Override
    protected float[] getCornerRadii() {
        float[] r = new float[8];
        // Only the first four of the eight radius values are set to 20dp; the other four stay 0.
        Arrays.fill(r, 0, 4, DensityUtils.dp2px(hostActivity, 20));
        return r;
    }
    
    @Override
    protected void onSetupBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean landscape, boolean wcl) {
        // The sheet starts collapsed, so the peek height set below decides how much of it shows at
        // first.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        int peek = 0;
        if (landscape) {
            // Landscape uses 68% of the window height and portrait uses 80% of the screen height,
            // with the fraction cut off by the int cast; a 2000px-tall portrait screen gives a
            // peek of 1600.
            peek = (int) (ScreenUtils.getWindowHeight(hostActivity) * .68f);
        } else {
            peek = (int) (ScreenUtils.getScreenHeight(hostActivity) * .8f);
        }
        behavior.setPeekHeight(peek);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("bottomTitleRightIcon".equals(tag)) {
            // The cast to ImageView means this tag must only sit on image views; the first tint
            // color depends on whether the theme is light and the second color is fixed.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColorList(
                    theme.isLight() ? 0x4D000000 : 0x80FFFFFF,
                    0xFFFF5A5A));
            ViewUtils.setBackground(view, DrawableUtils.createOvalSelector(0, theme.getPressedColor()));
            return true;
        }
        if ("dialogDivider".equals(tag)) {
            // On light themes dividers are translucent black and on dark themes translucent white;
            // header dividers use alpha 0x1A and item dividers use the fainter 0x0D.
            view.setBackgroundColor(theme.isLight() ? 0x1A000000 : 0x1AFFFFFF);
            return true;
        }
        if ("dialogItemDivider".equals(tag)) {
            view.setBackgroundColor(theme.isLight() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        }
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColorPrimary());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColorPrimary()));
            }
            return true;
        }
        if ("dialogTitleExtra".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColorSecondary());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColorSecondary()));
            }
            return true;
        }
        if ("dialogItemImage".equals(tag)) {
            // Item icons get a fixed gray or white tint chosen by the theme's lightness, not the
            // theme's text color.
            int color = theme.isLight() ? 0xFF8B8B8B : 0xBFFFFFFF;
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
            return true;
        }
        if ("dialogItemText".equals(tag)) {
            (((TextView) view)).setTextColor(theme.getTextColorPrimary());
            return true;
        }
        if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRectSelector(0, theme.getPressedColor()));
            return true;
        }
        if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColorList(theme.getTextColorSecondary(), theme.getAccentColor()));
            return true;
        }
        // Any other tag goes to ItemSheet, which handles dialogItem.
        return super.interpretTag(theme, tag, view);
    }


    @Override
    protected void setupList(LayoutInflater inflater, RecyclerView recycler) {
        // Entries are built once per content view, so later changes to what buildItems would
        // return do not show until the sheet is built again.
        List<ItemEntry> list = buildItems();
        recycler.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        recycler.setAdapter(new ItemAdapter(inflater, list));
    }

    @Override
    protected void setupHeader(LayoutInflater inflater, LinearLayout header) {
        // The title bar is inflated with header as its parent for layout parameters but is not
        // attached, then added explicitly.
        View title = inflater.inflate(LayoutRes.sheetTitleBar, header, false);
        header.addView(title);
        TextView titleText = title.findViewById(ViewIds.titleText);
        // When the title is null or empty, the text from the layout stays in place.
        if (!TextUtils.isEmpty(getHeaderTitle())) {
            titleText.setText(getHeaderTitle());
        }
        TextView t = title.findViewById(ViewIds.subtitleText);
        // This only makes the subtitle visible; when the subtitle is empty the view keeps whatever
        // visibility the layout gave it.
        if (!TextUtils.isEmpty(getHeaderSubtitle())) {
            t.setVisibility(View.VISIBLE);
            t.setText(getHeaderSubtitle());
        }
        // The divider color is set directly from the current theme when the header is built, not
        // through interpretTag.
        title.findViewById(ViewIds.titleDivider).setBackground(new ColorDrawable(
                ThemeManager.getInstance().getCurrentTheme().isLight() ? 0x1A000000 : 0x1AFFFFFF));
        // Called after the title bar is added, so a subclass that calls super first finds the
        // title bar's views in header.
        super.setupHeader(inflater, header);
    }

    protected String getHeaderTitle() {
        return null;
    }

    protected String getHeaderSubtitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    protected static class ColoredItemEntry extends ItemEntry {
        /**
         * When text is non-null it replaces titleRes, a checkIconRes of 0 hides the check icon,
         * and a row shows its divider only when enabled is false.
         */
        protected boolean enabled, selected;
        protected int checkIconRes;
        protected String text;

        public boolean getEnabled() {
            return enabled;
        }
    }

    protected class ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected final ImageView iconView;
        protected final TextView titleView;
        protected final ImageView selectedIndicator;
        protected final View dividerView;
        /**
         * The entry last passed to bind; it is null until the first bind, and clicks report it to
         * onItemClick.
         */
        protected ItemEntry item;

        public ItemHolder(View item) {
            super(item);
            iconView = item.findViewById(ViewIds.itemIcon);
            selectedIndicator = item.findViewById(ViewIds.itemCheck);
            titleView = item.findViewById(ViewIds.itemText);
            dividerView = item.findViewById(ViewIds.itemDivider);
            item.setOnClickListener(this);
            // The theme is applied once, when the holder is created; binding again later does not
            // restyle the row.
            ThemeManager.getInstance().applyCurrentTheme(item, TintedItemSheet.this);
        }

        @Override
        public void onClick(View v) {
            TintedItemSheet.this.onItemClick(item);
        }

        public void bind(ItemEntry item) {
            this.item = item;
            iconView.setImageResource(item.getIconRes());
            // Plain entries always show the divider and hide the check icon; colored entries
            // control both through their fields.
            if (item instanceof ColoredItemEntry) {
                ColoredItemEntry entry = (ColoredItemEntry) item;
                if (entry.text != null) {
                    titleView.setText(entry.text);
                } else {
                    titleView.setText(item.getTitleRes());
                }
                if (entry.checkIconRes != 0) {
                    selectedIndicator.setImageResource(entry.checkIconRes);
                    selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    selectedIndicator.setVisibility(View.GONE);
                }
                selectedIndicator.setSelected(entry.selected);
                ViewUtils.setVisible(dividerView, !entry.getEnabled());
            } else {
                titleView.setText(item.getTitleRes());
                ViewUtils.setVisible(dividerView, true);
                selectedIndicator.setVisibility(View.GONE);
            }
        }
    }

    protected class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ItemEntry> items;
        private final LayoutInflater inflater;

        public ItemAdapter(LayoutInflater inflater, List<ItemEntry> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated with parent for layout parameters and is not attached, which
            // the RecyclerView adapter contract requires.
            return new ItemHolder(inflater.inflate(LayoutRes.sheetItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemHolder) holder).bind(items.get(position));
        }
    }
}
