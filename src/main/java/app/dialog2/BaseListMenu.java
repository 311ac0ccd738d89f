/*
 * Routes BaseMenu's row binding and popup sizing through hooks that receive MenuItems. createItems
 * keeps the built rows next to a list of MenuItems in the same order, and menuItemOf maps a row
 * back to its item by position, so the icon and text hooks get the matching MenuItem. Height,
 * width, background, offset and showing pass through methods whose defaults call the inherited
 * behaviour.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.ListItem;
import menu.MenuItem;
import theme.Theme;

/**
 * Player menu whose subclasses style its rows by MenuItem: the list popup's icon, text, height,
 * width, background and placing hooks, under the names these menus override.
 */
public abstract class BaseListMenu extends BaseMenu {
    /**
     * Items from the latest buildItems call, matched by index to shownRows; empty until
     * createItems runs.
     */
    private List<MenuItem> shownItems = new ArrayList<>();
    /**
     * Rows from the latest createItems; the list is cleared and refilled rather than replaced.
     */
    private final List<ListItem> shownRows = new ArrayList<>();

    public BaseListMenu(BaseActivity activity, boolean init) {
        super(activity, init);
    }

    protected void init() {
        initView();
    }

    @Override
    protected List<ListItem> createItems() {
        List<ListItem> rows = super.createItems();
        // buildItems runs again here after super.createItems has already called it, so it has to
        // return items in the same order for the positions to line up.
        shownItems = buildItems();
        shownRows.clear();
        shownRows.addAll(rows);
        return rows;
    }

    private MenuItem menuItemOf(ListItem row) {
        // indexOf finds the row by equality; an unknown row, or an index past shownItems, gives
        // null, e.g. 3 rows and 2 items leave row 2 without a hook call.
        int index = shownRows.indexOf(row);
        return index >= 0 && index < shownItems.size() ? shownItems.get(index) : null;
    }

    protected void hideIcon(ImageView iconView, MenuItem item, Theme theme) {
    }

    protected void styleItemText(TextView textView, MenuItem item, Theme theme) {
    }

    protected int getItemHeight(Context context) {
        return super.getItemMinHeight(context);
    }

    /**
     * The items argument is not used; the width is measured from shownRows.
     */
    protected int getMenuWidth(List<MenuItem> items) {
        return super.measureWidth(shownRows);
    }

    protected Drawable getBackgroundDrawable() {
        return super.createBackground();
    }

    protected int[] computeLocation(View anchor) {
        return super.getOffset(anchor);
    }

    protected void showMenu(View anchor) {
        super.showAt(anchor);
    }

    @Override
    protected void bindPrimaryIcon(ImageView imageView, ListItem item, Theme theme) {
        // The icon hook runs only after the base binding and only for rows that map to a MenuItem.
        super.bindPrimaryIcon(imageView, item, theme);
        MenuItem menuItem = menuItemOf(item);
        if (menuItem != null) {
            hideIcon(imageView, menuItem, theme);
        }
    }

    @Override
    protected void bindText(TextView textView, ListItem item, Theme theme) {
        super.bindText(textView, item, theme);
        MenuItem menuItem = menuItemOf(item);
        if (menuItem != null) {
            styleItemText(textView, menuItem, theme);
        }
    }

    @Override
    protected int getItemMinHeight(Context context) {
        return getItemHeight(context);
    }

    @Override
    protected int measureWidth(List<ListItem> items) {
        // Passes shownItems instead of the rows given, so an override of getMenuWidth works on
        // MenuItems.
        return getMenuWidth(shownItems);
    }

    @Override
    protected Drawable createBackground() {
        return getBackgroundDrawable();
    }

    @Override
    protected int[] getOffset(View parent) {
        // The offset comes from computeLocation, whose default here is the inherited getOffset
        // rather than BaseMenu's window position.
        return computeLocation(parent);
    }

    @Override
    protected void showAt(View parent) {
        showMenu(parent);
    }
}
