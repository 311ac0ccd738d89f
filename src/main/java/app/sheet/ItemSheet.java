/*
 * Builds a themed bottom sheet from one layout holding a header, a list and a footer, and lets
 * subclasses fill each part through hooks. onCreateContentView first passes any fragment arguments
 * to readArguments, then inflates the root and keeps it as contentView, then calls setupHeader,
 * setupList and addFooter in that order. Because of that order, fields restored from arguments are
 * ready before any hook reads them. interpretTag colors views tagged as dialog items, and
 * ItemEntry pairs a title resource with an icon resource.
 */
package app.sheet;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import util.DrawableUtils;
import util.ViewUtils;

import java.util.List;

import theme.Theme;

public abstract class ItemSheet extends ThemedFragment {
    /**
     * Assigned during onCreateContentView, so it is null until the content view is built.
     */
    protected RecyclerView recycler;

    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Called before inflation so that a subclass restoring fields from its arguments has them
        // before the setup hooks run.
        if (arguments != null) readArguments(arguments);

        View root = inflater.inflate(LayoutRes.dialogItemSheet, null);
        // Kept so that later theme changes can restyle the whole tree.
        contentView = root;
        LinearLayout header = root.findViewById(ViewIds.sheetHeader);
        recycler = root.findViewById(ViewIds.sheetList);
        LinearLayout footer = root.findViewById(ViewIds.sheetFooter);
        setupHeader(inflater, header);
        setupList(inflater, recycler);
        addFooter(inflater, footer);
        return root;
    }

    /**
     * ItemSheet never calls this itself; TintedItemSheet.setupList calls it once per content view.
     */
    protected abstract List<ItemEntry> buildItems();

    protected void addFooter(LayoutInflater inflater, LinearLayout footer) {
    }

    protected void setupList(LayoutInflater inflater, RecyclerView recycler) {
    }

    protected void setupHeader(LayoutInflater inflater, LinearLayout header) {

    }

    protected abstract void onItemClick(ItemEntry entry);

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // For this tag a TextView gets the primary text color and an ImageView gets it as a tint;
        // other view types are left unchanged, but the tag still counts as handled.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColorPrimary());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColorPrimary()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRectSelector(0, theme.getPressedColor()));
            return true;
        }
        // Returning false tells the caller that this tag was not handled here.
        return false;
    }

    public void readArguments(Bundle args) {

    }

    public static class ItemEntry {
        protected int iconRes, titleRes;

        protected ItemEntry() {

        }

        /**
         * The constructor is protected, so this factory is how code outside subclasses builds a
         * plain entry.
         */
        public static ItemEntry create(int title, int icon) {
            ItemEntry entry = new ItemEntry();
            entry.titleRes = title;
            entry.iconRes = icon;
            return entry;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
