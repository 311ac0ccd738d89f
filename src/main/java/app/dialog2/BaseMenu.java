package app.dialog2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.ListItem;
import app.popup.TopStartListPopup;
import menu.MenuItem;
import theme.Theme;

/**
 * List popup of the player screens: subclasses give their rows as MenuItems and get the tapped one
 * back.
 */
public abstract class BaseMenu extends TopStartListPopup<BaseActivity> {
    private List<MenuItem> menuItems;
    private List<ListItem> rows;

    public BaseMenu(BaseActivity activity, boolean init) {
        super(activity, init);
    }

    protected abstract List<MenuItem> buildItems();

    protected abstract void onItemClicked(MenuItem item);

    @Override
    protected List<ListItem> createItems() {
        menuItems = buildItems();
        rows = new ArrayList<>();
        for (MenuItem item : menuItems) {
            rows.add(item.toListItem());
        }
        return rows;
    }

    @Override
    protected void onItemSelected(ListItem item) {
        int index = rows.indexOf(item);
        if (index >= 0) {
            onItemClicked(menuItems.get(index));
        }
    }

    @Override
    protected void bindItem(View view, ListItem item, Theme theme) {
    }

    /** initView under the name the menus call after their own fields are set. */
    protected void init() {
        initView();
    }

    @Override
    protected void bindText(TextView textView, ListItem item, Theme theme) {
        super.bindText(textView, item, theme);
        styleItemText(textView, menuItems.get(rows.indexOf(item)), theme);
    }

    /** Styles the title of one row after the base binding. */
    protected void styleItemText(TextView textView, MenuItem item, Theme theme) {
    }

    @Override
    protected Drawable createBackground() {
        return getBackgroundDrawable();
    }

    protected Drawable getBackgroundDrawable() {
        return super.createBackground();
    }

    @Override
    protected void showAt(View parent) {
        showMenu(parent);
    }

    /** Places the prepared popup against the anchor; menus override it to shift the popup. */
    protected void showMenu(View anchor) {
        super.showAt(anchor);
    }

    /** The anchor's position in its window. */
    protected int[] computeLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        return location;
    }
}
